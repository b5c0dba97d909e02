/*
 * Wraps CameraManager for front-camera work: finding its id, reading characteristics, choosing a
 * recording size, and opening the device with callbacks that turn camera errors into Throwables.
 * The methods are open so they can be overridden.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.camerawrapper

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.os.Handler
import android.util.Size

open class CameraWrapper(context: Context) {
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    /**
     * Returns the first id whose lens faces front, or null if none does; characteristics are
     * queried for each id in list order.
     */
    open fun findFrontCameraId(): String? = cameraManager.cameraIdList.firstOrNull {
        characteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT
    }

    open fun characteristics(cameraId: String): CameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)

    /**
     * Picks the largest MediaRecorder output size that fits within 1280x720 on both sides. From
     * 1920x1080, 1280x720 and 640x480 it returns 1280x720. With no front camera, no configuration
     * map or no fitting size, it returns 1280x720 itself.
     */
    open fun videoSize(): Size {
        val sizes = findFrontCameraId()?.let {
            characteristics(it).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(MediaRecorder::class.java)
        }.orEmpty()
        return sizes.filter { it.width <= MAX_SIZE.width && it.height <= MAX_SIZE.height }
            .maxByOrNull { it.width * it.height } ?: MAX_SIZE
    }

    /**
     * The lint check is silenced, so the CAMERA permission must already be granted before this is
     * called.
     */
    @SuppressLint("MissingPermission")
    open fun openCamera(cameraId: String, handler: Handler, onOpened: (CameraDevice) -> Unit, onError: (Throwable) -> Unit) {
        cameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) = onOpened(camera)
            // A disconnection only closes the device; the caller is not notified.
            override fun onDisconnected(camera: CameraDevice) = camera.close()
            override fun onError(camera: CameraDevice, error: Int) {
                camera.close()
                // The number is the CameraDevice.StateCallback error code.
                onError(IllegalStateException("Camera error $error"))
            }
        }, handler)
    }

    private companion object {
        val MAX_SIZE = Size(1280, 720)
    }
}
