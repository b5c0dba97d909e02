package call

import listener.ConnectionStateListener
import listener.ParticipantListener
import listener.ParticipantMuteListener
import listener.PublishAudioListener
import listener.SpeakingListener
import listener.TextureViewListener
import listener.VideoOutputListener
import listener.VideoParticipantListener
import session.ConnectProperties
import session.SessionPayload
import videocall.StreamInfo

interface CallController {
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
    fun setConnectionStateListener(listener: ConnectionStateListener)
    fun setTextureViewListener(listener: TextureViewListener)
    fun setPublishAudioListener(listener: PublishAudioListener)
    fun setParticipantListener(listener: ParticipantListener)
    fun setVideoParticipantListener(listener: VideoParticipantListener)
    fun setMuteListener(listener: ParticipantMuteListener)
    fun setSpeakingListener(listener: SpeakingListener)
    fun setVideoOutputListener(listener: VideoOutputListener)
}
