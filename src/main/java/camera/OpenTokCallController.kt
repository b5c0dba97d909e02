/*
 * Runs one OpenTok video call. It creates and connects a Session, publishes the local camera once
 * the session reports it is connected, and subscribes to each remote stream, grouping streams into
 * ParticipantData entries keyed by connection id. Session, publisher and subscriber callbacks
 * become calls on the optional listeners registered through the setters, plus event counts in
 * VideoLogger and stats in VideoStatsCollector. The session, publisher, participant list and the
 * pause and degradation flags are shared state, written both by these callbacks and by the public
 * methods. Listeners should be set before connectCall, and a session disconnect or error runs
 * endSessionState, which notifies listeners, detaches every SDK listener and empties the
 * participant list.
 */
package camera

import android.os.Handler
import android.os.Looper
import android.view.TextureView
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit
import session.ConnectProperties
import session.ConnectionState
import videocall.ParticipantState
import session.SessionConfig
import session.SessionPayload
import videocall.StreamData
import videocall.StreamType
import listener.ConnectionStateListener
import listener.ParticipantListener
import listener.ParticipantMuteListener
import listener.PublishAudioListener
import listener.SpeakingListener
import listener.TextureViewListener
import listener.VideoOutputListener
import listener.VideoParticipantListener
import call.CallController
import call.CallEventListener
import call.SessionEndListener
import org.json.JSONObject
import app.stats.VideoLogger
import app.stats.VideoStatsCollector
import app.calling2.describePublisherAudioStats
import app.calling2.describePublisherVideoStats
import app.calling2.removeFromParent
import app.calling2.toJson
import app.calling2.withMemberTag
import app.calling2.withProviderTag
import app.calling2.withRtcSessionTag
import logging.Logger2

@Suppress("TooManyFunctions")
class OpenTokCallController(
    private val videoLogger: VideoLogger,
    private val videoStatsCollector: VideoStatsCollector,
    private val tokboxFactory: TokboxFactory,
    private val speakingDetectionData: SpeakingDetectionData,
    private val videoQualityTracker: VideoQualityTracker = VideoQualityTracker(),
    private val streamQualityConfig: StreamQualityConfig = StreamQualityConfig(),
    private var logger: Logger2
) : CallController {

    /**
     * Assigned as soon as connect is requested, assigned again in onConnected, and set to null by
     * disconnectCall; every session call goes through a null-safe access.
     */
    private var session: Session? = null
    /**
     * Created only after the session connects, in publishStream, so it is null before then and
     * every use is null-safe.
     */
    private var publisher: Publisher? = null
    /**
     * Public and also written by pauseCall and resumeCall; while true, the publisher video-stats
     * callback skips stats collection and quality checks.
     */
    var isPaused = false
    /**
     * Holds the degradation state last reported to videoOutputListener, so each change between
     * poor and acceptable quality is reported once rather than on every stats sample.
     */
    private var videoDegraded = false
    /**
     * Guards switchCamera against overlapping switches; it is set before cycling and cleared one
     * second after cycleCamera returns.
     */
    private var cameraSwitching = false

    private var callListener: CallEventListener? = null
    private var sessionEndListener: SessionEndListener? = null
    private var textureViewListener: TextureViewListener? = null
    private var connectionStateListener: ConnectionStateListener? = null
    private var publishAudioListener: PublishAudioListener? = null
    private var participantListener: ParticipantListener? = null
    private var videoParticipantListener: VideoParticipantListener? = null
    private var muteListener: ParticipantMuteListener? = null
    private var speakingListener: SpeakingListener? = null
    private var videoOutputListener: VideoOutputListener? = null

    /**
     * Records the last value passed to setAudioOutput.
     */
    private var audioOutputOn = false
    /**
     * Starts as true and changes only in the publisher audio-level callback, which copies
     * publisher.publishAudio and fires publishAudioListener when the value changes.
     */
    private var publishingAudio = true
    /**
     * Used only to clear cameraSwitching on the main thread after the switch delay.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One shared listener instance, attached to the publisher in publishStream and detached in
     * cleanupPublisher.
     */
    private val publisherListener = object : PublisherKit.PublisherListener {
        override fun onError(publisherKit: PublisherKit, error: OpentokError) {
            // MSG_PUBLISHER_ERROR is a format string whose two %s slots take the error code and
            // the message.
            logger.error(MSG_PUBLISHER_ERROR, error.errorCode, error.message)
            videoLogger.publisherError()
        }

        override fun onStreamCreated(pk: PublisherKit, stream: Stream) {
            logger.debug("Publisher streamCreated. Publisher name: ${pk.name}.")
            videoLogger.publisherStreamCreated()
            // Registers the publisher with the stats collector and starts the quality tracker once
            // the local stream exists; the audio and video stats listeners below are attached at
            // this point too.
            videoStatsCollector.addPublisher(pk)
            videoQualityTracker.startTracking()

            // Audio stats
            publisher?.apply {
                setAudioStatsListener { kit, audioStats ->
                    logger.trace(
                        "Audio changed. Publisher name: ${kit.name}, " +
                            "audioStats: ${audioStats.describePublisherAudioStats()}."
                    )
                    videoStatsCollector.onPublisherAudioStats(kit, audioStats)
                }
            }

            // Video stats + quality degradation detection
            publisher?.apply {
                setVideoStatsListener { kit, videoStats ->
                    logger.trace(
                        "Video changed. Publisher name: ${kit.name}, " +
                            "videoStats: ${videoStats.describePublisherVideoStats()}."
                    )

                    // Monitor video quality
                    // only monitor if we are not paused and video is on
                    if (!isPaused && isPublisherVideoOn()) {
                        videoStatsCollector.onPublisherVideoStats(kit, videoStats)

                        videoQualityTracker.recordStats(videoStats)

                        // Only check for degradation if enabled
                        if (streamQualityConfig.isEnabled) {
                            // Quality counts as poor if either the tracked frame rate is below the
                            // minimum or the tracked bitrate is above the maximum. For example,
                            // with minFrameRate 15, a tracked rate of 10 is poor regardless of
                            // bitrate.
                            val isPoorQuality = videoQualityTracker.getFrameRate() < streamQualityConfig.minFrameRate ||
                                videoQualityTracker.getBitrate() > streamQualityConfig.maxBitrate

                            // Edge-triggered: true is sent only on the move from good to poor and
                            // false only on the move back, tracked through videoDegraded.
                            if (isPoorQuality) {
                                if (!videoDegraded) {
                                    videoOutputListener?.onVideoOutputChanged(true)
                                    videoDegraded = true
                                }
                            } else {
                                if (videoDegraded) {
                                    videoOutputListener?.onVideoOutputChanged(false)
                                    videoDegraded = false
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onStreamDestroyed(publisherKit: PublisherKit, stream: Stream) {
            logger.debug("Publisher streamDestroyed. Publisher name: ${publisherKit.name}.")
            videoLogger.publisherStreamDestroyed()
        }
    }
    /**
     * Remote participants, one per connection id; each entry holds a map from Stream to
     * SubscriberWrapper and a streamDatas list of its currently visible video streams.
     */
    private var participants: ArrayList<ParticipantData> = ArrayList()

    companion object {
        private const val MSG_PUBLISHER_ERROR =
            "Publisher error code: %s , msg: %s."
    }

    init {
        // Every later log line carries the provider tag; onConnected adds the session and member
        // tags on top of it.
        logger = logger.withProviderTag("tokbox")
    }

    override fun setAudioOutput(on: Boolean) {
        logger.debug("switching audio output %s.", (if (on) "on" else "off"))
        // Does nothing before the publisher exists; publishingAudio and publishAudioListener pick
        // up the change later, through the publisher audio-level callback.
        publisher?.setPublishAudio(on)
        audioOutputOn = on
    }

    override fun setCallStateListener(listener: ConnectionStateListener?) {
        connectionStateListener = listener
    }

    override fun getParticipants(): ArrayList<ParticipantData> {
        // Returns the live list, so callers see participants being added and removed as streams
        // arrive and drop, and see it emptied when the session ends.
        return participants
    }

    override fun setLocalAudioListener(listener: PublishAudioListener?) {
        publishAudioListener = listener
    }

    override fun setParticipantStateListener(listener: ParticipantListener?) {
        participantListener = listener
    }

    /**
     * Resumes the session.
     */
    override fun resumeCall() {
        logger.debug("onResume.")
        // Besides pausing the session, clearing isPaused turns publisher quality monitoring back
        // on.
        isPaused = false
        session?.apply {
            onResume()
        }
    }

    /**
     * Pauses the session.
     */
    override fun pauseCall() {
        logger.debug("onPause.")
        // Also suspends the publisher quality monitoring in the video-stats callback.
        isPaused = true
        session?.apply {
            onPause()
        }
    }

    override fun setAudioStateListener(listener: ParticipantMuteListener?) {
        muteListener = listener
    }

    /**
     * @return true, if the current user is publishing audio.
     */
    override fun isPublishingAudio(): Boolean {
        // Reflects publisher.publishAudio as of the latest publisher audio-level callback, not a
        // direct read of the publisher.
        return publishingAudio
    }

    /**
     * Provides [ConnectProperties] data to establish a connection.
     *
     * @param sessionPayload the session payload.
     * @param connectCallProperties the connect properties.
     */
    override fun connectCall(
        sessionPayload: SessionPayload,
        connectCallProperties: ConnectProperties,
        participantName: String
    ) {
        // Logs the whole payload, but only its config (API key, session id and token) is used to
        // connect.
        logger.apply {
            debug(
                buildString {
                    append("Connecting to a call. ")
                    append("ParticipantName: $participantName, ")
                    append("sessionPayload: $sessionPayload.")
                }
            )
        }
        // Returns at once; connection, publishing and subscribing all follow from the session
        // callbacks registered in connectSession.
        connectSession(sessionPayload.config, connectCallProperties, participantName)
    }

    override fun setSpeakingListener(listener: SpeakingListener?) {
        speakingListener = listener
    }

    override fun setSessionEndListener(listener: SessionEndListener?) {
        sessionEndListener = listener
    }

    override fun setViewClickListener(listener: TextureViewListener?) {
        textureViewListener = listener
    }

    /**
     * Switches camera.
     */
    override fun switchCamera() {
        // A second request while a switch is running is dropped silently. A publisher without a
        // capturer is also skipped without a warning; only a null publisher logs one.
        if (cameraSwitching) return
        publisher?.let {
            val capturer = it.capturer
            if (capturer != null) {
                cameraSwitching = true
                logger.debug("Switching camera.")
                // cycleCamera runs on a new background thread so the caller is not blocked, and
                // the one-second delay posted to the main handler keeps further switch requests
                // out until it has passed.
                Thread(
                    Runnable {
                        it.cycleCamera()
                        mainHandler.postDelayed(
                            { cameraSwitching = false },
                            (1 * 1000).toLong()
                        )
                    }
                ).start()
            }
        } ?: logger.warn("Unable to switch camera, publisher is null.")
    }

    override fun setStreamListener(listener: VideoParticipantListener?) {
        videoParticipantListener = listener
    }

    /**
     * Disconnects from the call.
     */
    override fun disconnectCall() {
        logger.debug("Disconnecting from the call.")
        // Unpublishes the local stream before disconnecting; cleanup of listeners and subscribers
        // happens when the session reports onDisconnected.
        session?.apply {
            unpublish(publisher)
            disconnect()
        }
        // Disconnected once: a second call (the room releasing on the disconnected state) unpublishes nothing.
        session = null
    }

    override fun setVideoStateListener(listener: VideoOutputListener?) {
        videoOutputListener = listener
    }

    override fun isVideoOutputOn(): Boolean {
        // False before the publisher exists; otherwise returns the publisher's own publishVideo
        // flag.
        return publisher?.publishVideo ?: false
    }

    override fun setVideoOutput(on: Boolean) {
        logger.debug("switching video output %s.", (if (on) "on" else "off"))
        // Does nothing before the publisher exists, and unlike setAudioOutput it keeps no local
        // copy of the value.
        publisher?.setPublishVideo(on)
    }

    override fun setCallListener(listener: CallEventListener?) {
        callListener = listener
    }

    /**
     * Connects to the session and publishes a stream once connected.
     */
    private fun connectSession(
        sessionConfig: SessionConfig,
        connectCallProperties: ConnectProperties,
        participantName: String
    ) {
        // The session's API key and id come from the config, while the token is passed to connect
        // only after every listener is attached, so no early callback is missed.
        val session = tokboxFactory.createSession(
            sessionConfig.apiKey,
            sessionConfig.sessionId
        )
        session.setSessionListener(
            object : Session.SessionListener {

                override fun onConnected(session: Session?) {
                    // From here on the logger carries the session id and this client's connection
                    // id, and subscriber loggers created later inherit those tags.
                    logger = logger.withRtcSessionTag(session?.sessionId)
                    logger = logger.withMemberTag(
                        session?.connection?.connectionId
                    )
                    logger.debug("Session connected.")
                    this@OpenTokCallController.session = session
                    callListener?.onConnected()
                    connectionStateListener?.onConnectionStateChanged(
                        ConnectionState.CONNECTED
                    )
                    videoLogger.sessionConnected()
                    // Publishing waits for onConnected, so the publisher exists only while a
                    // connection has been made.
                    publishStream(connectCallProperties, participantName)
                }

                override fun onDisconnected(session: Session?) {
                    logger.debug("Session disconnected.")
                    videoLogger.sessionDisconnected()
                    // Stats are stopped and reported before endSessionState detaches the listeners
                    // and empties the participant list.
                    videoStatsCollector.stopAll()
                    videoStatsCollector.report()
                    endSessionState()
                }

                override fun onError(session: Session, error: OpentokError) {
                    logger.error("Session error code: %s , msg: %s.", error.errorCode, error.message)
                    // The SDK exception may be null, so a RuntimeException is substituted and
                    // callListener always receives a non-null throwable.
                    callListener?.onError(
                        error.exception ?: RuntimeException("OpentokError exception is null")
                    )
                    videoLogger.sessionError()
                    // An error ends the call the same way a disconnect does, through
                    // endSessionState.
                    endSessionState()
                }

                // A stream dropped by the remote side is removed through removeStream, which may
                // also remove its participant.
                override fun onStreamDropped(session: Session, stream: Stream) {
                    logger.debug("Session streamDropped.")
                    removeStream(stream)
                    videoLogger.sessionStreamDestroyed()
                }

                // Each remote stream is subscribed to in receiveStream, creating its participant
                // if the connection id is new.
                override fun onStreamReceived(session: Session, stream: Stream) {
                    logger.debug("Session streamReceived.")
                    receiveStream(stream)
                    videoLogger.sessionStreamCreated()
                }
            }
        )

        // Reconnection, archive and connection callbacks only log and count events; they change no
        // call state.
        session.setReconnectionListener(
            object : Session.ReconnectionListener {
                override fun onReconnected(session: Session?) {
                    logger.debug("Session onReconnected.")
                    videoLogger.sessionReconnected()
                }

                override fun onReconnecting(session: Session?) {
                    logger.debug("Session onReconnecting.")
                    videoLogger.sessionReconnecting()
                }
            }
        )

        session.setArchiveListener(
            object : Session.ArchiveListener {
                override fun onArchiveStarted(
                    session: Session?,
                    id: String?,
                    name: String?
                ) {
                    logger.debug("Session onArchiveStarted.")
                    videoLogger.sessionArchiveStarted()
                }

                override fun onArchiveStopped(session: Session?, id: String?) {
                    logger.debug("Session onArchiveStopped.")
                    videoLogger.sessionArchiveStopped()
                }
            }
        )

        session.setConnectionListener(
            object : Session.ConnectionListener {
                override fun onConnectionCreated(session: Session?, connection: Connection?) {
                    logger.debug("Session onConnectionCreated.")
                    videoLogger.sessionConnectionCreated()
                }

                override fun onConnectionDestroyed(
                    session: Session?,
                    connection: Connection?
                ) {
                    logger.debug("Session onConnectionDestroyed.")
                    videoLogger.sessionConnectionDestroyed()
                }
            }
        )
        session.connect(sessionConfig.token)
        // Stored right away so disconnectCall can reach the session even before onConnected fires.
        this.session = session
    }

    /**
     * Publishes a stream.
     *
     * @param connectCallProperties the call properties.
     */
    private fun publishStream(
        connectCallProperties: ConnectProperties,
        participantName: String
    ) {
        // The publisher listener, the initial audio and video flags and the camera listener are
        // all set before publish is called.
        val publisher = tokboxFactory.createPublisher(participantName, logger)
        publisher.apply { setPublisherListener(this@OpenTokCallController.publisherListener) }
        publisher.apply { publishAudio = connectCallProperties.isPublishAudio }
        publisher.apply { publishVideo = connectCallProperties.isPublishVideo }
        publisher.apply {
            setCameraListener(
                object : Publisher.CameraListener {
                    override fun onCameraChanged(publisher: Publisher, cameraId: Int) {
                        logger.debug("Camera changed. Camera id: $cameraId.")
                    }

                    override fun onCameraError(publisher: Publisher, opentokError: OpentokError) {
                        logger.error("Camera accessing error. Error: ${opentokError.message}.")
                    }
                }
            )
        }

        // Warns when the view is no TextureView or nobody listens for it
        val textureView = publisher.view as? TextureView
        // The view is handed over before publish, so the UI can place the local preview.
        textureView?.let { textureViewListener?.onTextureViewAvailable(it) } ?: logger.warn(
            "Unable to obtain TextureView from publisher view. Publisher view: %s.",
            publisher.view.javaClass.simpleName
        )

        // Stored before publish because onStreamCreated and the audio-level listener both read the
        // field.
        this.publisher = publisher
        attachPublisherAudioLevelListener(publisher)
        session?.apply {
            publish(publisher)
        }
    }

    /**
     * Clean up all tokbox resources related to publisher, session and subscribers.
     */
    private fun cleanupAll() {
        // Detaches the listeners of the publisher, the session and all subscribers and removes
        // their views from the hierarchy; the participant list itself is emptied afterwards by
        // clearParticipants.
        cleanupPublisher(publisher)
        cleanupSession(session)
        cleanupParticipants(participants)
    }

    /**
     * Stops the camera capture, clears all five publisher listeners and detaches the preview view;
     * returns null and does nothing if the publisher is null.
     */
    private fun cleanupPublisher(publisher: Publisher?) = publisher?.run {
        capturer?.stopCapture()
        setPublisherListener(null)
        setAudioLevelListener(null)
        setCameraListener(null)
        setAudioStatsListener(null)
        setVideoStatsListener(null)
        view.removeFromParent()
    }

    /**
     * Clears the four session listeners registered in connectSession, so no further session
     * callback reaches this controller.
     */
    private fun cleanupSession(session: Session?) = session?.run {
        setSessionListener(null)
        setReconnectionListener(null)
        setArchiveListener(null)
        setConnectionListener(null)
    }

    /**
     * Walks every stream entry of every participant; entries with a null wrapper are skipped.
     */
    private fun cleanupParticipants(participants: ArrayList<ParticipantData>) {
        participants.forEach {
            it.streams.forEach { entry ->
                entry.value?.apply {
                    cleanupSubscriber(this)
                }
            }
        }
    }

    /**
     * Clean up all tokbox resources related to subscriber.
     */
    private fun cleanupSubscriber(subscriberWrapper: SubscriberWrapper) {
        // Clears all six subscriber listeners and removes the view before unsubscribing through
        // whatever session is currently stored; a wrapper without a subscriber is left as is.
        subscriberWrapper.subscriber?.apply {
            setVideoListener(null)
            setSubscriberListener(null)
            setStreamListener(null)
            setVideoStatsListener(null)
            setAudioStatsListener(null)
            setAudioLevelListener(null)
            view.removeFromParent()
            this@OpenTokCallController.session?.unsubscribe(this)
        }
    }

    private fun clearParticipants() {
        participants.clear()
    }

    /**
     * Removes a stream.
     *
     * @param stream the stream to remove.
     */
    private fun removeStream(stream: Stream) {
        // streamData is found only while the stream is in streamDatas, so for an audio-only stream
        // or one whose video was disabled it is null and no removal is reported to
        // videoParticipantListener again.
        val participantAndStream = findParticipantAndStream(stream)
        val participantData = participantAndStream.first
        val streamData = participantAndStream.second

        participantData?.apply {
            // The subscriber is found through the streams map, which holds every subscribed
            // stream, whether or not it has video.
            streams[stream]?.apply {
                cleanupSubscriber(this)
            }
            streams.remove(stream)
        }

        streamData?.apply {
            enabled = false
        }

        if (participantData != null && streamData != null) {
            participantData.streamDatas.remove(streamData)
        }

        streamData?.apply {
            videoParticipantListener?.onVideoParticipantRemoved(this)
        }

        participantData?.apply {
            // A participant with no streams left is marked DISCONNECTED, reported with that state,
            // and only then dropped from the list.
            if (streams.isEmpty()) {
                state = ParticipantState.DISCONNECTED
                participantListener?.onParticipantUpdated(this)
                participants.remove(this)
            }
        }

        // Called whether or not a matching participant was found.
        videoStatsCollector.stopStream(stream.streamId)
        logger.debug("Stream dropped.")
    }

    @Suppress("CyclomaticComplexMethod")
    private fun findParticipantAndStream(stream: Stream): Pair<ParticipantData?, StreamData?> {
        // Participants are keyed by connection id, so one connection with a camera and a
        // screen-share stream maps to a single participant. Either half of the result can be null:
        // no participant for the connection, or no visible stream with this id.
        val connectionId = stream.connection.connectionId
        val participantData = participants.find {
            it.id == connectionId
        }

        val streamId = stream.streamId
        val streamData = participantData?.streamDatas?.find {
            it.id == streamId
        }
        return Pair(participantData, streamData)
    }

    /**
     * Receives a stream.
     *
     * @param stream the stream to receive.
     */
    private fun receiveStream(stream: Stream) {
        val connectionId = stream.connection.connectionId
        var participant = participants.find {
            it.id == connectionId
        }

        // The stream name is parsed for the participant name and the stream label; if it cannot be
        // parsed, the name is left unset and the label becomes an empty string.
        val streamData = RemoteStreamData.parse(stream.name)
        if (participant == null) {
            // A participant is created only for the first stream of a connection, starts CONNECTED
            // with the audio flag of that stream, and is reported to participantListener once it
            // has been added to the list.
            participant = ParticipantData().apply {
                this.id = stream.connection.connectionId
                streamData?.let {
                    this.name = it.name
                } ?: logger.warn("Unable to get streamData for received stream.")
                setHasAudio(stream.hasAudio())
                state = ParticipantState.CONNECTED
                participants.add(this)
            }.also { this@OpenTokCallController.participantListener?.onParticipantUpdated(it) }
        }

        val participantLocal = participant
        // The wrapper starts enabled only if the stream has video when it arrives, and its type is
        // SCREEN_SHARING for screen streams and VIDEO for everything else.
        val subscriberWrapper = SubscriberWrapper(
            participant = participantLocal,
            id = stream.streamId,
            label = streamData?.label ?: "",
            enabled = stream.hasVideo(),
            streamType = stream.streamVideoType.toStreamType()
        )

        try {
            // Connection data that is not valid JSON is logged and leaves metadata as it was;
            // subscribing still goes ahead.
            subscriberWrapper.metadata = JSONObject(stream.connection.data)
        } catch (e: Exception) {
            logger.error("Unable to get data from received stream. Error: ${e.message}")
        }

        subscribeToStream(stream, subscriberWrapper, participantLocal)
    }

    @Suppress("CyclomaticComplexMethod")
    private fun subscribeToStream(
        stream: Stream,
        subscriberWrapper: SubscriberWrapper,
        participant: ParticipantData
    ) {
        // The video scale and fit style is set on the subscriber before its view is stored in the
        // wrapper.
        val subscriber = tokboxFactory.createSubscriber(stream).apply {
            setStyle(
                "STYLE_VIDEO_SCALE",
                "STYLE_VIDEO_FIT"
            )
        }

        // Subscriber callbacks log with the participant's connection id as member tag.
        val prefixedLogger = logger.withMemberTag(participant.id)
        subscriberWrapper.subscriber = subscriber
        subscriberWrapper.view = subscriber.view

        // attach subscriber listeners
        attachVideoListener(subscriber, subscriberWrapper, participant, prefixedLogger)
        session?.subscribe(subscriber)
        attachSubscriberEventListener(subscriber, prefixedLogger)
        attachSubscriberListeners(subscriber, prefixedLogger)
        attachAudioLevelListener(subscriber, participant, prefixedLogger)
        videoStatsCollector.addSubscriber(subscriber)
        // Every subscribed stream goes into the streams map so that removeStream and cleanup can
        // reach its subscriber; only streams with video are also added to streamDatas and reported
        // as video participants.
        participant.streams[stream] = subscriberWrapper

        if (stream.hasVideo()) {
            participant.streamDatas.add(subscriberWrapper)
            videoParticipantListener?.onVideoParticipantAdded(subscriberWrapper)
        }
    }

    private fun attachVideoListener(
        subscriber: Subscriber,
        subscriberWrapper: SubscriberWrapper,
        participant: ParticipantData,
        logger: Logger2?
    ) {
        subscriber.setVideoListener(
            object : SubscriberKit.VideoListener {

                // Marks the wrapper enabled when frames arrive on a stream that has video, without
                // touching streamDatas.
                override fun onVideoDataReceived(subscriberKit: SubscriberKit) {
                    logger?.debug("Subscriber Stream onVideoDataReceived.")
                    if (subscriberKit.stream.hasVideo()) {
                        subscriberWrapper.enabled = true
                    }
                }

                override fun onVideoDisableWarning(subscriberKit: SubscriberKit) {
                    logger?.debug("Subscriber onVideoDisableWarning.")
                    videoLogger.subscriberVideoDisableWarning()
                }

                override fun onVideoDisableWarningLifted(subscriberKit: SubscriberKit) {
                    logger?.debug("Subscriber onVideoDisableWarningLifted.")
                    videoLogger.subscriberVideoDisableWarningLifted()
                }

                // A disabled video is taken out of streamDatas and reported as removed, so it is
                // no longer listed while its audio may continue.
                override fun onVideoDisabled(subscriberKit: SubscriberKit, reason: String) {
                    logger?.debug("Subscriber onVideoDisabled.")
                    subscriberWrapper.enabled = false
                    participant.streamDatas.remove(subscriberWrapper)
                    videoParticipantListener?.onVideoParticipantRemoved(subscriberWrapper)
                    videoLogger.subscriberVideoDisabled()
                }

                // Puts the wrapper back into streamDatas and reports it as added again.
                override fun onVideoEnabled(subscriberKit: SubscriberKit, reason: String) {
                    logger?.debug("Subscriber onVideoEnabled.")
                    subscriberWrapper.enabled = true
                    participant.streamDatas.add(subscriberWrapper)
                    videoParticipantListener?.onVideoParticipantAdded(subscriberWrapper)
                    videoLogger.subscriberVideoEnabled()
                }
            }
        )
    }

    /**
     * Logs and counts subscriber connect, disconnect and error events only; none of them changes
     * participant state.
     */
    private fun attachSubscriberEventListener(subscriber: Subscriber, logger: Logger2?) {
        subscriber.setSubscriberListener(
            object : SubscriberKit.SubscriberListener {
                override fun onConnected(subscriberKit: SubscriberKit) {
                    logger?.debug("Subscriber connected.")
                    videoLogger.subscriberConnected()
                }

                override fun onDisconnected(subscriberKit: SubscriberKit) {
                    logger?.debug("Subscriber disconnected.")
                    videoLogger.subscriberDisconnected()
                }

                override fun onError(subscriberKit: SubscriberKit, error: OpentokError) {
                    logger?.error("Subscriber error code: %s , msg: %s.", error.errorCode, error.message)
                    videoLogger.subscriberError()
                }
            }
        )
    }

    private fun attachSubscriberListeners(
        subscriber: Subscriber,
        logger: Logger2?
    ) {
        // Stream events
        subscriber.setStreamListener(
            object : SubscriberKit.StreamListener {
                // Stream-level disconnect and reconnect are only logged and counted.
                override fun onDisconnected(subscriberKit: SubscriberKit) {
                    logger?.debug("Subscriber Stream onDisconnected.")
                    videoLogger.subscriberDisconnected()
                }

                override fun onReconnected(subscriberKit: SubscriberKit) {
                    logger?.debug("Subscriber Stream onReconnected.")
                    videoLogger.subscriberReconnected()
                }
            }
        )

        // Video stats
        subscriber.setVideoStatsListener { subscriberKit, videoStats ->
            logger?.trace(
                "Video stats changed. VideoStats: ${videoStats.toJson()}."
            )
            // Raw subscriber video stats go straight to the collector, with no quality checks on
            // the remote side.
            videoStatsCollector.onSubscriberVideoStats(subscriberKit, videoStats)
        }

        // Audio stats
        subscriber.setAudioStatsListener { subscriberKit, audioStats ->
            logger?.trace(
                "Audio changed. AudioStats: ${audioStats.toJson()}."
            )
            videoStatsCollector.onSubscriberAudioStats(subscriberKit, audioStats)
        }
    }

    private fun attachAudioLevelListener(
        subscriber: Subscriber,
        participantData: ParticipantData,
        logger: Logger2?
    ) {
        // These two values live in the closure, so each subscriber keeps its own running average
        // and speaking timer.
        var averageAudioLevel = 0.0f
        var speakingDetectedTimestamp = 0L
        subscriber.apply {
            setAudioLevelListener { subs, level ->
                try {
                    val streamType = subs.stream.streamVideoType
                    // Only camera streams drive mute and speaking state; screen-share audio levels
                    // are ignored.
                    if (streamType != Stream.StreamVideoType.StreamVideoTypeCamera) {
                        return@setAudioLevelListener
                    }

                    // Audio status
                    val hasAudio = subs.stream.hasAudio()
                    // Mute changes are detected by comparing the stream's audio flag with the
                    // participant's on every level sample; only a change is reported.
                    if (hasAudio != participantData.hasAudio()) {
                        participantData.setHasAudio(hasAudio)
                        logger?.debug("Participant is muted: ${!participantData.hasAudio()}.")
                        muteListener?.onParticipantMuteChanged(participantData)
                    }

                    // Speaking status
                    averageAudioLevel = (averageAudioLevel + level) / 2
                    val time = System.currentTimeMillis()
                    // Above the threshold, the first sample records a start time, and speaking
                    // begins once a later loud sample comes more than startDetectionDuration after
                    // it. For example, with a duration of 500 ms, loud samples at 1000 and 1600 ms
                    // start speaking at 1600. While speaking, every loud sample moves the
                    // timestamp forward.
                    if (averageAudioLevel > speakingDetectionData.speakingThreshold) {
                        if (speakingDetectedTimestamp != 0L &&
                            !participantData.isSpeaking
                        ) {
                            if (
                                time - speakingDetectedTimestamp
                                > speakingDetectionData.startDetectionDuration
                            ) {
                                participantData.isSpeaking = true
                                this@OpenTokCallController.logger.debug("Participant started speaking.")
                                speakingListener?.onSpeakingChanged(participantData)
                            }
                        } else {
                            speakingDetectedTimestamp = time
                        }
                    } else if (
                        time - speakingDetectedTimestamp > speakingDetectionData.stopDetectionDuration ||
                        !hasAudio
                    ) {
                        if (participantData.isSpeaking) {
                            participantData.isSpeaking = false
                            this@OpenTokCallController.logger.debug("Participant stopped speaking.")
                            speakingListener?.onSpeakingChanged(participantData)
                        }
                        speakingDetectedTimestamp = 0L
                    }
                } catch (e: Exception) {
                    // Any failure while handling a level sample is logged and dropped, so the
                    // listener keeps running for later samples.
                    logger?.error("Audio level updated error: ${e.message}.")
                }
            }
        }
    }

    private fun attachPublisherAudioLevelListener(publisher: Publisher) {
        publisher.apply {
            // Level values are ignored; the callback only serves as a regular tick to notice
            // changes of publishAudio, whether made here or elsewhere.
            setAudioLevelListener { _, _ ->
                try {
                    val pubAudio = publisher.publishAudio
                    if (pubAudio != publishingAudio) {
                        publishingAudio = pubAudio
                        publishAudioListener?.onPublishAudioChanged()
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
    }

    /**
     * The order matters: DISCONNECTED is sent first, cleanupAll walks the participant list before
     * clearParticipants empties it, and onSessionEnded comes last. Runs on both session disconnect
     * and session error.
     */
    private fun endSessionState() {
        // close call
        connectionStateListener?.onConnectionStateChanged(ConnectionState.DISCONNECTED)
        cleanupAll()
        clearParticipants()
        sessionEndListener?.onSessionEnded()
    }

    private fun isPublisherVideoOn(): Boolean {
        // False when no publisher exists; used to skip quality monitoring while the local camera
        // is off.
        return publisher?.publishVideo == true
    }

    /**
     * Only screen streams map to SCREEN_SHARING; every other video type is treated as VIDEO.
     */
    private fun Stream.StreamVideoType.toStreamType(): StreamType =
        when (this) {
            Stream.StreamVideoType.StreamVideoTypeScreen -> {
                StreamType.SCREEN_SHARING
            }

            else -> {
                StreamType.VIDEO
            }
        }
}
