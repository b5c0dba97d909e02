/*
 * Declares the JNI entry points that the wrappers in this package call. Each function returns a
 * status that callers hand to StatusChecker.check with the handle involved, and returns any other
 * result by writing the value field of an Out holder. Functions come in families per native type:
 * addref and release count references, create builds a new object into an Out<Long>, getters fill
 * a holder, and set_on functions give the native side a Java wrapper for events. Only static
 * members are declared.
 */
package com.azure.android.communication.calling;

import android.content.Context;

import java.util.UUID;

import callapi.CallState;

abstract class NativeLibrary {
    /**
     * Abstract with a package-private constructor, so it cannot be instantiated directly and is
     * used only through its static methods.
     */
    NativeLibrary() {
    }

    /**
     * Addref and release pairs: a wrapper constructor calls addref when its bAddRef flag is false,
     * and the wrapper's finalize calls release once.
     */
    static native status sam_accept_call_options_addref(long handle);

    static native status sam_accept_call_options_release(long handle);

    static native status sam_add_phone_number_options_addref(long handle);

    static native status sam_add_phone_number_options_release(long handle);

    static native status sam_audio_options_addref(long handle);

    /**
     * Create functions return the new handle boxed in an Out<Long>; the Java caller unboxes it and
     * owns the reference from then on.
     */
    static native status sam_audio_options_create(Out<Long> result);

    /**
     * Getters take the object's handle and write the value into the holder; callers read value
     * only after the status check.
     */
    static native status sam_audio_options_get_muted(long handle, Out<Boolean> result);

    static native status sam_audio_options_release(long handle);

    /**
     * Setters take the new value directly, with no holder.
     */
    static native status sam_audio_options_set_muted(long handle, boolean muted);

    static native status sam_call_addref(long handle);

    static native status sam_call_agent_addref(long handle);

    /**
     * Either input handle may be 0 when the Java argument was null; a result of 0 means no call
     * object, which CallAgent.joinInternal turns into null.
     */
    static native status sam_call_agent_join_internal(long handle, long locatorHandle, long optionsHandle, Out<Long> result);

    static native status sam_call_agent_options_addref(long handle);

    static native status sam_call_agent_options_create(Out<Long> result);

    static native status sam_call_agent_options_release(long handle);

    /**
     * String parameters cross JNI as Java String objects.
     */
    static native status sam_call_agent_options_set_display_name(long handle, String displayName);

    static native status sam_call_agent_release(long handle);

    /**
     * set_on functions take the object's handle, an owner handle and the Java wrapper; the
     * wrappers in this package pass their own handle for both and themselves as the wrapper. They
     * are called again on each added listener.
     */
    static native status sam_call_agent_set_on_calls_updated(long handle, long ownerHandle, CallAgent callAgent);

    static native status sam_call_agent_set_on_incoming_call(long handle, long ownerHandle, CallAgent callAgent);

    static native status sam_call_client_addref(long handle);

    static native status sam_call_client_create(Out<Long> result);

    /**
     * Takes a credential handle and an options handle and writes the new agent's handle into
     * result.
     */
    static native status sam_call_client_create_call_agent_internal(long handle, long credentialHandle, long optionsHandle, Out<Long> result);

    static native status sam_call_client_get_device_manager_internal(long handle, Out<Long> result);

    /**
     * Getter and setter for initialization options both use options handles rather than Java
     * objects.
     */
    static native status sam_call_client_get_initialization_options(long handle, Out<Long> result);

    static native status sam_call_client_options_addref(long handle);

    static native status sam_call_client_options_release(long handle);

    static native status sam_call_client_release(long handle);

    static native status sam_call_client_set_initialization_options(long handle, long optionsHandle);

    static native status sam_call_diagnostics_options_addref(long handle);

    static native status sam_call_diagnostics_options_release(long handle);

    static native status sam_call_end_reason_addref(long handle);

    static native status sam_call_end_reason_release(long handle);

    static native status sam_call_feature_addref(long handle);

    static native status sam_call_feature_release(long handle);

    static native status sam_call_get_is_muted(long handle, Out<Boolean> result);

    /**
     * Array getters return handles in a long[] plus a separate count; the wrappers size their
     * loops from the array length.
     */
    static native status sam_call_get_remote_participants(long handle, Out<long[]> result, Out<Integer> count);

    /**
     * The holder is typed as the Java CallState enum, so the Java caller does no conversion of its
     * own.
     */
    static native status sam_call_get_state(long handle, Out<CallState> result);

    /**
     * Call.hangUp sends 0 here when its options are null.
     */
    static native status sam_call_hang_up(long handle, long optionsHandle);

    /**
     * Called from executor threads, not the thread that called mute.
     */
    static native status sam_call_mute_internal(long handle);

    static native status sam_call_release(long handle);

    static native status sam_call_set_on_id_changed(long handle, long ownerHandle, Call call);

    static native status sam_call_set_on_is_muted_changed(long handle, long ownerHandle, Call call);

    static native status sam_call_set_on_local_video_streams_updated(long handle, long ownerHandle, Call call);

    static native status sam_call_set_on_remote_participants_updated(long handle, long ownerHandle, Call call);

    static native status sam_call_set_on_state_changed(long handle, long ownerHandle, Call call);

    /**
     * Stream handle is 0 when the Java stream was null; stop takes the same arguments.
     */
    static native status sam_call_start_video_internal(long handle, long streamHandle);

    static native status sam_call_stop_video_internal(long handle, long streamHandle);

    static native status sam_call_unmute_internal(long handle);

    static native status sam_caller_info_addref(long handle);

    static native status sam_caller_info_release(long handle);

    static native status sam_calls_updated_event_args_addref(long handle);

    static native status sam_calls_updated_event_args_release(long handle);

    static native status sam_create_view_options_addref(long handle);

    /**
     * Takes the Java ScalingMode enum directly and writes the new options handle into result.
     */
    static native status sam_create_view_options_create_scaling_mode_scaling_mode(ScalingMode scalingMode, Out<Long> result);

    static native status sam_create_view_options_get_scaling_mode(long handle, Out<ScalingMode> result);

    static native status sam_create_view_options_release(long handle);

    static native status sam_device_manager_addref(long handle);

    static native status sam_device_manager_get_cameras(long handle, Out<long[]> result, Out<Integer> count);

    static native status sam_device_manager_release(long handle);

    /**
     * Receives the int from DeviceManager unchanged.
     */
    static native status sam_device_manager_set_device_orientation_internal(long handle, int orientation);

    static native status sam_device_manager_set_on_cameras_updated(long handle, long ownerHandle, DeviceManager deviceManager);

    static native status sam_emergency_call_options_addref(long handle);

    static native status sam_emergency_call_options_release(long handle);

    /**
     * Returns three values at once through separate holders: an Integer code and two Strings.
     */
    static native status sam_get_error_details(long handle, Out<Integer> code, Out<String> message, Out<String> details);

    /**
     * Takes a java.util.UUID object directly as the group id.
     */
    static native status sam_group_call_locator_create_guid_group_id(UUID groupId, Out<Long> result);

    static native status sam_hang_up_options_addref(long handle);

    static native status sam_hang_up_options_create(Out<Long> result);

    static native status sam_hang_up_options_release(long handle);

    static native status sam_incoming_call_addref(long handle);

    static native status sam_incoming_call_release(long handle);

    static native status sam_incoming_call_set_on_call_ended(long handle, long ownerHandle, IncomingCall incomingCall);

    static native status sam_initialization_options_addref(long handle);

    static native status sam_initialization_options_create(Out<Long> result);

    static native status sam_initialization_options_release(long handle);

    static native status sam_initialization_options_set_data_path(long handle, String dataPath);

    static native status sam_initialization_options_set_log_file_name(long handle, String logFileName);

    static native status sam_internal_token_provider_addref(long handle);

    static native status sam_internal_token_provider_create(Out<Long> result);

    static native status sam_internal_token_provider_release(long handle);

    static native status sam_internal_token_provider_set_on_token_requested(long handle, long ownerHandle, InternalTokenProvider internalTokenProvider);

    static native status sam_join_call_options_addref(long handle);

    static native status sam_join_call_options_create(Out<Long> result);

    static native status sam_join_call_options_get_audio_options(long handle, Out<Long> result);

    static native status sam_join_call_options_get_video_options(long handle, Out<Long> result);

    static native status sam_join_call_options_release(long handle);

    static native status sam_join_call_options_set_audio_options(long handle, long audioOptionsHandle);

    static native status sam_join_call_options_set_video_options(long handle, long videoOptionsHandle);

    static native status sam_join_meeting_locator_addref(long handle);

    static native status sam_join_meeting_locator_release(long handle);

    static native status sam_local_video_stream_addref(long handle);

    /**
     * Create and release of a local binding take the same bindingId and bindingHandle pair.
     */
    static native status sam_local_video_stream_create_binding_internal(long handle, int bindingId, long bindingHandle);

    /**
     * Takes an Android Context along with the camera handle.
     */
    static native status sam_local_video_stream_create_video_device_info_camera_context_context(long cameraHandle, Context context, Out<Long> result);

    static native status sam_local_video_stream_get_is_sending(long handle, Out<Boolean> result);

    static native status sam_local_video_stream_get_source(long handle, Out<Long> result);

    static native status sam_local_video_stream_release(long handle);

    static native status sam_local_video_stream_release_binding_internal(long handle, int bindingId, long bindingHandle);

    static native status sam_local_video_stream_switch_source_internal(long handle, long cameraHandle);

    static native status sam_local_video_streams_updated_event_args_addref(long handle);

    static native status sam_local_video_streams_updated_event_args_release(long handle);

    static native status sam_participants_updated_event_args_addref(long handle);

    static native status sam_participants_updated_event_args_release(long handle);

    static native status sam_property_changed_event_args_addref(long handle);

    static native status sam_property_changed_event_args_release(long handle);

    static native status sam_push_notification_info_addref(long handle);

    static native status sam_push_notification_info_release(long handle);

    /**
     * Feature set_on functions follow the same handle, owner handle and wrapper shape as the
     * others.
     */
    static native status sam_recording_call_feature_set_on_is_recording_active_changed(long handle, long ownerHandle, RecordingCallFeature recordingCallFeature);

    static native status sam_remote_participant_addref(long handle);

    static native status sam_remote_participant_release(long handle);

    static native status sam_remote_participant_set_on_display_name_changed(long handle, long ownerHandle, RemoteParticipant remoteParticipant);

    static native status sam_remote_participant_set_on_is_muted_changed(long handle, long ownerHandle, RemoteParticipant remoteParticipant);

    static native status sam_remote_participant_set_on_is_speaking_changed(long handle, long ownerHandle, RemoteParticipant remoteParticipant);

    static native status sam_remote_participant_set_on_state_changed(long handle, long ownerHandle, RemoteParticipant remoteParticipant);

    static native status sam_remote_participant_set_on_video_streams_updated(long handle, long ownerHandle, RemoteParticipant remoteParticipant);

    static native status sam_remote_video_stream_addref(long handle);

    static native status sam_remote_video_stream_create_binding_internal(long handle, int bindingId, long bindingHandle);

    /**
     * The stream id comes back boxed as an Integer.
     */
    static native status sam_remote_video_stream_get_id(long handle, Out<Integer> result);

    static native status sam_remote_video_stream_get_is_available(long handle, Out<Boolean> result);

    static native status sam_remote_video_stream_release(long handle);

    /**
     * Unlike the local version, the remote binding release takes only the binding handle, with no
     * bindingId.
     */
    static native status sam_remote_video_stream_release_binding_internal(long handle, long bindingHandle);

    static native status sam_remote_video_stream_set_on_video_status_changed(long handle, long ownerHandle, RemoteVideoStream remoteVideoStream);

    static native status sam_remote_video_stream_start_internal(long handle);

    static native status sam_remote_video_streams_event_args_addref(long handle);

    static native status sam_remote_video_streams_event_args_release(long handle);

    static native status sam_start_call_options_addref(long handle);

    static native status sam_start_call_options_release(long handle);

    static native status sam_teams_meeting_link_locator_create_string_meeting_link(String meetingLink, Out<Long> result);

    static native status sam_transcription_call_feature_set_on_is_transcription_active_changed(long handle, long ownerHandle, TranscriptionCallFeature transcriptionCallFeature);

    static native status sam_video_device_info_addref(long handle);

    /**
     * The holder here is a raw Out, so its value type is not fixed by the signature and callers
     * must cast it.
     */
    static native status sam_video_device_info_get_camera_facing(long handle, Out result);

    static native status sam_video_device_info_release(long handle);

    static native status sam_video_devices_updated_event_args_addref(long handle);

    static native status sam_video_devices_updated_event_args_release(long handle);

    static native status sam_video_options_addref(long handle);

    /**
     * Takes an array of stream handles plus an explicit count, and writes the new options handle
     * into result.
     */
    static native status sam_video_options_create_local_video_streams(long[] streamHandles, int count, Out<Long> result);

    static native status sam_video_options_release(long handle);
}
