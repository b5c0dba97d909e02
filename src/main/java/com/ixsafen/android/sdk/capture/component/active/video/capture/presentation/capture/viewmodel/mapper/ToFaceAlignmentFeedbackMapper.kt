/*
 * Maps each alignment verdict to exactly one feedback value. The when is exhaustive over the enum,
 * so adding a verdict forces a new branch here.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.model.FaceAlignment
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.model.FaceAlignmentFeedback

open class ToFaceAlignmentFeedbackMapper {
    open fun map(alignment: FaceAlignment): FaceAlignmentFeedback = when (alignment) {
        FaceAlignment.NoFace -> FaceAlignmentFeedback.FaceNotDetected
        FaceAlignment.TooFar -> FaceAlignmentFeedback.MoveCloser
        FaceAlignment.TooClose -> FaceAlignmentFeedback.MoveBack
        // This is generic here. The accessibility mapper replaces it with a direction when it has
        // the face rect.
        FaceAlignment.NotCentered -> FaceAlignmentFeedback.FaceNotCentered
        FaceAlignment.Aligned -> FaceAlignmentFeedback.FaceAligned
    }
}
