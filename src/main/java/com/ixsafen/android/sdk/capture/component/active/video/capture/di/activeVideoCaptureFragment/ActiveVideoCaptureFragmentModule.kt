/*
 * Chooses the face detector for active video capture, either from ML Kit or from
 * MotionFaceDetectorFactory.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.activeVideoCaptureFragment

import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.MotionFaceDetectorFactory
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectorAvc
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.MLKitFaceDetectorAvc

internal class ActiveVideoCaptureFragmentModule {
    companion object {
        fun provideFaceDetector(shouldUseMLKit: Boolean, motionFaceDetectorFactory: MotionFaceDetectorFactory): FaceDetectorAvc =
            if (shouldUseMLKit) {
                // Fast mode favours speed over accuracy, and wrapping the ML Kit detector lets
                // both branches return FaceDetectorAvc.
                MLKitFaceDetectorAvc(FaceDetection.getClient(FaceDetectorOptions.Builder().setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST).build()))
            } else {
                // Otherwise MotionFaceDetectorFactory builds the detector.
                motionFaceDetectorFactory.create()
            }
    }
}
