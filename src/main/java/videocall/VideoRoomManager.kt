/*
 * Wraps a communication SDK client for a video room. initialize creates the client, joinSession
 * connects with the chosen audio and video settings, and the media methods act on the client's
 * current session. SDK events reach the manager's listener fields, whose defaults log them and
 * forward them to the room listener, mapped to Stream2 and Subscriber2. Through ListenerRegistry
 * any of those listeners can be replaced or cleared, and registerCallbacks hands the current set
 * to the connector when it connects. Every method that uses the client does nothing until
 * initialize has run.
 */
package videocall

import android.content.Context
import app.conference.data.CommClientConfig
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import logging.Logger2
import comm.CommClient
import comm.ConnectorFactory as SdkClient
import comm.getSession
import connector.ConnectorLifecycle
import provider.LoggerProvider
import stats.SdkProvider
import listener.ConnectionStateListener
import listener.ListenerRegistry
import listener.ParticipantListener
import listener.ParticipantMuteListener
import listener.PublishAudioListener
import listener.SpeakingListener
import listener.TextureViewListener
import listener.VideoOutputListener
import listener.VideoParticipantListener
import session.ConnectProperties
import session.ConnectionContext
import session.ConnectionState
import session.SessionPayload
import videomodel.Stream2
import videomodel.StreamId
import videomodel.Subscriber2

/**
 * Central manager for video room operations.
 * Handles SDK initialization, connection lifecycle, and registry callbacks.
 */
class VideoRoomManager(
    private var roomListener: VideoRoomListener?,
    private val logger: Logger2?,
    private val options: SdkProvider?,
) : ListenerRegistry {

    companion object {
        private const val TAG = "VideoRoomManager"
    }

    /**
     * Null until initialize runs, and every caller uses safe calls, so nothing happens before
     * then; neither shutdown nor release sets it back to null.
     */
    private var sdkClient: SdkClient? = null

    // Default listeners, replaceable through the ListenerRegistry setters
    private var viewClickListener: TextureViewListener? = TextureViewListener { view ->
        roomListener?.onVideoView(view)
    }

    /**
     * Only CONNECTED and DISCONNECTED reach the room listener; every other state is just logged.
     */
    private var callStateListener: ConnectionStateListener? = object : ConnectionStateListener {
        override fun onConnectionStateChanged(callState: ConnectionState) {
            LogInstrumentation.i(TAG, "Call State Changed Listener: $callState")

            when (callState) {
                ConnectionState.CONNECTED -> {
                    roomListener?.onCallConnected()
                }
                ConnectionState.DISCONNECTED -> {
                    roomListener?.onCallDisconnected()
                }
                else -> {}
            }
        }
    }

    /**
     * Ignores the callback's argument and asks the session whether it is publishing audio,
     * reporting false when there is no client or session.
     */
    private var localAudioListener: PublishAudioListener? = PublishAudioListener {
        val hasAudio = sdkClient?.getSession()?.isPublishingAudio()
        LogInstrumentation.i(TAG, "Local AudioStateChangedListener, hasAudio: $hasAudio")
        roomListener?.onLocalAudioChanged(sdkClient?.getSession()?.isPublishingAudio() ?: false)
    }

    /**
     * Like the call-state listener, this forwards only CONNECTED and DISCONNECTED participants;
     * other states are only logged.
     */
    private var participantStateListener: ParticipantListener? = ParticipantListener { participant ->
        LogInstrumentation.i(TAG, "Remote Participant State Changed Listener, participant_id: ${participant.id}, state: ${participant.state}")

        when (participant.state) {
            ParticipantState.CONNECTED -> {
                roomListener?.onParticipantConnected(
                    participant.toParticipantData()
                )
            }
            ParticipantState.DISCONNECTED -> {
                roomListener?.onParticipantDisconnected(
                    participant.toParticipantData()
                )
            }
            else -> {}
        }
    }

    /**
     * Both callbacks log the participant id, stream type and stream id, then forward the stream
     * mapped to Stream2.
     */
    private var streamListener: VideoParticipantListener? = object : VideoParticipantListener {
        override fun onVideoParticipantAdded(stream: StreamData) {
            val participantId: String = stream.participant.id
            val streamType: StreamType = stream.streamType
            val streamId: String = stream.id

            LogInstrumentation.i(TAG, "Remote Participant Media Stream Added, participant_id: $participantId, stream type: $streamType, stream_id: $streamId")
            roomListener?.onStreamAdded(stream.toParticipantInfo())
        }

        override fun onVideoParticipantRemoved(stream: StreamData) {
            val participantId: String = stream.participant.id
            val streamType: StreamType = stream.streamType
            val streamId: String = stream.id
            LogInstrumentation.i(TAG, "Remote Participant Media Stream Removed, participant_id: $participantId, stream type: $streamType, stream_id: $streamId")
            roomListener?.onStreamRemoved(stream.toParticipantInfo())
        }
    }

    /**
     * Forwards the whole mapped participant rather than only its audio flag.
     */
    private var audioStateListener: ParticipantMuteListener? = ParticipantMuteListener { participant ->
        LogInstrumentation.i(TAG, "Remote Participant Audio State Changed, participant_id: ${participant.id}, has audio: ${participant.hasAudio()}")

        roomListener?.onParticipantAudioChanged(
            participant.toParticipantData()
        )
    }

    private var speakingListener: SpeakingListener? = SpeakingListener { participant ->
        LogInstrumentation.i(TAG, "Remote Participant Speaking State Changed, participant_id: ${participant.id}, isSpeaking: ${participant.isSpeaking}")

        roomListener?.onParticipantSpeakingChanged(
            participant.toParticipantData()
        )
    }

    private var videoStateListener: VideoOutputListener? = VideoOutputListener {
        roomListener?.onLocalVideoChanged(it)
    }


    // Helper mapping functions with private visibility
    private fun StreamData.toParticipantInfo(): Stream2 = Stream2(
        StreamId(
            this.participant.id,
            this.id
        ),
        this.label,
        this.streamType == StreamType.SCREEN_SHARING,
        this.hasAudio(),
        this.hasVideo(),
        this.view,
        this.metadata,
    )

    /**
     * Builds a Subscriber2 from the participant's id, display name, speaking and audio flags and
     * its streams, with the second argument always false. Each stream becomes a Stream2 keyed by
     * participant id and stream id, and it is flagged as a screen share only for SCREEN_SHARING
     * streams.
     */
    private fun StreamInfo.toParticipantData(): Subscriber2 {
        return Subscriber2(
            this.id,
            false,
            this.displayName(),
            this.isSpeaking,
            this.hasAudio(),
            this.streams().map { it.toParticipantInfo() },
        )
    }

    // Callbacks used with SDK client
    private fun registerCallbacks(registry: ListenerRegistry) {
            // Passed to connect as a callback. It copies whatever listeners the fields hold when
            // it runs, nulls included, into the connector's registry, so a replacement made after
            // it runs is not seen by that registry.
            registry.setViewClickListener(getViewClickListener())
            registry.setCallStateListener(getCallStateListener())

            registry.setParticipantStateListener(getParticipantStateListener())

            registry.setStreamListener(getStreamListener())

            registry.setLocalAudioListener(getLocalAudioListener())

            registry.setAudioStateListener(getAudioStateListener())

            registry.setSpeakingListener(getSpeakingListener())

            registry.setVideoStateListener(getVideoStateListener())

    }


    /**
     * Must run before joinSession and the media controls; it uses the injected logger when one is
     * given, otherwise one created through LoggerProvider.
     */
    fun initialize(context: Context) {
        sdkClient = CommClient.create(context, options,
            logger ?: LoggerProvider.loggerFactory().createLogger(),
            CommClientConfig("", ""))
    }

    fun release() {
        // Ends through the connector's options and leaves the client itself in place; shutdown is
        // the separate call that shuts the client down.
        sdkClient?.getConnector()?.getOptions()?.end()
    }

    // Getters

    fun getCallStateListener(): ConnectionStateListener? = callStateListener

    fun getVideoStateListener(): VideoOutputListener? = videoStateListener

    fun getLocalAudioListener(): PublishAudioListener? = localAudioListener

    fun getViewClickListener(): TextureViewListener? = viewClickListener

    fun getAudioStateListener(): ParticipantMuteListener? = audioStateListener

    fun getStreamListener(): VideoParticipantListener? = streamListener

    fun getSpeakingListener(): SpeakingListener? = speakingListener

    fun getParticipantStateListener(): ParticipantListener? = participantStateListener

    /**
     * Null when there is no client or session; otherwise it holds only the participants in
     * CONNECTED state, mapped to Subscriber2.
     */
    fun getConnectedParticipants(): List<Subscriber2>? = sdkClient
        ?.let { it.getSession()?.getParticipants()?.filter { it.state == ParticipantState.CONNECTED }?.map { it.toParticipantData() } }


    /**
     * Joins a video room session.
     */
    fun joinSession(
        sessionPayload: SessionPayload,
        participantName: String,
        isAudioOn: Boolean,
        isVideoOn: Boolean
    ) {
        // The starting audio and video states travel in ConnectProperties together with the
        // session payload and the display name.
        val connectionContext = ConnectionContext(
            sessionPayload,
            ConnectProperties(isAudioOn, isVideoOn),
            participantName
        )

        // connect returns an untyped value, and if it is not a Result the safe cast yields null,
        // so nothing further happens: no callback is set and nothing is logged.
        @Suppress("UNCHECKED_CAST")
        (sdkClient?.getConnector()?.connect(connectionContext, ::registerCallbacks) as? Result<ConnectorLifecycle>)
            ?.onSuccess { connector ->
                connector.setCallback { result ->
                    if (result.isFailure) {
                        // Runs when the connector reports a failed result; a warning is logged,
                        // but the room listener is not told.
                        logger?.warn("StartSimpleJoin has been canceled")
                    }
                }
                // Its return value is discarded; outcomes reach this code through the callback set
                // just above.
                connector.getResult()
            }
            ?.onFailure { error ->
                this.logger?.error("Unable to complete connector: ${error.message}")
            }
    }

    fun shutdown() {
        sdkClient?.shutdown()
    }

    // Media controls
    fun switchCamera() {
        sdkClient?.let {
            it.getSession()?.switchCamera()
        }
    }

    fun toggleVideo() {
        sdkClient?.let {
            // Reads the session's current video output state and sets the opposite, so the toggle
            // follows what the session reports rather than a local flag.
            it.getSession()?.let { session ->
                session.setVideoOutput(!session.isVideoOutputOn())
            }
        }
    }

    fun toggleAudio() {
        sdkClient?.let {
            // Uses the publishing state as the current value to invert, the same state the local
            // audio listener reports.
            it.getSession()?.let { session ->
                session.setAudioOutput(!session.isPublishingAudio())
            }
        }
    }

    fun startCall() {
        sdkClient?.let {
            // Starting and ending the call map to resuming and pausing the existing session;
            // neither one connects or disconnects here.
            it.getSession()?.resumeCall()
        }
    }

    fun endCall() {
       sdkClient?.let {
           it.getSession()?.pauseCall()
       }
    }

    // ListenerRegistry

    override fun setCallStateListener(listener: ConnectionStateListener?) {
        // Each setter only stores the listener, and null clears it. A change reaches the connector
        // only if it is made before connect invokes registerCallbacks.
        callStateListener = listener
    }

    override fun setLocalAudioListener(listener: PublishAudioListener?) {
        localAudioListener = listener
    }

    override fun setParticipantStateListener(listener: ParticipantListener?) {
        participantStateListener = listener
    }

    override fun setAudioStateListener(listener: ParticipantMuteListener?) {
        audioStateListener = listener
    }

    override fun setSpeakingListener(listener: SpeakingListener?) {
        speakingListener = listener
    }

    override fun setViewClickListener(listener: TextureViewListener?) {
        viewClickListener = listener
    }

    override fun setStreamListener(listener: VideoParticipantListener?) {
        streamListener = listener
    }

    override fun setVideoStateListener(listener: VideoOutputListener?) {
        videoStateListener = listener
    }
}
