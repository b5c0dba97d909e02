/*
 * Sets out the camera side of active video capture: find the front camera, open a session that
 * feeds preview and recording, start and stop recording, rebuild the session and release
 * everything.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera

import android.hardware.camera2.CameraCharacteristics
import android.view.Surface
import androidx.camera.viewfinder.CameraViewfinder

interface IxsafenCameraController {
    /**
     * Path of the file the latest recording is written to.
     */
    val videoFilePath: String

    fun findSelfieCamera(onFound: (CameraCharacteristics) -> Unit, onError: (Throwable) -> Unit)

    fun initialize(
        cameraViewFinder: CameraViewfinder,
        previewSurface: Surface,
        recordAudio: Boolean,
        onVideoRecordingSessionStarted: () -> Unit,
        onCameraInUseError: (Throwable) -> Unit,
    )

    fun startRecording()

    fun restartSession()

    fun stopRecording(): Long

    fun release()
}
