// Stand-in for androidx.camera:camera-viewfinder, which the registry does not serve.
package androidx.camera.viewfinder

import android.hardware.camera2.CameraCharacteristics
import android.util.Size

class ViewfinderSurfaceRequest private constructor(val resolution: Size, val lensFacing: Int?, val sensorOrientation: Int?) {
    internal var onRelease: (() -> Unit)? = null

    fun markSurfaceSafeToRelease() {
        onRelease?.invoke()
        onRelease = null
    }

    class Builder(private val resolution: Size) {
        internal var lensFacing: Int? = null
        internal var sensorOrientation: Int? = null

        fun setLensFacing(value: Int) = apply { lensFacing = value }

        fun setSensorOrientation(value: Int) = apply { sensorOrientation = value }

        fun build() = ViewfinderSurfaceRequest(resolution, lensFacing, sensorOrientation)
    }
}

fun ViewfinderSurfaceRequest.Builder.populateFromCharacteristics(characteristics: CameraCharacteristics): ViewfinderSurfaceRequest.Builder = apply {
    characteristics.get(CameraCharacteristics.LENS_FACING)?.let { setLensFacing(it) }
    characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)?.let { setSensorOrientation(it) }
}
