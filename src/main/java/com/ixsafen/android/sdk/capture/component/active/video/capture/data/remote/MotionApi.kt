/*
 * Uploads a motion video as video/mp4 to the motion_captures path and decodes the JSON reply into
 * AVCScanUploadMediaResponse.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote

import com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.model.AVCScanUploadMediaResponse
import com.ixsafen.api.client.IxsafenFetcher
import java.io.File
import kotlinx.serialization.json.Json

/**
 * Unknown reply fields are ignored, but malformed JSON or a missing required field makes decoding
 * throw.
 */
internal class MotionApi(private val fetcher: IxsafenFetcher, private val json: Json = Json { ignoreUnknownKeys = true }) {
    fun uploadVideo(videoFile: File): AVCScanUploadMediaResponse =
        json.decodeFromString(AVCScanUploadMediaResponse.serializer(), fetcher.upload(UPLOAD_PATH, videoFile, VIDEO_MEDIA_TYPE))

    private companion object {
        const val UPLOAD_PATH = "motion_captures"
        const val VIDEO_MEDIA_TYPE = "video/mp4"
    }
}
