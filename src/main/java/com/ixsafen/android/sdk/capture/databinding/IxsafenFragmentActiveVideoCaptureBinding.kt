/*
 * View binding for the capture screen. bind looks up each child by id once and fails at once if
 * any is missing, so later code can use the fields without null checks. The root must be a
 * FrameLayout.
 */
package com.ixsafen.android.sdk.capture.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.camera.viewfinder.CameraViewfinder
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.headturn.HeadTurnCompletedView
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.headturn.HeadTurnGuidanceView

/**
 * The constructor is private, so bind is the only way to build one.
 */
class IxsafenFragmentActiveVideoCaptureBinding private constructor(
    val root: FrameLayout,
    val avcCaptureToolbar: Toolbar,
    val cameraViewFinder: CameraViewfinder,
    val faceAlignmentView: View,
    val faceRectDebuggingView: View,
    val faceYawAngleDebuggingView: View,
    val headTurnGuidanceView: HeadTurnGuidanceView,
    val headTurnCompletedView: HeadTurnCompletedView,
    val feedbackLabelView: TextView,
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = IxsafenFragmentActiveVideoCaptureBinding(
            view as FrameLayout,
            view.requireViewById(R.id.avcCaptureToolbar),
            view.requireViewById(R.id.cameraViewFinder),
            view.requireViewById(R.id.faceAlignmentView),
            view.requireViewById(R.id.faceRectDebuggingView),
            view.requireViewById(R.id.faceYawAngleDebuggingView),
            view.requireViewById(R.id.headTurnGuidanceView),
            view.requireViewById(R.id.headTurnCompletedView),
            view.requireViewById(R.id.feedbackLabelView),
        )
    }
}
