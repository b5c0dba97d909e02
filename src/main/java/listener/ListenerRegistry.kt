/*
 * Registers call-event listeners with one setter per kind: connection, local audio, participants,
 * muting, speaking, views, streams and video output. Each setter accepts null.
 */
package listener

interface ListenerRegistry {
    fun setCallStateListener(listener: ConnectionStateListener?)
    fun setLocalAudioListener(listener: PublishAudioListener?)
    fun setParticipantStateListener(listener: ParticipantListener?)
    fun setAudioStateListener(listener: ParticipantMuteListener?)
    fun setSpeakingListener(listener: SpeakingListener?)
    fun setViewClickListener(listener: TextureViewListener?)
    fun setStreamListener(listener: VideoParticipantListener?)
    fun setVideoStateListener(listener: VideoOutputListener?)
}
