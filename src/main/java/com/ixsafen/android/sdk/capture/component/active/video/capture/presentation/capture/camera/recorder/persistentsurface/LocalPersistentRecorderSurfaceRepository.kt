/*
 * Parses a raw JSON array resource of device model names once, on first access, and keeps them
 * lowercased in a set so that lookups ignore case.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.persistentsurface

import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.utils.RawResourceReader
import org.json.JSONArray

open class LocalPersistentRecorderSurfaceRepository(private val rawResourceReader: RawResourceReader) {
    open val unsupportedDeviceModels: Set<String> by lazy {
        val array = JSONArray(rawResourceReader.read(R.raw.ixsafen_persistent_surface_unsupported_devices))
        (0 until array.length()).map { array.getString(it).lowercase() }.toSet()
    }
}
