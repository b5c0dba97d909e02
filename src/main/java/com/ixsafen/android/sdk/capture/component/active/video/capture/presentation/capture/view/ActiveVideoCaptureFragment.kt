/*
 * Runs the selfie video capture screen: it shows the camera preview, guides the user to align
 * their face, records a head-turn video and then moves on to confirmation or an error screen.
 * Dependencies are injected in onAttach from the parent host fragment's component. onViewCreated
 * builds the view model with the host's audio flag. onStart looks up the selfie camera, waits for
 * layout, requests a viewfinder surface and hands it to the camera controller. It also subscribes
 * to the view model's state and feedback streams, which drive visibility, timers, dialogs,
 * announcements and navigation. onStop undoes all of that, so the next onStart starts clean.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.view.ViewTreeObserver
import android.view.ViewTreeObserver.OnGlobalLayoutListener

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.viewfinder.CameraViewfinderExt
import androidx.camera.viewfinder.ViewfinderSurfaceRequest
import androidx.camera.viewfinder.populateFromCharacteristics
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.common.result.HapticFeedback
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.IxsafenCameraController
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.util.SurfaceSizeProvider
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.util.AvcTimer
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.headturn.HeadTurnCompletedView
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.headturn.HeadTurnGuidanceView
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.Completed
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.DelayFinishRecording
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.DelayStartRecording
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.Error
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.Error.AudioConflict
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.Error.FaceAlignmentTimeout
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.Error.MicIsNotAvailable
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.Error.RecordingIsTooShort
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.Error.RecordingTimeout
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.FaceAlignment
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.FaceNotPresent
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.RecordingFinished
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModel.ViewState.RecordingStarted
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModelImpl
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.headturn.HeadTurnGuidanceViewModel
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.model.FaceAlignmentFeedback
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util.getWindowSizeClass
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.host.AVCHostFragment
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.host.AVCHostViewModel
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.host.AvcConfirmationScreen
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.host.AvcNoFaceDetectedScreen
import com.ixsafen.android.sdk.capture.databinding.IxsafenFragmentActiveVideoCaptureBinding
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics
import com.ixsafen.android.sdk.capture.internal.service.AnnouncementService
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import com.ixsafen.android.sdk.capture.utils.LifecycleAwareDialog
import com.ixsafen.android.sdk.capture.utils.hideWithAlphaAnim
import com.ixsafen.android.sdk.capture.utils.plusAssign
import com.ixsafen.android.sdk.capture.utils.showWithAlphaAnim
import com.ixsafen.android.sdk.capture.utils.toGone
import com.ixsafen.android.sdk.capture.utils.toVisible

import io.reactivex.rxjava3.disposables.CompositeDisposable

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * Must be added as a child of AVCHostFragment, because onAttach casts parentFragment to it and the
 * host view model is scoped to the parent. Create it through createInstance so that the argument
 * bundle read in onAttach exists.
 */
internal class ActiveVideoCaptureFragment : Fragment(R.layout.ixsafen_fragment_active_video_capture) {
    /**
     * Shared with the parent host fragment rather than owned by this screen. It supplies the audio
     * flag, the permission checks, camera error handling and the navigator used to leave this
     * screen.
     */
    private val avcHostViewModel by viewModels<AVCHostViewModel>(ownerProducer = { requireParentFragment() })

    @Inject
    lateinit var viewModelFactory: ActiveVideoCaptureViewModelImpl.Factory

    /**
     * Assigned in onViewCreated from the factory. It must be set before onStart, onStop or
     * onDestroy use it.
     */
    lateinit var viewModel: ActiveVideoCaptureViewModel

    @Inject
    lateinit var headTurnGuidanceViewModel: HeadTurnGuidanceViewModel

    /**
     * Non-null only between onViewCreated and onDestroyView, so the view hierarchy is not held
     * after the view is gone.
     */
    private var _binding: IxsafenFragmentActiveVideoCaptureBinding? = null
    /**
     * Throws if read outside that window, for example from a callback that arrives after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var schedulersProvider: SchedulersProvider

    @Inject
    lateinit var cameraController: IxsafenCameraController

    @Inject
    lateinit var surfaceSizeProvider: SurfaceSizeProvider

    /**
     * Kept after the request so that onStop can mark the surface as safe to release. It stays null
     * until the first layout pass has triggered sendSurfaceRequest.
     */
    private var viewfinderSurfaceRequest: ViewfinderSurfaceRequest? = null

    /**
     * Dismissed in onStop, so an error dialog never outlives the visible screen.
     */
    private val lifecycleAwareDialog = LifecycleAwareDialog(this)

    /**
     * Holds every Rx subscription made in onStart. clear(), unlike dispose(), keeps the container
     * usable, so the next onStart can subscribe again without stacking duplicate observers.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Used for the delay before finishing the recording and for the delay before completing the
     * flow.
     */
    @Inject
    lateinit var delayTimer: AvcTimer

    /**
     * Kept separate from delayTimer so that face-alignment states can cancel a pending recording
     * start without touching the other delays.
     */
    @Inject
    lateinit var delayStartRecordingTimer: AvcTimer

    @Inject
    lateinit var hapticFeedback: HapticFeedback

    @Inject
    lateinit var announcementService: AnnouncementService

    @Inject
    lateinit var analytics: IxsafenAnalytics

    /**
     * Stored in a field so the listener can remove itself from inside its own callback.
     */
    private var layoutChangedListener: OnGlobalLayoutListener? = null

    /**
     * Injection runs here, before onViewCreated and onStart, so every lateinit field they read is
     * already set. Reading shouldUseMlKit here requires the arguments bundle, and requireArguments
     * throws without it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as AVCHostFragment).avcComponent
            .activeVideoCaptureFragmentComponentFactory()
            .create(shouldUseMlKit)
            .inject(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model's teardown is tied to the fragment's destruction, not to its view.
        viewModel.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; the next onViewCreated binds a new one.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = IxsafenFragmentActiveVideoCaptureBinding.bind(view)
        // A new view model is built on each onViewCreated, using whether the host enabled audio
        // for this capture.
        viewModel = viewModelFactory.create(avcHostViewModel.audioEnabled)

        setupToolbar()

        // The guidance view gets its own view model plus haptic and announcement services, because
        // it reacts by itself once recording starts.
        binding.headTurnGuidanceView.initialize(headTurnGuidanceViewModel, hapticFeedback, announcementService)

        viewModel.trackScreenAnalyticsEvent()
    }

    override fun onStart() {
        super.onStart()
        // Without permissions no camera is opened. The host is asked to restore them instead, but
        // the observers below are still subscribed.
        if (avcHostViewModel.hasPermissions()) {
            // The controller calls back with the chosen camera's characteristics, or with a camera
            // error that goes to the host.
            cameraController.findSelfieCamera(::setupCameraViewFinder, avcHostViewModel::onCameraError)
        } else {
            avcHostViewModel.restorePermissions()
        }
        observeViewState()
        observeFaceAlignmentFeedback()
        // Spoken feedback is subscribed to only when the announcement service reports itself
        // enabled; otherwise only the visual label is driven.
        if (shouldObserveAccessibilityFaceAlignmentFeedback()) {
            announceCameraInUse()
            observeFaceAlignmentFeedbackAccessibility()
        }
        observeDetectedFace()
    }

    override fun onStop() {
        super.onStop()
        // Tears down everything onStart and the state handlers set up, so nothing fires while the
        // screen is not visible.
        lifecycleAwareDialog.dismiss()
        hideFaceAlignmentFeedback()
        // Cancelling both timers stops a pending startRecording, finishRecording or completeFlow
        // call from reaching the view model after stop.
        delayStartRecordingTimer.cancel()
        delayTimer.cancel()
        compositeDisposable.clear()
        binding.headTurnGuidanceView.onStop()
        viewModel.onStop()
        // Called last, once the view model and controller have been told to stop, so the
        // viewfinder may release the preview surface. It is skipped if no surface was ever
        // requested.
        viewfinderSurfaceRequest?.markSurfaceSafeToRelease()
    }

    private fun setupToolbar() {
        // Swaps any existing action bar for the layout's toolbar and blanks its title.
        with(requireActivity() as AppCompatActivity) {
            supportActionBar?.hide()
            setSupportActionBar(binding.avcCaptureToolbar)
            supportActionBar?.setTitle("")
        }
    }

    /**
     * Lazily read from the bundle written by createInstance; its first read happens in onAttach.
     */
    private val shouldUseMlKit: Boolean by lazy {
        requireArguments().getBoolean(KEY_SHOULD_USE_MLKIT)
    }

    /**
     * Maps each alignment feedback value to its spoken string. A value missing from this map is
     * simply not announced.
     */
    private val accessibilityAnnouncementMap = mapOf(
        FaceAlignmentFeedback.Idle to R.string.ixsafen_avc_face_alignment_title_accessibility,
        FaceAlignmentFeedback.MoveDeviceLeft to R.string.ixsafen_avc_face_alignment_feedback_move_left_accessibility,
        FaceAlignmentFeedback.MoveDeviceRight to R.string.ixsafen_avc_face_alignment_feedback_move_right_accessibility,
        FaceAlignmentFeedback.MoveDeviceDown to R.string.ixsafen_avc_face_alignment_feedback_move_down_accessibility,
        FaceAlignmentFeedback.MoveDeviceUp to R.string.ixsafen_avc_face_alignment_feedback_move_up_accessibility,
        FaceAlignmentFeedback.MoveBack to R.string.ixsafen_avc_face_alignment_feedback_move_back_accessibility,
        FaceAlignmentFeedback.MoveCloser to R.string.ixsafen_avc_face_alignment_feedback_move_closer_accessibility,
        FaceAlignmentFeedback.FaceNotDetected to R.string.ixsafen_avc_face_alignment_feedback_no_face_detected_accessibility,
        FaceAlignmentFeedback.FaceAligned to R.string.ixsafen_avc_face_alignment_feedback_face_aligned_accessibility,
        FaceAlignmentFeedback.FaceNotCentered to R.string.ixsafen_avc_face_alignment_feedback_face_misaligned_accessibility,
    )

    /**
     * Called with the selfie camera's characteristics. The surface cannot be requested before the
     * viewfinder has a size, so the request waits for the next global layout pass.
     */
    private fun setupCameraViewFinder(characteristics: CameraCharacteristics) {
        with(binding.cameraViewFinder) {
            // Request the surface once, after the viewfinder has been laid out
            layoutChangedListener = ViewTreeObserver.OnGlobalLayoutListener {
                // Removing the listener first means later layout passes, such as rotations or
                // inset changes, do not request a second surface.
                viewTreeObserver.removeOnGlobalLayoutListener(layoutChangedListener)
                layoutChangedListener = null
                sendSurfaceRequest(characteristics)
            }
            viewTreeObserver.addOnGlobalLayoutListener(layoutChangedListener)
        }
    }

    private fun sendSurfaceRequest(characteristics: CameraCharacteristics) =
        lifecycleScope.launch {
            // The request uses the landscape preview size. populateFromCharacteristics copies the
            // lens facing and sensor orientation from the camera, so the viewfinder can rotate and
            // mirror the preview.
            viewfinderSurfaceRequest = ViewfinderSurfaceRequest.Builder(surfaceSizeProvider.previewSize.landscape)
                .populateFromCharacteristics(characteristics)
                .build()
            with(CameraViewfinderExt) {
                val surface = binding.cameraViewFinder.requestSurface(viewfinderSurfaceRequest!!)
                initCameraController(surface)
            }
        }

    private fun initCameraController(surface: Surface) {
        with(binding.cameraViewFinder) {
            // Once the flow has completed the camera is not started again, for example when the
            // screen returns from the background after completion.
            if (!viewModel.isCompletedState()) {
                cameraController.initialize(
                    cameraViewFinder = this,
                    previewSurface = surface,
                    recordAudio = avcHostViewModel.audioEnabled,
                    onVideoRecordingSessionStarted = {
                        val windowSizeClass = getWindowSizeClass(activity as Context)
                        viewModel.initialize(
                            viewSize = IxsafenRectF(this.width, this.height),
                            windowSize = windowSizeClass,
                        )
                    },
                    onCameraInUseError = avcHostViewModel::onCameraError,
                )
            }
        }
    }

    private fun observeDetectedFace() {
    }

    private fun observeViewState() {
        compositeDisposable += viewModel.viewState
            .subscribe { state ->
                when (state) {
                    // Losing the face or returning to alignment cancels a pending start. If the
                    // face leaves 500 ms into the 1000 ms start delay, startRecording is never
                    // called.
                    FaceNotPresent,
                    FaceAlignment,
                    -> {
                        delayStartRecordingTimer.cancel()
                        binding.faceAlignmentView.toVisible()
                        binding.headTurnGuidanceView.hide()
                        binding.headTurnCompletedView.toGone()
                    }
                    // Waits one second of steady alignment before asking the view model to start
                    // recording.
                    DelayStartRecording -> delayStartRecordingTimer.start(1000) { viewModel.startRecording() }
                    RecordingStarted -> {
                        // The guidance view is the view that carries the haptic feedback for the
                        // recording start.
                        hapticFeedback.performTap(requireView().requireViewById<HeadTurnGuidanceView>(R.id.headTurnGuidanceView))
                        announcementService.announceStringAsync(
                            R.string.ixsafen_avc_face_capture_recording_started_accessibility,
                            R.string.ixsafen_avc_face_capture_title_accessibility,
                            assertive = true,
                        )
                        // Alignment and debugging overlays are hidden while the head-turn guidance
                        // is shown.
                        binding.faceAlignmentView.toGone()
                        binding.faceRectDebuggingView.toGone()
                        binding.faceYawAngleDebuggingView.toGone()
                        binding.headTurnGuidanceView.show()
                    }
                    // One second passes before finishing, so the last part of the head turn is
                    // still recorded.
                    DelayFinishRecording -> delayTimer.start(DELAY_FINISH_RECORDING_MILLISECONDS) { viewModel.finishRecording() }
                    RecordingFinished -> {
                        binding.headTurnGuidanceView.hide()
                        binding.headTurnCompletedView.toVisible()
                        // The completed view stays visible for two seconds before completeFlow is
                        // called.
                        delayTimer.start(DELAY_FLOW_COMPLETED_MILLISECONDS) { viewModel.completeFlow() }
                        announcementService.announceStringAsync(R.string.ixsafen_avc_face_capture_title_completed, assertive = true)
                    }
                    Completed -> {
                        // Replaces this screen with confirmation and passes the controller's
                        // recorded file path.
                        avcHostViewModel.navigator.replace(AvcConfirmationScreen(cameraController.videoFilePath))
                    }
                    is Error -> handleErrorStates(state)
                }
            }
    }

    private fun shouldObserveAccessibilityFaceAlignmentFeedback() = announcementService.isEnabled()

    private fun announceCameraInUse() {
        announcementService.announceStringAsync(R.string.ixsafen_avc_face_capture_frame_accessibility, assertive = true)
    }

    private fun observeFaceAlignmentFeedback() {
        compositeDisposable += viewModel.faceAlignmentFeedback
            .subscribe(::handleFaceAlignmentFeedback)
    }

    /**
     * Only MoveBack, MoveCloser, FaceNotCentered and FaceNotDetected set a visible label, and
     * FaceAligned hides it. Idle and the MoveDevice directions fall through to the else branch and
     * leave the label as it is.
     */
    private fun handleFaceAlignmentFeedback(feedback: FaceAlignmentFeedback) = when (feedback) {
        FaceAlignmentFeedback.MoveBack -> showFaceAlignmentFeedback(R.string.ixsafen_avc_face_alignment_feedback_move_back)
        FaceAlignmentFeedback.MoveCloser -> showFaceAlignmentFeedback(R.string.ixsafen_avc_face_alignment_feedback_move_closer)
        FaceAlignmentFeedback.FaceNotCentered -> showFaceAlignmentFeedback(R.string.ixsafen_avc_face_alignment_feedback_not_centered)
        FaceAlignmentFeedback.FaceNotDetected -> showFaceAlignmentFeedback(R.string.ixsafen_avc_face_alignment_feedback_no_face_detected)
        FaceAlignmentFeedback.FaceAligned -> hideFaceAlignmentFeedback()
        else -> Unit
    }

    private fun handleFaceAlignmentFeedbackAccessibility(feedback: FaceAlignmentFeedback) {
        // Values without an entry in accessibilityAnnouncementMap produce no announcement.
        accessibilityAnnouncementMap[feedback]?.run {
            announcementService.announceStringAsync(this, assertive = true)
        }
    }

    private fun observeFaceAlignmentFeedbackAccessibility() {
        compositeDisposable += viewModel.faceAlignmentFeedbackAccessibility
            .subscribe(::handleFaceAlignmentFeedbackAccessibility)
    }

    /**
     * Microphone and audio conflicts, a too-short recording and a timeout each show a dialog whose
     * button reports the dismissal back to the view model. A face-alignment timeout leaves for the
     * no-face screen instead.
     */
    private fun handleErrorStates(error: Error) {
        when (error) {
            MicIsNotAvailable -> showAlertDialog(
                titleRes = R.string.ixsafen_avc_face_capture_alert_mic_conflict_title,
                bodyRes = R.string.ixsafen_avc_face_capture_alert_mic_conflict_body,
                positiveButtonTextRes = R.string.ixsafen_avc_face_capture_alert_mic_conflict_button_primary,
                positiveButtonAction = { viewModel.onMicIsNotAvailableAlertDialogDismissed() },
            )
            AudioConflict -> showAlertDialog(
                titleRes = R.string.ixsafen_avc_face_capture_alert_audio_conflict_title,
                bodyRes = R.string.ixsafen_avc_face_capture_alert_audio_conflict_body,
                positiveButtonTextRes = R.string.ixsafen_avc_face_capture_alert_audio_conflict_button_primary,
                positiveButtonAction = { viewModel.onAudioConflictAlertDialogDismissed() },
            )
            FaceAlignmentTimeout -> {
                avcHostViewModel.navigator.replace(AvcNoFaceDetectedScreen)
            }
            RecordingIsTooShort -> {
                // The error haptic targets the completed view, which is the one visible after a
                // recording ends.
                hapticFeedback.performError(requireView().requireViewById<HeadTurnCompletedView>(R.id.headTurnCompletedView))
                showRecordingIsTooShortDialog { viewModel.onRecordingIsTooShortAlertDialogDismissed() }
            }
            RecordingTimeout -> showRecordingTimeoutDialog { viewModel.onRecordingTimeoutAlertDialogDismissed() }
        }
    }

    private fun showAlertDialog(
        @StringRes titleRes: Int,
        @StringRes bodyRes: Int,
        @StringRes positiveButtonTextRes: Int,
        positiveButtonAction: () -> Unit,
    ) {
        // The dialog is closed before the caller's action runs, so that action can trigger a new
        // state or dialog without the old one still open.
        lifecycleAwareDialog.show(
            titleRes = titleRes,
            messageRes = bodyRes,
            positiveButtonTextRes = positiveButtonTextRes,
            positiveButtonAction = { dialog ->
                dialog.dismiss()
                positiveButtonAction()
            },
        )
    }

    private fun showRecordingIsTooShortDialog(positiveButtonAction: () -> Unit) {
        showAlertDialog(
            titleRes = R.string.ixsafen_avc_face_capture_alert_too_fast_title,
            bodyRes = R.string.ixsafen_avc_face_capture_alert_too_fast_body,
            positiveButtonTextRes = R.string.ixsafen_avc_face_capture_alert_too_fast_button_primary,
            positiveButtonAction = positiveButtonAction,
        )
    }

    private fun showRecordingTimeoutDialog(positiveButtonAction: () -> Unit) {
        showAlertDialog(
            titleRes = R.string.ixsafen_avc_face_capture_alert_timeout_title,
            bodyRes = R.string.ixsafen_avc_face_capture_alert_timeout_body,
            positiveButtonTextRes = R.string.ixsafen_avc_face_capture_alert_timeout_button_primary,
            positiveButtonAction = positiveButtonAction,
        )
    }

    private fun showFaceAlignmentFeedback(@StringRes labelRes: Int) {
        // The label fades in first, then its text is set to the resolved string.
        binding.feedbackLabelView.showWithAlphaAnim()
        with(binding.feedbackLabelView) {
            text = context.getString(labelRes)
        }
    }

    private fun hideFaceAlignmentFeedback() {
        binding.feedbackLabelView.hideWithAlphaAnim()
    }

    companion object {
        /**
         * Public, unlike the other delays, so it can be read from outside this class.
         */
        const val DELAY_FINISH_RECORDING_MILLISECONDS = 1000L
        private const val DELAY_FLOW_COMPLETED_MILLISECONDS = 2000L
        private const val DELAY_START_RECORDING_MILLISECONDS = 1000L
        private const val KEY_SHOULD_USE_MLKIT = "should_use_mlkit"

        /**
         * Stores the flag in the arguments bundle, which survives fragment recreation and is read
         * back by the lazy shouldUseMlKit.
         */
        fun createInstance(shouldUseMlKit: Boolean): ActiveVideoCaptureFragment {
            val fragment = ActiveVideoCaptureFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(KEY_SHOULD_USE_MLKIT, shouldUseMlKit)
            }
            return fragment
        }
    }
}
