/*
 * Drives one calling session through the Azure Communication Services calling SDK. connectCall
 * builds a call client, sets up a camera stream first when the call is a video call, creates a
 * call agent from an access token, joins the meeting and subscribes to state, participant and mute
 * events. Results reach the registered listeners through coroutines on the injected dispatcher.
 * The mutable fields call, localVideoStream, videoEnabled, isForeground and videoSwitchInProgress
 * link connect, pause/resume and video toggling. A DISCONNECTED state clears participants and
 * releases the client, agent, call and renderer, so a later connectCall builds them all again.
 */
package app.calling

import android.content.Context
import android.graphics.Color

import com.azure.android.communication.calling.Call
import com.azure.android.communication.calling.CallAgent
import com.azure.android.communication.calling.CallAgentOptions
import com.azure.android.communication.calling.HangUpOptions
import com.azure.android.communication.calling.JoinCallOptions
import com.azure.android.communication.calling.LocalVideoStream
import com.azure.android.communication.calling.PropertyChangedEventArgs as PropertyChangedEvent
import com.azure.android.communication.calling.VideoDeviceInfo
import com.azure.android.communication.calling.VideoOptions
import com.azure.android.communication.calling.Renderer as VideoStreamRenderer
import com.azure.android.communication.calling.VideoStreamRendererView

import videocall.StreamInfo as IParticipant

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import listener.ConnectionStateListener
import listener.VideoOutputListener
import listener.PublishAudioListener
import listener.TextureViewListener
import listener.ParticipantMuteListener
import listener.VideoParticipantListener
import listener.ParticipantListener
import listener.SpeakingListener

import call.CallController
import call.CallEventListener
import call.SessionEndListener

import session.SessionConfig
import session.ConnectProperties
import session.ConnectionState
import session.SessionPayload

import callapi.CallState
import api.CameraFacing

import auth.TokenSource as TokenCredential

import logging.Logger2

import logtags.withPrefix
import logtags.withSubTag
import logtags.withTag

/**
 * Class:   [CallClient]
 *
 * Responsibility:  interface for handling calling controls and audio/video event listeners.
 *
 * Collaborators:   [CallController]: The interface that the Call Client implements.
 */
internal class CallClient(dispatcher: CoroutineDispatcher, private val acsGenerator: AcsGenerator,
                          private val context: Context, logger: Logger2) :
    CallController {
    /**
     * Mirrors the mute state: mute and unmute completions set it, and mute-changed events set it
     * to the inverse of call.isMuted.
     */
    private var audioOutputOn = false
    /**
     * Assigned in connectCall and nulled on release; while null, the safe calls in createCallAgent
     * and initDeviceManager do nothing.
     */
    private var callClientFactory: com.azure.android.communication.calling.CallClient? = null
    private var call: Call? = null
    private var localVideoStream: LocalVideoStream? = null
    internal var videoRenderListener: TextureViewListener? = null
    internal var connectionListener: ConnectionStateListener? = null
    internal var callEventListener: PublishAudioListener? = null
    internal var callStateListener: ParticipantListener? = null
    private var errorListener: VideoParticipantListener? = null
    private var cameraListener: ParticipantMuteListener? = null
    private var lifecycleListener: SpeakingListener? = null
    private var eventListener: VideoOutputListener? = null
    private var localRenderer: VideoStreamRenderer? = null
    private var localView: VideoStreamRendererView? = null
    internal var isPaused = false
    internal var connectionCallback: CallEventListener? = null
    internal var disconnectCallback: SessionEndListener? = null
    /**
     * Rebuilt each time the device manager resolves. It holds at most a FRONT and a BACK entry,
     * and a later camera with the same facing overwrites an earlier one.
     */
    private var camerasByPosition: HashMap<CameraFacing, VideoDeviceInfo> =
        HashMap<CameraFacing, VideoDeviceInfo>()
    /**
     * First choice when picking the default camera; if no camera with this facing is mapped, any
     * mapped camera is used.
     */
    private var preferredCamera: CameraFacing = CameraFacing.FRONT
    private var callAgent: CallAgent? = null
    /**
     * Set by updateVideoStatus and cleared only when the start or stop future completes; while it
     * is true, setVideoOutput drops requests.
     */
    private var videoSwitchInProgress: Boolean = false
    private var isForeground: Boolean = true
    private var videoEnabled: Boolean = true
    internal var participants: ArrayList<IParticipant>? = ArrayList()
    /**
     * Listener notifications are launched here, so they run on the injected dispatcher and may run
     * after the method that launched them returns.
     */
    private val scope: CoroutineScope = CoroutineScope(dispatcher)
    /**
     * Replaced in updateLoggerTag, so messages logged after a join carry the session tag and
     * sub-tag.
     */
    private var logger: Logger2 = logger.withPrefix("acs")

    override fun isPublishingAudio(): Boolean = audioOutputOn

    /**
     * Lazily replaces a null list with an empty one; the cast only widens the type to
     * out-variance.
     */
    override fun getParticipants(): ArrayList<out IParticipant> {
        if (participants == null) {
            participants = ArrayList()
        }
        return participants as ArrayList<out IParticipant>
    }

    /**
     * Picks the facing opposite to the stream's current source. A warning is logged if there is no
     * local stream, or if no camera is mapped for the target facing, for example on a device with
     * only a front camera.
     */
    override fun switchCamera() {
        localVideoStream?.let {
            logger.debug("switching camera.")
            val currentCamera = it.source
            val newCamera = if (isFrontCamera(currentCamera)) CameraFacing.BACK else CameraFacing.FRONT
            if (camerasByPosition[newCamera]?.let { cam -> it.switchSource(cam) } == null) {
                logger.warn("Unable to obtain camera for ${newCamera.name}.")
            }
        } ?: logger.warn("Local video stream is null.")
    }

    override fun resumeCall() {
        // Restarting the application from background.
        logger.debug("onResume.")
        // The app has come back to the foreground.
        isForeground = true

        // Restarts video only when a call exists, video is wanted, and the stream is missing or
        // not sending. Because isForeground was just set to true, updateVideoStatus takes its
        // start branch.
        if (call != null && videoEnabled &&
            (localVideoStream == null || !localVideoStream!!.isSending())) {
            updateVideoStatus()
        }
        isPaused = false
    }

    override fun pauseCall() {
        // Let go of local video in case moving to the background.
        logger.debug("onPause.")
        // App in background.
        isForeground = false
        // Only a stream that is sending is stopped. With isForeground now false, updateVideoStatus
        // takes its stop branch even when videoEnabled is true.
        if (localVideoStream != null && localVideoStream!!.isSending()) {
            updateVideoStatus()
        }
        isPaused = true
    }

    /**
     * Each setter below only stores the listener. Passing null unregisters it, and the matching
     * notification then becomes a no-op through its safe call.
     */
    override fun setStreamListener(listener: VideoParticipantListener?) {
        errorListener = listener
    }

    override fun setAudioStateListener(listener: ParticipantMuteListener?) {
        cameraListener = listener
    }

    override fun setSpeakingListener(listener: SpeakingListener?) {
        lifecycleListener = listener
    }

    override fun setCallStateListener(listener: ConnectionStateListener?) {
        connectionListener = listener
    }

    override fun setLocalAudioListener(listener: PublishAudioListener?) {
        callEventListener = listener
    }

    override fun setParticipantStateListener(listener: ParticipantListener?) {
        callStateListener = listener
    }

    override fun connectCall(sessionPayload: SessionPayload, connectCallProperties: ConnectProperties,
                            participantName: String) {
        // Each connect makes a fresh SDK client and replaces any earlier one.
        this.callClientFactory = acsGenerator.createCallClient()
        logger.debug("initialized call client.")
        // isVideoCall decides whether a camera is set up before joining. isPublishVideo is passed
        // separately to build the join options.
        videoEnabled = connectCallProperties.isVideoCall
        // For video calls the agent is created only after the camera callback fires, so the join
        // options carry the local stream; without the preferred camera any mapped camera is used.
        if (connectCallProperties.isVideoCall) {
            // Set up the camera before joining the call.
            createLocalVideoStream {
                val videoOptions = VideoOptions(arrayOf(localVideoStream))
                createCallAgent(sessionPayload, participantName, connectCallProperties.isPublishVideo,
                    videoOptions)
            }
        } else {
            // Audio-only path: the agent is created at once and the join options carry no
            // VideoOptions.
            createCallAgent(sessionPayload, participantName, connectCallProperties.isPublishVideo)
        }
    }

    override fun isVideoOutputOn(): Boolean {
        // True only when video is wanted, a stream exists and the SDK reports that it is sending.
        return videoEnabled && localVideoStream != null && localVideoStream!!.isSending()
    }

    override fun setViewClickListener(listener: TextureViewListener?) {
        videoRenderListener = listener
    }

    override fun setAudioOutput(on: Boolean) {
        logger.debug("Switching audio output %s.", if (on) "on" else "off")

        if (on) {
            // The flag changes only after the SDK future completes, and nothing happens when there
            // is no call. The mute-changed listener also updates the flag.
            call?.unmute(context)?.thenRun { audioOutputOn = on }
        } else {
            call?.mute(context)?.thenRun { audioOutputOn = on }
        }

    }

    override fun disconnectCall() {
        logger.debug("Disconnecting from the call.")
        // Disposes the local renderer and view, then hangs up. The fields are nulled later, by
        // releaseCallResources when the DISCONNECTED state arrives.
        localRenderer?.dispose2()
        localView?.dispose()
        call?.hangUp(HangUpOptions())
    }

    override fun setVideoStateListener(listener: VideoOutputListener?) {
        eventListener = listener
    }


    override fun setCallListener(listener: CallEventListener?) {
        connectionCallback = listener
    }

    override fun setSessionEndListener(listener: SessionEndListener?) {
        disconnectCallback = listener
    }

    /**
     * Creates a call agent.
     */
    private fun createCallAgent(sessionPayload: SessionPayload, name: String, videoEnabled: Boolean,
                                videoOptions: VideoOptions? = null) {
        val callSettings = acsGenerator.createJoinCallOptions(videoEnabled)
        videoOptions?.let { callSettings.setVideoOptions(it) }

        val tokenCredential =
            createTokenCredential(sessionPayload.config.accessToken)
        // Without a credential no agent is created, and listeners are told the connection is
        // DISCONNECTED.
        if (tokenCredential == null) {
            logger.error("failed to create token credential.")
            notifyDisconnected()
            return
        }
        val callAgentOptions = CallAgentOptions()
        callAgentOptions.setDisplayName(name)
        val callAgentCreationStartedAt = System.currentTimeMillis()
        logger.debug("creating call agent with participant name: $name.")
        // The completion has three outcomes: an agent leads to a join, a throwable reports
        // DISCONNECTED, and if neither is present the failure is only logged.
        callClientFactory?.createCallAgent(context, tokenCredential, callAgentOptions)?.whenComplete { callAgent, throwable ->
            if (callAgent != null) {
                onCallAgentReady(callAgent, callAgentCreationStartedAt, sessionPayload,
                    callSettings)
            } else if (throwable != null) {
                logger.error("Failed to create Agent. Error: ${throwable.message ?: "no message"}")
                notifyDisconnected()
            } else {
                logger.error("Failed to create Agent, but no error was delivered")
            }
        }
    }

    /**
     * Creates a token credential using access token.
     */
    private fun createTokenCredential(accessToken: String): TokenCredential? {
        return acsGenerator.createTokenCredential(accessToken)
    }

    /**
     * @param timestamp the timestamp of when the call agent creation was asynchronously started.
     */
    private fun onCallAgentReady(
        agent: CallAgent,
        timestamp: Long,
        sessionPayload: SessionPayload,
        callSettings: JoinCallOptions
    ) {
        // Measures only the asynchronous agent creation, from just before createCallAgent to this
        // callback.
        val callAgentInitializationTime = System.currentTimeMillis() - timestamp
        logger.debug("call agent created in ${callAgentInitializationTime}ms.")
        callAgent = agent
        joinCall(sessionPayload, agent, callSettings)
    }

    /**
     * Joins the call and subscribes to its state, participant and mute changes.
     */
    private fun joinCall(
        sessionPayload: SessionPayload,
        agent: CallAgent,
        callSettings: JoinCallOptions
    ) {
        // Join exceptions go to the call listener's onError, followed by a DISCONNECTED
        // notification, and no event listeners are attached.
        val locatorToken = acsGenerator.createMeetingLocator(sessionPayload.config)
        try {
            call = agent.join(context, locatorToken, callSettings)
        } catch (ex: Exception) {
            logger.error("error joining call: ${ex.message}.")
            connectionCallback?.onError(ex)
            notifyDisconnected()
            return
        }
        // The tag is applied before the listeners are added, so every state-change log carries it.
        // The elapsed-time base is taken after join returns.
        updateLoggerTag(sessionPayload.config)
        val connectToCallStartedAt = System.currentTimeMillis()
        call?.addOnStateChangedListener { event -> onCallStateChanged(connectToCallStartedAt, event) }
        call?.addOnRemoteParticipantsUpdatedListener(CallStateHandler(this))
        call?.addOnIsMutedChangedListener { event -> onMutedStateChanged(event) }
    }

    private fun updateLoggerTag(sessionConfig: SessionConfig) {
        var tag = sessionConfig.tag
        // A tag that is empty or only whitespace is replaced by the fallback tag.
        if (tag.isBlank()) {
            tag = sessionConfig.fallbackTag
        }
        logger = logger.withTag(tag).withSubTag(sessionConfig.subTag)
    }

    /**
     * Reads the current call.state rather than the event. Elapsed time is in seconds, so 2500 ms
     * after the join it logs 2.5s. States other than CONNECTED and DISCONNECTED are ignored.
     */
    private fun onCallStateChanged(timestamp: Long, event: PropertyChangedEvent?) {
        val state = call?.state
        val timeElapsed = (System.currentTimeMillis() - timestamp) / 1000f
        logger.debug("call state change: $state , time elapsed: ${timeElapsed}s.")
        when (call?.state) {
            CallState.CONNECTED -> {
                notifyConnected()
            }

            CallState.DISCONNECTED -> {
                participants?.clear()
                // Resources are released before the session-end and disconnected notifications, so
                // those listeners observe a client with no call.
                releaseCallResources()

                disconnectCallback?.onSessionEnded()
                notifyDisconnected()
            }

            else -> {}
        }
    }

    private fun onMutedStateChanged(event: PropertyChangedEvent?) {
        // A null call counts as not muted, so audioOutputOn becomes true. If isMuted is true, it
        // becomes false.
        audioOutputOn = !(call?.isMuted == true)
        scope.launch {
            callEventListener?.onPublishAudioChanged()
        }
    }

    private fun releaseCallResources() {
        // Nulls the SDK objects and the stream, so the next connectCall must create them again.
        // The renderer and view are also disposed here.
        callClientFactory = null
        callAgent = null
        call = null
        localVideoStream = null
        localRenderer?.dispose2()
        localRenderer = null
        localView?.dispose()
        localView = null
    }

    /**
     *  Notifies that the call was disconnected.
     */
    private fun notifyDisconnected() {
        scope.launch {
            connectionListener?.onConnectionStateChanged(ConnectionState.DISCONNECTED)
        }
    }

    /**
     *  Notifies that the call was connected.
     */
    private fun notifyConnected() {
        // Within one coroutine, onConnected runs before the CONNECTED state change. The
        // participant-count log below may run before either of them.
        scope.launch {
            connectionCallback?.onConnected()
            connectionListener?.onConnectionStateChanged(ConnectionState.CONNECTED)
        }
        logger.debug("connected to a call, participants#: ${call?.remoteParticipants?.size}.")
    }

    /**
     * The chain runs device manager, then camera, then stream, then renderer and view. onCreated
     * is invoked right after the view hand-off is launched, so it may run before the listener
     * receives the view.
     */
    private fun createLocalVideoStream(onCreated: () -> Unit) {
        initDeviceManager { deviceInfo ->
            localVideoStream = acsGenerator.createLocalVideoStream(deviceInfo)
            val videoRenderer = acsGenerator.createVideoStreamRenderer(localVideoStream)
            val videoView = videoRenderer.createDefaultView()
            videoView.setBackgroundColor(Color.BLACK)
            localRenderer = videoRenderer
            localView = videoView
            scope.launch {
                videoView?.let {
                    videoRenderListener?.onTextureViewAvailable(videoView)
                }
            }
            onCreated()
        }
    }

    private fun initDeviceManager(onCameraSelected: (VideoDeviceInfo) -> Unit) {
        val deviceManagerCreationStartedAt = System.currentTimeMillis()
        logger.debug("initializing device manager...")
        callClientFactory?.getDeviceManager(this.context)?.thenAccept { deviceManager ->
            logger.debug("device manager created in " +
                        "${System.currentTimeMillis() - deviceManagerCreationStartedAt}ms.")
            // The map is rebuilt from scratch each time. If no camera is mapped, onCameraSelected
            // is never invoked, so a video connectCall stops here without creating an agent.
            camerasByPosition = HashMap()
            mapCamerasByPosition(deviceManager.cameras!!)
            val defaultCamera = camerasByPosition[preferredCamera] ?: camerasByPosition.values.firstOrNull()
            if (defaultCamera != null) {
                onCameraSelected(defaultCamera)
            } else {
                logger.warn("Unable to obtain camera for ${preferredCamera.name}.")
            }
            logger.debug("Available cameras: ${camerasByPosition.keys}.")
            // Adds a cameras-updated handler each time this future completes.
            deviceManager.addOnCamerasUpdatedListener(CameraStateHandler(this, deviceManager))
        }
    }

    /**
     * Matches on the facing enum's name, ignoring case. Cameras with any other facing are skipped.
     */
    internal fun mapCamerasByPosition(cameras: List<VideoDeviceInfo>) {
        cameras.forEach { cam ->
            when {
                cam.cameraFacing.name.equals("FRONT", ignoreCase = true) -> {
                    camerasByPosition[CameraFacing.FRONT] = cam
                }

                cam.cameraFacing.name.equals("BACK", ignoreCase = true) -> {
                    camerasByPosition[CameraFacing.BACK] = cam
                }
            }
        }
    }

    private fun isFrontCamera(videoDeviceInfo: VideoDeviceInfo): Boolean {
        return videoDeviceInfo.cameraFacing.name
            .equals(CameraFacing.FRONT.toString(), ignoreCase = true)
    }

    /**
     * Starts or stops the local video, depending on whether video is enabled and the app is in
     * the foreground.
     */
    private fun updateVideoStatus() {
        // Video starts only if it is both enabled and in the foreground, and is stopped otherwise.
        // For example, pausing with videoEnabled true gives false, so video stops.
        val shouldEnableVideo = videoEnabled && isForeground
        logger.debug("setVideoStatus(), shouldEnable: $shouldEnableVideo.")
        videoSwitchInProgress = true
        if (shouldEnableVideo) {
            // The stream is created lazily, for example when video is first turned on during an
            // audio-only call.
            if (localVideoStream == null) {
                createLocalVideoStream {
                    startLocalVideo()
                }
            } else {
                startLocalVideo()
            }
        } else {
            val startedAt = System.currentTimeMillis()
            logger.debug("stopping local video ...")
            // Stops the current stream; the in-progress flag is cleared only once the SDK future
            // completes.
            val voidFuture = call?.stopVideo(context, localVideoStream)
            voidFuture?.thenRun {
                logger.debug("local video stopped in ${System.currentTimeMillis() - startedAt}ms.")
                videoSwitchInProgress = false
            }
        }
    }

    /**
     * Starts sending the local video stream.
     */
    private fun startLocalVideo() {
        val requestStartedAt = System.currentTimeMillis()
        logger.debug("starting local video...")
        // Sends whichever stream is current, including one just created by createLocalVideoStream.
        val voidFuture = call?.startVideo(context, localVideoStream)
        voidFuture?.thenRun {
            logger.debug(
                "local video started in ${System.currentTimeMillis() - requestStartedAt}ms."
            )
            videoSwitchInProgress = false
        }
    }

    override fun setVideoOutput(enabled: Boolean) {
        // A request made during a pending switch is dropped, not queued, and videoEnabled keeps
        // its old value.
        if (videoSwitchInProgress) {
            logger.debug("Video status switch is already in progress.")
            return
        }
        videoEnabled = enabled
        updateVideoStatus()
    }

}
