/*
 * Declares the capture screen's view model: three streams for the view (screen state, visual
 * alignment feedback and its accessibility counterpart), plus calls for lifecycle, recording and
 * the dismissal of each error dialog.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.model.FaceAlignmentFeedback
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util.WindowSizeClass
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import io.reactivex.rxjava3.core.Observable

interface ActiveVideoCaptureViewModel {
    val viewState: Observable<ViewState>
    val faceAlignmentFeedback: Observable<FaceAlignmentFeedback>
    /**
     * Carries the same kind of feedback as faceAlignmentFeedback, for the accessibility output.
     */
    val faceAlignmentFeedbackAccessibility: Observable<FaceAlignmentFeedback>

    fun trackScreenAnalyticsEvent()
    fun initialize(viewSize: IxsafenRectF, windowSize: WindowSizeClass)
    fun isCompletedState(): Boolean
    fun startRecording()
    fun finishRecording()
    fun completeFlow()
    fun onStop()
    fun onDestroy()
    fun onMicIsNotAvailableAlertDialogDismissed()
    fun onAudioConflictAlertDialogDismissed()
    fun onRecordingIsTooShortAlertDialogDismissed()
    fun onRecordingTimeoutAlertDialogDismissed()

    /**
     * In the implementation, a normal run moves from FaceNotPresent through FaceAlignment,
     * DelayStartRecording, RecordingStarted, DelayFinishRecording and RecordingFinished to
     * Completed.
     */
    sealed class ViewState {
        object FaceNotPresent : ViewState()
        object FaceAlignment : ViewState()
        object DelayStartRecording : ViewState()
        object RecordingStarted : ViewState()
        object DelayFinishRecording : ViewState()
        object RecordingFinished : ViewState()
        object Completed : ViewState()

        // Error states stop alignment handling until the flow is restarted.
        sealed class Error : ViewState() {
            object MicIsNotAvailable : Error()
            object AudioConflict : Error()
            object FaceAlignmentTimeout : Error()
            object RecordingIsTooShort : Error()
            object RecordingTimeout : Error()
        }
    }
}
