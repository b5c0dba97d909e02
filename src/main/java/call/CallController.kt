/*
 * Contract for running one video call from connect to disconnect. Media controls act on the local
 * side, participants come back as stream info, and call and session-end events reach the nullable
 * listeners set here, in addition to the registry it extends.
 */
package call

import listener.ListenerRegistry
import session.ConnectProperties
import session.SessionPayload
import videocall.StreamInfo

interface CallController : ListenerRegistry {
    fun connectCall(sessionPayload: SessionPayload, connectCallProperties: ConnectProperties, participantName: String)
    fun disconnectCall()
    fun pauseCall()
    fun resumeCall()
    fun switchCamera()
    fun setAudioOutput(on: Boolean)
    fun isPublishingAudio(): Boolean
    fun setVideoOutput(on: Boolean)
    fun isVideoOutputOn(): Boolean
    fun getParticipants(): List<StreamInfo>
    fun setCallListener(listener: CallEventListener?)
    fun setSessionEndListener(listener: SessionEndListener?)
}
