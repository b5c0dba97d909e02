/*
 * Upload point for motion videos: takes the recorded file and returns the upload response.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.data.repository

import com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.model.AVCScanUploadMediaResponse
import java.io.File

internal interface MotionDataSource {
    fun uploadVideo(videoFile: File): AVCScanUploadMediaResponse
}
