/*
 * Supplies the face detector backed by the platform android.media.FaceDetector, as a fresh
 * instance on each call, typed as the FaceDetectorAvc interface.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectorAvc
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.MotionFaceDetector

class MotionFaceDetectorFactory {
    fun create(): FaceDetectorAvc = MotionFaceDetector()
}
