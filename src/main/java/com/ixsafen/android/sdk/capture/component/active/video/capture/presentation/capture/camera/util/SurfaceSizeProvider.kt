/*
 * Derives preview sizes from the camera's recording size, computed lazily once; portrait swaps the
 * landscape width and height, so 1280x720 becomes 720x1280.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.util

import android.util.Size
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.camerawrapper.CameraWrapper

open class SurfaceSizeProvider(private val cameraWrapper: CameraWrapper) {
    data class PreviewSize(val landscape: Size) {
        val portrait: Size get() = Size(landscape.height, landscape.width)
    }

    open val previewSize: PreviewSize by lazy { PreviewSize(cameraWrapper.videoSize()) }
}
