/*
 * Finds at most one face per frame with the platform android.media.FaceDetector and publishes the
 * result synchronously on the caller's thread. That detector is fed RGB_565 bitmaps of even width,
 * so frames are converted first. The face box is built from the eye midpoint and the eye distance.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector

import android.graphics.Bitmap
import android.graphics.PointF
import android.media.FaceDetector
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

internal class MotionFaceDetector : FaceDetectorAvc {
    private val subject = PublishSubject.create<FaceDetectionResult>()
    override val results: Observable<FaceDetectionResult> = subject

    override fun process(frame: Bitmap) {
        // Converts to RGB_565 when needed and drops the last column when the width is odd, so a
        // 481-pixel-wide frame becomes 480 wide.
        val bitmap = if (frame.config == Bitmap.Config.RGB_565 && frame.width % 2 == 0) frame
        else frame.copy(Bitmap.Config.RGB_565, false).let { if (it.width % 2 == 0) it else Bitmap.createBitmap(it, 0, 0, it.width - 1, it.height) }
        val faces = arrayOfNulls<FaceDetector.Face>(1)
        // A new platform detector is created for every frame, limited to one face.
        val found = FaceDetector(bitmap.width, bitmap.height, 1).findFaces(bitmap, faces)
        val face = faces[0]
        if (found == 0 || face == null) {
            subject.onNext(FaceDetectionResult.FaceNotDetected)
            return
        }
        val mid = PointF().also { face.getMidPoint(it) }
        val half = face.eyesDistance()
        // The box extends one eye distance left, right and above the eye midpoint, and 1.5 eye
        // distances below it. A midpoint of (200,150) with a distance of 40 gives (160,110) to
        // (240,210).
        val rect = IxsafenRectF(mid.x - half, mid.y - half, mid.x + half, mid.y + half * 1.5f)
        // The reported image size is that of the possibly cropped bitmap, not of the input frame.
        subject.onNext(FaceDetectionResult.FaceDetected(rect, face.pose(FaceDetector.Face.EULER_Y), bitmap.width, bitmap.height))
    }

    override fun close() = subject.onComplete()
}
