/*
 * FaceAlignment is the raw verdict of the alignment check, and FaceAlignmentFeedback is the
 * message for it. The MoveDevice values come only from the accessibility mapper.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.model

enum class FaceAlignmentFeedback {
    Idle, MoveDeviceLeft, MoveDeviceRight, MoveDeviceUp, MoveDeviceDown, MoveBack, MoveCloser,
    FaceNotDetected, FaceAligned, FaceNotCentered
}

enum class FaceAlignment { NoFace, TooFar, TooClose, NotCentered, Aligned }
