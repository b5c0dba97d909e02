/*
 * Drives a Camera2 capture of the front camera in which one repeating record request feeds three
 * surfaces at once: the on-screen preview, the recorder's input surface and a 640x480 YUV
 * ImageReader. Frames from the reader are throttled to one every 200 ms, converted to bitmaps and
 * handed to the face detector. initialize tears down any earlier session, prepares the recorder,
 * opens the camera and configures the session on its own handler thread, and camera errors are
 * reposted to the UI scheduler. startRecording and stopRecording only forward to the recorder, so
 * the session must already be running. restartSession replays the last initialize call, and
 * release closes everything that initialize created.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import androidx.camera.viewfinder.CameraViewfinder
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.camerawrapper.CameraWrapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectorAvc
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.RecorderWrapper
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.persistentsurface.IsPersistentSurfaceSupportedUseCase
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.preview.CameraViewFinderHelper
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import java.io.File

class IxsafenCameraControllerImpl(
    private val cameraWrapper: CameraWrapper,
    private val recorderWrapper: RecorderWrapper,
    private val isPersistentSurfaceSupportedUseCase: IsPersistentSurfaceSupportedUseCase,
    private val faceDetector: FaceDetectorAvc,
    private val cameraViewFinderHelper: CameraViewFinderHelper,
    private val schedulersProvider: SchedulersProvider,
) : IxsafenCameraController {
    /**
     * Background looper for the camera callbacks and the image listener; initialize creates a new
     * one and release quits it.
     */
    private var thread: HandlerThread? = null
    private var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    private var videoFile: File? = null
    /**
     * Wall-clock time of the last frame sent to the detector. Frames that arrive less than
     * FRAME_INTERVAL_MS after it are dropped. It is only touched on the camera handler thread.
     */
    private var lastFrameAt = 0L
    /**
     * Holds the arguments of the latest initialize so that restartSession can rebuild the session.
     * The replayed call passes a no-op start callback, so onVideoRecordingSessionStarted fires
     * only for a direct initialize call.
     */
    private var restart: (() -> Unit)? = null

    /**
     * Empty until initialize has created a file; after that, the path of the latest file, which
     * stays set even after release.
     */
    override val videoFilePath: String get() = videoFile?.absolutePath.orEmpty()

    override fun findSelfieCamera(onFound: (CameraCharacteristics) -> Unit, onError: (Throwable) -> Unit) {
        // A lookup that throws is treated the same as having no front camera.
        val cameraId = runCatching { cameraWrapper.findFrontCameraId() }.getOrNull()
        if (cameraId == null) onError(IllegalStateException("No front camera")) else onFound(cameraWrapper.characteristics(cameraId))
    }

    override fun initialize(
        cameraViewFinder: CameraViewfinder,
        previewSurface: Surface,
        recordAudio: Boolean,
        onVideoRecordingSessionStarted: () -> Unit,
        onCameraInUseError: (Throwable) -> Unit,
    ) {
        // Releasing first means a repeated call, including one from restartSession, closes the
        // previous device, reader, recorder and thread before opening new ones.
        release()
        restart = { initialize(cameraViewFinder, previewSurface, recordAudio, {}, onCameraInUseError) }
        // Unlike in findSelfieCamera, an exception from this lookup propagates. A missing camera
        // is reported directly on the caller's thread, before any thread is started.
        val cameraId = cameraWrapper.findFrontCameraId() ?: return onCameraInUseError(IllegalStateException("No front camera"))
        // Each call starts a new thread and stores it so that release can quit it.
        val handler = Handler(HandlerThread("avc-camera").also { thread = it; it.start() }.looper)
        // Camera failures arrive on the camera thread; this wrapper reposts them to the UI
        // scheduler before they reach the caller.
        val onError: (Throwable) -> Unit = { e -> schedulersProvider.ui.scheduleDirect { onCameraInUseError(e) } }
        // Falls back to 0 when the key is absent, and toBitmap then skips rotation.
        val sensorOrientation = cameraWrapper.characteristics(cameraId).get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        // Each initialize creates a new timestamp-named MP4 in the cache directory, so a restart
        // records into a fresh file and videoFilePath moves to it.
        val file = File(cameraViewFinder.context.cacheDir, "avc_${System.currentTimeMillis()}.mp4").also { videoFile = it }
        // This must happen before the session is built, because the returned surface is one of the
        // session's targets.
        val recorderSurface = recorderWrapper.prepare(file, cameraWrapper.videoSize(), recordAudio, isPersistentSurfaceSupportedUseCase())
        // Room for two images, so acquireLatestImage can skip to the newest frame.
        val reader = ImageReader.newInstance(ANALYSIS_WIDTH, ANALYSIS_HEIGHT, ImageFormat.YUV_420_888, 2).also { imageReader = it }
        reader.setOnImageAvailableListener({ r ->
            val image = r.acquireLatestImage() ?: return@setOnImageAvailableListener
            // use closes every acquired image, including those skipped by the throttle, so the
            // reader's two slots are freed.
            image.use {
                val now = System.currentTimeMillis()
                // With the first frame at time t and later frames at t+120 and t+210 ms, frames t
                // and t+210 are sent. Because lastFrameAt starts at 0, the very first frame always
                // passes.
                if (now - lastFrameAt >= FRAME_INTERVAL_MS) {
                    lastFrameAt = now
                    // The bitmap conversion runs on the camera handler thread before the frame
                    // reaches the detector.
                    faceDetector.process(cameraViewFinderHelper.toBitmap(it, sensorOrientation))
                }
            }
        }, handler)
        cameraWrapper.openCamera(cameraId, handler, { device ->
            camera = device
            // All three outputs join one session, so preview, recording and analysis share each
            // captured frame.
            val targets = listOf(previewSurface, recorderSurface, reader.surface)
            // Uses the list-based createCaptureSession, which is deprecated on newer API levels.
            @Suppress("DEPRECATION")
            device.createCaptureSession(targets, object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(captureSession: CameraCaptureSession) {
                    session = captureSession
                    // TEMPLATE_RECORD with every target added, so the preview, the recorder and
                    // the reader all receive each frame.
                    val request = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply { targets.forEach(::addTarget) }
                    // On success the start callback is posted to the UI scheduler; an exception,
                    // for example from a session that was already closed, goes to onError.
                    runCatching { captureSession.setRepeatingRequest(request.build(), null, handler) }
                        .onSuccess { schedulersProvider.ui.scheduleDirect(onVideoRecordingSessionStarted) }
                        .onFailure(onError)
                }

                // A configuration failure is reported as an error and leaves session null.
                override fun onConfigureFailed(captureSession: CameraCaptureSession) =
                    onError(IllegalStateException("Camera session configuration failed"))
            }, handler)
        }, onError)
    }

    /**
     * Assumes that initialize has finished and the session is running.
     */
    override fun startRecording() = recorderWrapper.start()

    override fun restartSession() {
        restart?.invoke()
    }

    /**
     * Returns the elapsed milliseconds measured by RecorderWrapper.
     */
    override fun stopRecording(): Long = recorderWrapper.stop()

    /**
     * The capture session is closed before the device, then the reader and recorder whose surfaces
     * it used, and the thread is quit last so that messages already due still run. Every step
     * tolerates null, so release can be called before initialize or twice.
     */
    override fun release() {
        session?.close()
        session = null
        camera?.close()
        camera = null
        imageReader?.close()
        imageReader = null
        recorderWrapper.release()
        thread?.quitSafely()
        thread = null
    }

    private companion object {
        const val ANALYSIS_WIDTH = 640
        const val ANALYSIS_HEIGHT = 480
        /**
         * A gap of 200 ms allows at most about five detection frames per second.
         */
        const val FRAME_INTERVAL_MS = 200L
    }
}
