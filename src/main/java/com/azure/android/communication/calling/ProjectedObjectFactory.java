/*
 * Maps a ProjectedObjectType to a new Java wrapper around a native handle. Each case passes the
 * handle and the managed flag through unchanged. For the wrappers shown in this document, managed
 * false makes the constructor add a native reference, and every such constructor registers the
 * wrapper in ProjectedObjectCache.
 */
package com.azure.android.communication.calling;

@SuppressWarnings("typename")
abstract class ProjectedObjectFactory {
    @SuppressWarnings("checkstyle:CyclomaticComplexity")
    static Object create(long handle, ProjectedObjectType type, boolean managed) {
        // Some type names differ from the class they build: PropertyChangedEvent builds
        // PropertyChangedEventArgs, CallsUpdatedEvent builds CallsUpdatedEventArgs,
        // RemoteVideoStreamsEvent builds RemoteVideoStreamsEventArgs, and VideoDevicesUpdatedEvent
        // builds VideoDevicesUpdatedEventArgs. A null type throws NullPointerException at the
        // switch.
        switch (type) {
            // Some constructors take an extra true argument: CallAgent, IncomingCall,
            // InternalTokenProvider, DeviceManager, RemoteVideoStream, both call features, Call
            // and RemoteParticipant. All other types use the two-argument form.
            case CallAgent:
                return new CallAgent(handle, managed, true);
            case CallClient:
                return new CallClient(handle, managed);
            case IncomingCall:
                return new IncomingCall(handle, managed, true);
            case InternalTokenProvider:
                return new InternalTokenProvider(handle, managed, true);
            case PropertyChangedEvent:
                return new PropertyChangedEventArgs(handle, managed);
            case CallEndReason:
                return new CallEndReason(handle, managed);
            case ParticipantsUpdatedEvent:
                return new ParticipantsUpdatedEvent(handle, managed);
            case CallsUpdatedEvent:
                return new CallsUpdatedEventArgs(handle, managed);
            case LocalVideoStreamsUpdatedEvent:
                return new LocalVideoStreamsUpdatedEvent(handle, managed);
            case RemoteVideoStreamsEvent:
                return new RemoteVideoStreamsEventArgs(handle, managed);
            case VideoDevicesUpdatedEvent:
                return new VideoDevicesUpdatedEventArgs(handle, managed);
            case DeviceManager:
                return new DeviceManager(handle, managed, true);
            case VideoOptions:
                return new VideoOptions(handle, managed);
            case LocalVideoStream:
                return new LocalVideoStream(handle, managed);
            case JoinCallOptions:
                return new JoinCallOptions(handle, managed);
            case AcceptCallOptions:
                return new AcceptCallOptions(handle, managed);
            case StartCallOptions:
                return new StartCallOptions(handle, managed);
            case HangUpOptions:
                return new HangUpOptions(handle, managed);
            case AddPhoneNumberOptions:
                return new AddPhoneNumberOptions(handle, managed);
            case TeamsMeetingLinkLocator:
                return new TeamsMeetingLinkLocator(handle, managed);
            case GroupCallLocator:
                return new GroupCallLocator(handle, managed);
            case CallAgentOptions:
                return new CallAgentOptions(handle, managed);
            case CallClientOptions:
                return new CallClientOptions(handle, managed);
            case AudioOptions:
                return new AudioOptions(handle, managed);
            case EmergencyCallOptions:
                return new EmergencyCallOptions(handle, managed);
            case PushNotificationInfo:
                return new PushNotificationInfo(handle, managed);
            case RemoteVideoStream:
                return new RemoteVideoStream(handle, managed, true);
            case InitializationOptions:
                return new InitializationOptions(handle, managed);
            case CallDiagnosticsOptions:
                return new CallDiagnosticsOptions(handle, managed);
            case CreateViewOptions:
                return new CreateViewOptions(handle, managed);
            case TeamsMeetingCoordinatesLocator:
                return new TeamsMeetingCoordinatesLocator(handle, managed);
            case TranscriptionCallFeature:
                return new TranscriptionCallFeature(handle, managed, true);
            case RecordingCallFeature:
                return new RecordingCallFeature(handle, managed, true);
            case VideoDeviceInfo:
                return new VideoDeviceInfo(handle, managed);
            case CallerInfo:
                return new CallerInfo(handle, managed);
            case Call:
                return new Call(handle, managed, true);
            case RemoteParticipant:
                return new RemoteParticipant(handle, managed, true);
            // Any type without a case yields null instead of a wrapper.
            default:
                return null;
        }
    }
}
