/*
 * Runs the active video capture flow as a state machine held in a BehaviorSubject. initialize
 * sizes the oval, checks the mic when audio is enabled, requests audio focus, subscribes to face
 * detection and starts a 30 s alignment timer. Each detection result then updates the alignment
 * feedback and moves between FaceNotPresent, FaceAlignment and DelayStartRecording. startRecording
 * is accepted only in DelayStartRecording and arms a 20 s timeout, during which yaw angles drive
 * head-turn guidance until it completes; finishRecording then judges the recording's length.
 * Timers, audio focus loss and detection results all change the shared recording flag and state,
 * and error dismissals rerun setup through restart.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.IxsafenCameraController
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectionResult
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectorAvc
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.util.AvcTimer
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.util.OvalRect
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.headturn.HeadTurnGuidanceViewModel
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper.ToFaceAlignmentFeedbackAccessibilityMapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper.ToFaceAlignmentFeedbackMapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper.ToFaceAlignmentMapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.model.FaceAlignment
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.model.FaceAlignmentFeedback
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util.AudioFocusHelper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util.MicAvailabilityHelper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util.WindowSizeClass
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics
import com.ixsafen.android.sdk.capture.internal.service.AnnouncementService
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

class ActiveVideoCaptureViewModelImpl(
    private val ovalRect: OvalRect,
    private val faceDetector: FaceDetectorAvc,
    private val cameraController: IxsafenCameraController,
    private val faceAlignmentTimer: AvcTimer,
    private val headTurnGuidanceViewModel: HeadTurnGuidanceViewModel,
    private val toFaceAlignmentMapper: ToFaceAlignmentMapper,
    private val toFaceAlignmentFeedbackMapper: ToFaceAlignmentFeedbackMapper,
    private val toFaceAlignmentFeedbackAccessibilityMapper: ToFaceAlignmentFeedbackAccessibilityMapper,
    private val announcementService: AnnouncementService,
    private val analytics: IxsafenAnalytics,
    private val schedulersProvider: SchedulersProvider,
    private val micAvailabilityHelper: MicAvailabilityHelper,
    private val audioFocusHelper: AudioFocusHelper,
    private val isEnabled: Boolean,
) : ActiveVideoCaptureViewModel {

    /**
     * Lets the caller choose isEnabled at creation; that flag decides whether the mic check and
     * audio focus apply.
     */
    interface Factory {
        fun create(isEnabled: Boolean): ActiveVideoCaptureViewModelImpl
    }

    /**
     * Starts in FaceNotPresent; its current value is also read synchronously to decide
     * transitions.
     */
    private val state = BehaviorSubject.createDefault<ViewState>(ViewState.FaceNotPresent)
    private val feedback = PublishSubject.create<FaceAlignmentFeedback>()
    private val feedbackAccessibility = PublishSubject.create<FaceAlignmentFeedback>()
    private val disposables = CompositeDisposable()
    private var viewSize: IxsafenRectF? = null
    private var oval: IxsafenRectF? = null
    /**
     * True from startRecording until the recorder is stopped by finishRecording, a timeout, an
     * audio conflict or onStop. While it is true, detection results only drive head-turn tracking.
     */
    private var recording = false

    /**
     * Each observer receives only changes, on the UI scheduler, and a BehaviorSubject first
     * replays the current state to each new subscriber.
     */
    override val viewState: Observable<ViewState> = state.distinctUntilChanged().observeOn(schedulersProvider.ui)
    override val faceAlignmentFeedback: Observable<FaceAlignmentFeedback> =
        feedback.distinctUntilChanged().observeOn(schedulersProvider.ui)
    override val faceAlignmentFeedbackAccessibility: Observable<FaceAlignmentFeedback> =
        feedbackAccessibility.distinctUntilChanged().observeOn(schedulersProvider.ui)

    override fun trackScreenAnalyticsEvent() = analytics.track("screen", mapOf("name" to "active_video_capture"))

    override fun initialize(viewSize: IxsafenRectF, windowSize: WindowSizeClass) {
        // The view size and oval are stored before the mic check, so restart can proceed later
        // even when setup stops here.
        this.viewSize = viewSize
        oval = ovalRect.calculate(viewSize, windowSize)
        if (isEnabled && !micAvailabilityHelper.isMicAvailable()) {
            state.onNext(ViewState.Error.MicIsNotAvailable)
            return
        }
        requestAudioFocus()
        // Clearing the earlier detection subscription keeps only one when initialize runs again.
        disposables.clear()
        disposables.add(faceDetector.results.observeOn(schedulersProvider.ui).subscribe(::onFaceDetectionResult))
        startFaceAlignment()
    }

    private fun requestAudioFocus() {
        if (!isEnabled) return
        // The focus callback acts only while recording: it stops the recorder, ignores the
        // returned duration and moves the flow to AudioConflict.
        audioFocusHelper.requestFocus {
            if (recording) {
                faceAlignmentTimer.cancel()
                cameraController.stopRecording()
                recording = false
                state.onNext(ViewState.Error.AudioConflict)
            }
        }
    }

    private fun startFaceAlignment() {
        recording = false
        headTurnGuidanceViewModel.reset()
        state.onNext(ViewState.FaceNotPresent)
        feedback.onNext(FaceAlignmentFeedback.Idle)
        // Cancelled only by startRecording, an audio conflict or onStop; otherwise, after 30 s the
        // state becomes FaceAlignmentTimeout whatever it currently is.
        faceAlignmentTimer.start(FACE_ALIGNMENT_TIMEOUT_MS) { state.onNext(ViewState.Error.FaceAlignmentTimeout) }
    }

    private fun onFaceDetectionResult(result: FaceDetectionResult) {
        // Results are ignored until initialize has set the oval and the view size.
        val oval = oval ?: return
        val view = viewSize ?: return
        val current = state.value
        // While recording, only FaceDetected results in RecordingStarted count, feeding their yaw
        // to head-turn guidance. No alignment feedback is emitted, and a lost face does not change
        // the state.
        if (recording) {
            if (result is FaceDetectionResult.FaceDetected && current == ViewState.RecordingStarted) {
                headTurnGuidanceViewModel.onYawAngle(result.yawAngle)
                // Once guidance reports completion, the state moves to DelayFinishRecording, and
                // later results are ignored because they require RecordingStarted.
                if (headTurnGuidanceViewModel.isCompleted) state.onNext(ViewState.DelayFinishRecording)
            }
            return
        }
        // Error and end states freeze alignment handling until a restart.
        if (current is ViewState.Error || current == ViewState.RecordingFinished || current == ViewState.Completed) return
        val alignment = toFaceAlignmentMapper.map(result, oval, view)
        feedback.onNext(toFaceAlignmentFeedbackMapper.map(alignment))
        // The face box in view coordinates, or null for FaceNotDetected; it is used only for the
        // accessibility message.
        val faceRect = (result as? FaceDetectionResult.FaceDetected)?.let { toFaceAlignmentMapper.toView(it, view) }
        feedbackAccessibility.onNext(toFaceAlignmentFeedbackAccessibilityMapper.map(alignment, faceRect, oval))
        state.onNext(
            when (alignment) {
                FaceAlignment.NoFace -> ViewState.FaceNotPresent
                // Aligned always yields DelayStartRecording, NoFace yields FaceNotPresent, and
                // every other alignment maps to FaceAlignment.
                FaceAlignment.Aligned -> if (current == ViewState.DelayStartRecording) current else ViewState.DelayStartRecording
                else -> ViewState.FaceAlignment
            }
        )
    }

    override fun isCompletedState(): Boolean = state.value == ViewState.Completed

    override fun startRecording() {
        // Ignored unless DelayStartRecording is current, so a late call after the face has moved
        // out of alignment does nothing.
        if (state.value != ViewState.DelayStartRecording) return
        faceAlignmentTimer.cancel()
        cameraController.startRecording()
        recording = true
        state.onNext(ViewState.RecordingStarted)
        // The same timer now serves as a 20 s recording timeout; the recording check skips it if
        // recording has already stopped.
        faceAlignmentTimer.start(RECORDING_TIMEOUT_MS) {
            if (recording) {
                cameraController.stopRecording()
                recording = false
                state.onNext(ViewState.Error.RecordingTimeout)
            }
        }
    }

    override fun finishRecording() {
        faceAlignmentTimer.cancel()
        // The recorder's elapsed milliseconds decide the outcome: 1200 ms gives
        // RecordingIsTooShort, while 1500 ms or more gives RecordingFinished.
        val duration = cameraController.stopRecording()
        recording = false
        state.onNext(if (duration < MIN_RECORDING_MS) ViewState.Error.RecordingIsTooShort else ViewState.RecordingFinished)
    }

    override fun completeFlow() {
        // Audio focus is given up before Completed is emitted.
        audioFocusHelper.abandonFocus()
        state.onNext(ViewState.Completed)
    }

    /**
     * Cancels the timer and the detection subscription and stops any ongoing recording. The camera
     * is released only when the flow has not completed.
     */
    override fun onStop() {
        faceAlignmentTimer.cancel()
        disposables.clear()
        if (recording) {
            cameraController.stopRecording()
            recording = false
        }
        if (!isCompletedState()) cameraController.release()
    }

    /**
     * Also gives up audio focus and closes the detector, which completes its results stream, so a
     * later subscription to results receives only completion.
     */
    override fun onDestroy() {
        onStop()
        audioFocusHelper.abandonFocus()
        faceDetector.close()
    }

    override fun onMicIsNotAvailableAlertDialogDismissed() = restart()

    override fun onAudioConflictAlertDialogDismissed() = restart()

    override fun onRecordingIsTooShortAlertDialogDismissed() = restart()

    override fun onRecordingTimeoutAlertDialogDismissed() = restart()

    private fun restart() {
        // Does nothing before initialize has stored a view size.
        if (viewSize == null) return
        if (isEnabled && !micAvailabilityHelper.isMicAvailable()) {
            // The view state skips a repeat, so the dialog shows again only after another state.
            state.onNext(ViewState.FaceNotPresent)
            state.onNext(ViewState.Error.MicIsNotAvailable)
            return
        }
        requestAudioFocus()
        // A stopped MediaRecorder cannot start again, so the session and the recorder, with a new
        // output file, are rebuilt before the next take.
        cameraController.restartSession()
        disposables.clear()
        disposables.add(faceDetector.results.observeOn(schedulersProvider.ui).subscribe(::onFaceDetectionResult))
        startFaceAlignment()
    }

    private companion object {
        /**
         * Limits in milliseconds: 30 s to align, 20 s to record and a minimum take of 1.5 s.
         */
        const val FACE_ALIGNMENT_TIMEOUT_MS = 30_000L
        const val RECORDING_TIMEOUT_MS = 20_000L
        const val MIN_RECORDING_MS = 1_500L
    }
}
