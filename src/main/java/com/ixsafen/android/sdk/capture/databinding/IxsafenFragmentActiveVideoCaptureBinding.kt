package com.ixsafen.android.sdk.capture.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.camera.viewfinder.CameraViewfinder
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.headturn.HeadTurnCompletedView
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.headturn.HeadTurnGuidanceView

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
            view.findViewById(R.id.avcCaptureToolbar),
            view.findViewById(R.id.cameraViewFinder),
            view.findViewById(R.id.faceAlignmentView),
            view.findViewById(R.id.faceRectDebuggingView),
            view.findViewById(R.id.faceYawAngleDebuggingView),
            view.findViewById(R.id.headTurnGuidanceView),
            view.findViewById(R.id.headTurnCompletedView),
            view.findViewById(R.id.feedbackLabelView),
        )
    }
}
