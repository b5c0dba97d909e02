/*
 * Allows the persistent recorder surface only on API 23 (M) or later, and only when the lowercased
 * device model is absent from the bundled list of unsupported models.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.persistentsurface

import android.os.Build
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.util.ApiLevelUtil

open class IsPersistentSurfaceSupportedUseCase(
    private val repository: LocalPersistentRecorderSurfaceRepository,
    private val apiLevelUtil: ApiLevelUtil,
) {
    open operator fun invoke(): Boolean =
        apiLevelUtil.isAtLeast(Build.VERSION_CODES.M) && Build.MODEL.lowercase() !in repository.unsupportedDeviceModels
}
