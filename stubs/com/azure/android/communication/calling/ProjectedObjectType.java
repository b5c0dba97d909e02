// Stand-in for Azure Communication Services calling (not served by the registry): kinds of native objects.
package com.azure.android.communication.calling;

enum ProjectedObjectType {
    CallAgent, CallClient, IncomingCall, InternalTokenProvider, PropertyChangedEvent, CallEndReason,
    ParticipantsUpdatedEvent, CallsUpdatedEvent, LocalVideoStreamsUpdatedEvent, RemoteVideoStreamsEvent,
    VideoDevicesUpdatedEvent, DeviceManager, VideoOptions, LocalVideoStream, JoinCallOptions, AcceptCallOptions,
    StartCallOptions, HangUpOptions, AddPhoneNumberOptions, TeamsMeetingLinkLocator, GroupCallLocator,
    CallAgentOptions, CallClientOptions, AudioOptions, EmergencyCallOptions, PushNotificationInfo, RemoteVideoStream,
    InitializationOptions, CallDiagnosticsOptions, CreateViewOptions, TeamsMeetingCoordinatesLocator,
    TranscriptionCallFeature, RecordingCallFeature, VideoDeviceInfo, CallerInfo, Call, RemoteParticipant
}
