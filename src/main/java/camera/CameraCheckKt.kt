/*
 * Reports whether any camera on the device has a near-infrared color filter arrangement, checked
 * only on Android 10 (Q) and later. Camera IDs are scanned in order, and the search stops at the
 * first match.
 */
package camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build

fun isRgbIrCameraAvailable(context: Context): Boolean {
    // The version check runs first and && short-circuits, so cameras are not queried on older
    // releases.
    return isAndroidQOrLater() && scanForRgbIrCamera(context)
}

private fun isAndroidQOrLater(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}

private fun scanForRgbIrCamera(context: Context): Boolean {
    val cameraManager: CameraManager =
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    val cameraId = cameraManager.cameraIdList.firstOrNull { cameraId ->
        val arrangement = getColorFilterArrangement(cameraId, cameraManager)

        isRgbIrArrangement(arrangement)
    }

    return cameraId != null
}

private fun getColorFilterArrangement(cameraId: String, cameraManager: CameraManager): Int? {
    val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
    return cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT)
}


/**
 * A camera that does not report the key yields null and counts as no match.
 */
private fun isRgbIrArrangement(arrangement: Int?): Boolean {
    return arrangement != null &&
            arrangement == CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_NIR
}
