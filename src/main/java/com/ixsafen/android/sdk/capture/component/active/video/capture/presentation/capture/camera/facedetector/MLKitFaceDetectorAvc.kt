/*
 * Runs each bitmap through an ML Kit FaceDetector and publishes one result per successful
 * detection to a PublishSubject, so late subscribers miss earlier results. Results arrive after
 * process returns, when the detection task succeeds.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetector
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

internal class MLKitFaceDetectorAvc(private val detector: FaceDetector) : FaceDetectorAvc {
    private val subject = PublishSubject.create<FaceDetectionResult>()
    override val results: Observable<FaceDetectionResult> = subject

    override fun process(frame: Bitmap) {
        // Rotation 0 means the bitmap must already be upright. A failed detection task emits
        // nothing.
        detector.process(InputImage.fromBitmap(frame, 0)).addOnSuccessListener { faces ->
            val face = faces.maxByOrNull { it.boundingBox.width() * it.boundingBox.height() }
            subject.onNext(
                if (face == null) FaceDetectionResult.FaceNotDetected
                else with(face.boundingBox) {
                    FaceDetectionResult.FaceDetected(
                        IxsafenRectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat()),
                        face.headEulerAngleY, frame.width, frame.height,
                    )
                }
            )
        }
    }

    /**
     * The subject is completed after the detector closes, so subscribers see onComplete.
     */
    override fun close() {
        detector.close()
        subject.onComplete()
    }
}
