/*
 * Classifies a face detection result against the on-screen oval. toView first scales the face rect
 * from image to view coordinates and mirrors it horizontally. map then checks the face width
 * relative to the oval width, and only after that checks how close the two centres are. A result
 * with no face short-circuits to NoFace.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectionResult
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.model.FaceAlignment
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import kotlin.math.abs

open class ToFaceAlignmentMapper {
    open fun map(result: FaceDetectionResult, ovalRect: IxsafenRectF, viewSize: IxsafenRectF): FaceAlignment {
        if (result !is FaceDetectionResult.FaceDetected) return FaceAlignment.NoFace
        val face = toView(result, viewSize)
        val widthRatio = face.width / ovalRect.width
        // Size checks run before centring, so a too-small face reports TooFar even when it is also
        // off-centre. For example, with an oval 400 wide, a face 180 wide gives 0.45 and TooFar. A
        // face 300 wide gives 0.75, and it is then Aligned only if its centre is within 80 of the
        // oval centre horizontally and within 0.2 of the oval height vertically.
        return when {
            widthRatio < MIN_WIDTH_RATIO -> FaceAlignment.TooFar
            widthRatio > MAX_WIDTH_RATIO -> FaceAlignment.TooClose
            abs(face.centerX - ovalRect.centerX) > ovalRect.width * CENTER_TOLERANCE ||
                abs(face.centerY - ovalRect.centerY) > ovalRect.height * CENTER_TOLERANCE -> FaceAlignment.NotCentered
            else -> FaceAlignment.Aligned
        }
    }

    fun toView(face: FaceDetectionResult.FaceDetected, viewSize: IxsafenRectF): IxsafenRectF {
        val sx = viewSize.width / face.imageWidth
        val sy = viewSize.height / face.imageHeight
        return with(face.faceRect) {
            // The x edges swap while mirroring. For example, with view width 1000 and image width
            // 500, sx is 2, and a face right edge of 300 becomes a left edge of 1000 - 600 = 400.
            IxsafenRectF(viewSize.width - right * sx, top * sy, viewSize.width - left * sx, bottom * sy)
        }
    }

    private companion object {
        const val MIN_WIDTH_RATIO = 0.5f
        const val MAX_WIDTH_RATIO = 1.0f
        const val CENTER_TOLERANCE = 0.2f
    }
}
