/*
 * Serializable model whose inserted_at JSON field is turned into a Date by DateSerializer. It is
 * the nested data field of AVCScanUploadMediaResponse.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.model

import kotlinx.serialization.Serializable as UsesSerializer
import kotlinx.serialization.SerialName
import serializer.DateSerializer
import java.util.Date

@UsesSerializer
internal class AVCScanUploadDataResponse(
    @SerialName("inserted_at")
    @UsesSerializer(with = DateSerializer::class)
    val insertedAt: Date
)
