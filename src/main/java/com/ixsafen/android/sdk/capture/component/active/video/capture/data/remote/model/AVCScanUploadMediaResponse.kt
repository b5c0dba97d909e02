/*
 * Serializable upload response holding a uuid string and a nested data object, each bound to its
 * exact JSON key.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.model

import kotlinx.serialization.Serializable as UsesSerializer
import kotlinx.serialization.SerialName

@UsesSerializer
internal class AVCScanUploadMediaResponse(
    @SerialName("uuid")
    val uuid: String,
    @SerialName("data")
    val dataResponse: AVCScanUploadDataResponse
)
