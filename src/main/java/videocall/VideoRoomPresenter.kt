/*
 * Drives a video call screen. It receives room events from a VideoRoomManager as its listener,
 * turns the connected participants' streams into StreamViewModel lists and pushes them to a
 * VideoCallView. Most events end in refreshViews, which first settles which stream is active,
 * giving screen shares priority. It then builds one entry per shown stream, puts the active entry
 * in the main preview and shows the rest as thumbnails. Instances come only from the nested
 * Builder, which creates the view, joins the session and, for an Activity context, turns on
 * keep-screen-on and in-call mode. disconnect releases the manager and turns those flags off only
 * after the view fades out.
 */
package videocall

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import com.gardafen.videocallui.internal.VideoCallView
import java.util.concurrent.TimeUnit
import session.SessionPayload
import app.format.FormatFunction
import org.json.JSONObject
import logging.Logger2
import util.CallUiController
import videomodel.StreamId
import videomodel.StreamViewModel
import videomodel.Stream2
import videomodel.Subscriber2

class VideoRoomPresenter private constructor(): VideoRoomListener {
    private var sessionPayload: SessionPayload? = null
    private var layoutType = 0
    private var logger: Logger2? = null
    private var onStopEvent: Runnable? = null
    private var onStartEvent: Runnable? = null
    private var onReconnectEvent: Runnable? = null
    private var participantName: String? = null
    /**
     * Set by Builder.build; it is started on each participant connection and stopped each time a
     * stream view is dropped.
     */
    private lateinit var sessionDurationTracker: SessionDurationTracker
    private var callSettings: CallSettings? = null
    private var mediaController: CallUiController? = null
    private var screen: VideoCallView? = null
    /**
     * Assigned by Builder.build; every public call and most control actions go through it.
     */
    lateinit var videoRoomAdapter: VideoRoomManager
    /**
     * activeStreamId holds only the id of the promoted screen-share stream. activeStreamComplexId
     * is the participant-plus-stream key that picks the main preview, and a thumbnail tap can also
     * set it.
     */
    private var activeStreamId: String? = null
    private var activeStreamComplexId: StreamId? = null
    /**
     * Invoked only after the user confirms the leave dialog opened by the hangup button.
     */
    var hangupCallback: (() -> Unit)? = null

    /**
     * Runs after the view's fade-out: keep-screen-on and in-call mode are turned off, and the
     * caller's callback runs last.
     */
    private fun finishDisconnect(runnable: Runnable?) {
        mediaController?.setKeepScreenOn(false)
        mediaController?.setInCallMode(false)
        resetState()
        runnable?.run()
    }

    /**
     * Keeps the previously chosen main stream if it is still in the list, otherwise falls back to
     * the first entry and remembers it. For example, with A, B and C and a stored B, B goes to the
     * main preview and A and C become thumbnails; if B is gone, A is chosen. An empty list clears
     * the main preview and leaves the stored key as it was.
     */
    private fun updateStreamList(list: List<StreamViewModel>) {
        var active: StreamViewModel? = null
        if (list.isNotEmpty()) {
            active = activeStreamComplexId?.let { cid ->
                list.firstNotNullOfOrNull { vm -> vm.id.takeIf { it == cid }?.let { vm } }
            } ?: list.first()
            activeStreamComplexId = active.id
        }
        screen?.setMainPreview(active)
        screen?.setSubscribers(list.filter { it.id != activeStreamComplexId })
    }

    /**
     * Keeps the current screen-share id while that stream still exists; otherwise it promotes the
     * first share found, or clears the id when there is none. activeStreamComplexId is overwritten
     * only when a share is found, so a tapped thumbnail survives when there is no share.
     */
    private fun updateActiveStream(list: List<Subscriber2>) {
        val allStreams = list.flatMap { it.streams }
        if (activeStreamId != null && allStreams.any { it.streamId.id == activeStreamId }) return
        val cid = allStreams.firstOrNull { it.isScreenShare }?.streamId
        activeStreamId = cid?.id
        if (cid != null) {
            activeStreamComplexId = cid
        }
    }

    /**
     * Screen shares other than the active one are left out, so at most one share is shown. A
     * participant whose remaining streams are all shares, or who has none, gets a placeholder
     * entry with no stream. For example, a participant with one camera stream yields one entry,
     * while a participant sharing the active screen with no camera yields a placeholder plus the
     * share.
     */
    private fun refreshViews() {
        // A null participant list is treated as empty, which clears the main preview.
        val subscribers = videoRoomAdapter.getConnectedParticipants() ?: emptyList()
        updateActiveStream(subscribers)
        val viewModels = mutableListOf<StreamViewModel>()
        for (user in subscribers) {
            val streams = user.streams.filterNot { it.isScreenShare && it.streamId.id != activeStreamId }
            if (streams.all { it.isScreenShare }) viewModels.add(buildViewModel(user, null))
            streams.forEach { stream -> viewModels.add(buildViewModel(user, stream)) }
        }
        updateStreamList(viewModels)
    }

    /**
     * The key pairs the participant id with the stream id, so a placeholder has a null stream id.
     * Without a stream, the video and share flags are false.
     */
    private fun buildViewModel(subscriber: Subscriber2, stream: Stream2?): StreamViewModel {
        val streamId = stream?.streamId
        return StreamViewModel(
            StreamId(subscriber.id, streamId?.id),
            subscriber.name,
            subscriber.isLocal,
            stream?.hasVideo == true,
            stream?.isScreenShare == true,
            subscriber.isMuted,
            stream?.view,
        )
    }

    /**
     * HANGUP only opens the leave dialog; the other listed actions go straight to the manager, and
     * any other action is ignored.
     */
    private fun onControlButtonPressed(type: ControlAction) {
        when (type) {
            ControlAction.HANGUP -> screen?.showLeaveDialog { hangupCallback?.invoke() }
            ControlAction.MUTE -> videoRoomAdapter.toggleAudio()
            ControlAction.CAMERA_TOGGLE -> videoRoomAdapter.toggleVideo()
            ControlAction.CAMERA_SWAP -> videoRoomAdapter.switchCamera()

            else -> {}
        }
    }

    private fun onOrientationChanged() {
        refreshViews()
    }

    /**
     * The tapped stream stays in the main preview unless no share is active and one exists, in
     * which case refreshViews promotes that share over it.
     */
    private fun onThumbnailPressed(streamId: StreamId) {
        activeStreamComplexId = streamId
        refreshViews()
    }

    /**
     * Only logs the view and stops the duration tracker.
     */
    private fun removeStreamView(view: View?, obj: JSONObject?) {
        logger?.info("onStreamDropped, removing view: $view")
        sessionDurationTracker.stop()
    }

    private fun resetState() {
    }


    /**
     * The manager is released at once, but the in-call cleanup and the callback wait until the
     * view's fade-out finishes.
     */
    fun disconnect(runnable: Runnable?) {
        videoRoomAdapter.release()
        screen?.fadeOutAndClear(action = { finishDisconnect(runnable)})
    }

    /**
     * Pausing ends the call through the manager and resuming starts it again, so the call follows
     * the host's pause and resume.
     */
    fun onPause() {
        videoRoomAdapter.endCall()
    }

    fun onResume() {
        videoRoomAdapter.startCall()
    }

    fun startCall() {
        videoRoomAdapter.startCall()
    }

    /**
     * Turns the in-call flags off without waiting for a fade, clears the room view and then runs
     * onStopEvent.
     */
    fun endSession() {
            mediaController?.setKeepScreenOn(false)
            mediaController?.setInCallMode(false)
            resetState()
            screen?.clearVideoRoom()
            onStopEvent?.run()
    }

    override fun onVideoView(view: View) {
        screen?.addThumbnailView(view)
    }
    override fun onParticipantSpeakingChanged(user: Subscriber2) {
        refreshViews()
    }

    /**
     * The view fades out and the manager is released first. endSession then runs as the disconnect
     * callback, so the in-call flags are turned off twice and onStopEvent runs last.
     */
    override fun onCallDisconnected() {
        disconnect {
            endSession()
        }
    }

    override fun onStreamRemoved(stream: Stream2) {
        removeStreamView(stream.view, stream.metadata)
        refreshViews()
    }

    override fun onParticipantDisconnected(user: Subscriber2) {
        user.streams.forEach { removeStreamView(it.view, it.metadata) }
        refreshViews()
    }

    override fun onParticipantConnected(user: Subscriber2) {
        sessionDurationTracker.start()
        refreshViews()
        logger?.info("subscriberConnected, user.id: ${user.id}")
    }

    override fun onParticipantAudioChanged(subscriber: Subscriber2) {
        refreshViews()
    }

    /**
     * A fresh view id is assigned to the stream's view. A new screen share becomes both the active
     * share and the main preview at once, replacing any earlier share.
     */
    override fun onStreamAdded(stream: Stream2) {
        stream.view?.id = View.generateViewId()
        if (stream.isScreenShare ) {
            activeStreamId = stream.streamId.id
            activeStreamComplexId = stream.streamId
        }
        refreshViews()
    }

    override fun onLocalAudioChanged(isAudioOn: Boolean) {
        screen?.setMicrophoneEnabled(isAudioOn)
    }

    // The local video state comes from the publisher's quality monitor (OpenTokCallController).
    override fun onLocalVideoChanged(isDegraded: Boolean) {
        screen?.setBandwidthWarningVisible(isDegraded)
    }

    /**
     * onStartEvent runs before the room fades in, and onReconnectEvent is handed to the view.
     */
    override fun onCallConnected() {
       onStartEvent?.run()
        screen?.fadeInVideoRoom(onReconnectEvent)
    }

    /**
     * Collects settings and builds a fully wired presenter. setSessionPayloadValue, setContainer
     * and setStringResourcesValue must be called beforehand, because build reads the lateinit
     * payload and requireNotNull throws when the container or string function is missing.
     */
    class Builder(private val context: Context) {
        private lateinit var sessionPayload: SessionPayload
        private var stringResources: FormatFunction? = null
        private var typeface: Typeface? = null
        private var displayName: String = ""
        private var layoutType: Int = 0
        private var audioEnabled: Boolean = true
        private var videoEnabled: Boolean = true
        private var container: FrameLayout? = null
        private var participantName: String = ""
        /**
         * These default to 2 minutes and are passed to SessionDurationTracker in build.
         */
        private var durationAmount: Int = 2
        private var durationUnit: TimeUnit = TimeUnit.MINUTES
        private var logger: Logger2? = null
        private var onStopEvent: Runnable? = null
        private var onStartEvent: Runnable? = null
        private var onReconnectEvent: Runnable? = null
        private var callSettings: CallSettings = CallSettings()
       fun setSessionPayloadValue(sessionPayload: SessionPayload): Builder = apply {
           this.sessionPayload = sessionPayload
       }

        fun setLayoutTypeValue(layoutType: Int): Builder {
            this.layoutType = layoutType
            return this
        }

        fun setLoggerValue(logger: Logger2?): Builder {
            this.logger = logger
            return this
        }

        /**
         * The name is stored as displayName, which is sent when joining the session.
         */
        fun setParticipantNameValue(participantName: String): Builder {
            this.displayName = participantName
            return this
        }


        /**
         * Both flags are sent when joining the session and are also passed to the view's button
         * settings.
         */
        fun setMediaDefaults(microphoneEnabled: Boolean, cameraEnabled: Boolean): Builder {
            this.audioEnabled = microphoneEnabled
            this.videoEnabled = cameraEnabled
            return this
        }

        fun setContainer(container: FrameLayout): Builder {
            this.container = container
            return this
        }
        fun setStringResourcesValue(stringResources: FormatFunction?) = apply {
                this.stringResources = stringResources
        }
        fun setOnStopEventValue(onStopEvent: Runnable): Builder {
            this.onStopEvent = onStopEvent
            return this
        }

        fun build(): VideoRoomPresenter {
            val presenter = VideoRoomPresenter()
            presenter.sessionPayload = sessionPayload
            presenter.layoutType = layoutType
            presenter.logger = logger
            presenter.onStopEvent = onStopEvent
            presenter.onStartEvent = onStartEvent
            presenter.onReconnectEvent = onReconnectEvent
            presenter.participantName = participantName
            presenter.sessionDurationTracker =
                SessionDurationTracker(this.logger, this.durationUnit, this.durationAmount)
            presenter.callSettings = callSettings

            // The view's callbacks are bound to this presenter's private handlers, so taps,
            // control buttons and orientation changes all route back into refreshViews or the
            // manager.
            presenter.screen = VideoCallView(
                context = context,
                container = requireNotNull(container),
                typeface = typeface,
                stringResources = requireNotNull(stringResources),
                onThumbnailPressed = presenter::onThumbnailPressed,
                onControlButtonPressed = presenter::onControlButtonPressed,
                onOrientationChanged = presenter::onOrientationChanged,
                enableHangupButton = audioEnabled,
                enableMuteButton = videoEnabled
            )


            // The manager gets the presenter as its listener, so its events arrive in the
            // overrides above; it is initialized with the context and then joins with the
            // collected name and media flags.
            presenter.videoRoomAdapter = VideoRoomManager(
                presenter, logger, null
            )
            presenter.videoRoomAdapter.initialize(context)
            presenter.videoRoomAdapter.joinSession(this.sessionPayload,
                this.displayName,  this.audioEnabled,this.videoEnabled)

            // The screen and in-call flags are set only when the context is an Activity; otherwise
            // mediaController stays null and every call on it is skipped.
            presenter.mediaController = (context as? Activity)?.let {
                CallUiController(it)
            }

            presenter.mediaController?.setKeepScreenOn(true)
            presenter.mediaController?.setInCallMode(true)

            return presenter
        }
    }

}
