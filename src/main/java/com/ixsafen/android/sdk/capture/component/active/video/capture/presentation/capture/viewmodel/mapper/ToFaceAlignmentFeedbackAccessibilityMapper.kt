/*
 * Turns an alignment verdict into user feedback. For an off-centre face it picks a device move
 * direction from the offset between the face centre and the oval centre, so the message is more
 * specific than the generic one.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.model.FaceAlignment
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.model.FaceAlignmentFeedback
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import kotlin.math.abs

open class ToFaceAlignmentFeedbackAccessibilityMapper {
    open fun map(alignment: FaceAlignment, faceRect: IxsafenRectF?, ovalRect: IxsafenRectF): FaceAlignmentFeedback {
        // Any other verdict, or a missing face rect, falls back to the plain one-to-one mapper.
        if (alignment != FaceAlignment.NotCentered || faceRect == null) {
            return ToFaceAlignmentFeedbackMapper().map(alignment)
        }
        val dx = faceRect.centerX - ovalRect.centerX
        val dy = faceRect.centerY - ovalRect.centerY
        // The larger axis wins, and ties go horizontal. For example, dx 40 and dy -10 give
        // MoveDeviceRight.
        return if (abs(dx) >= abs(dy)) {
            if (dx > 0) FaceAlignmentFeedback.MoveDeviceRight else FaceAlignmentFeedback.MoveDeviceLeft
        } else {
            if (dy > 0) FaceAlignmentFeedback.MoveDeviceDown else FaceAlignmentFeedback.MoveDeviceUp
        }
    }
}
