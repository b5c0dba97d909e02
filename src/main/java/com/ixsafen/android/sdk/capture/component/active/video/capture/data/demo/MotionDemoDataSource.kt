/*
 * Answers a motion video upload locally, with no network call.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.data.demo

import com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.model.AVCScanUploadDataResponse
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.model.AVCScanUploadMediaResponse
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.repository.MotionDataSource
import java.io.File
import java.util.Date
import java.util.UUID

internal class MotionDemoDataSource : MotionDataSource {
    /**
     * The id is a name-based UUID of the file's absolute path, so the same path always yields the
     * same id; the date is the current time.
     */
    override fun uploadVideo(videoFile: File) =
        AVCScanUploadMediaResponse(UUID.nameUUIDFromBytes(videoFile.absolutePath.toByteArray()).toString(), AVCScanUploadDataResponse(Date()))
}
