/*
 * Defines the face detector contract: frames go in through process, and each one produces either
 * FaceDetected (face box, head yaw and the analysed bitmap's size) or FaceNotDetected on the
 * results stream. close completes that stream.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector

import android.graphics.Bitmap
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import io.reactivex.rxjava3.core.Observable

sealed interface FaceDetectionResult {
    data class FaceDetected(val faceRect: IxsafenRectF, val yawAngle: Float, val imageWidth: Int, val imageHeight: Int) : FaceDetectionResult
    object FaceNotDetected : FaceDetectionResult
}

interface FaceDetectorAvc {
    val results: Observable<FaceDetectionResult>

    fun process(frame: Bitmap)

    fun close()
}
