/*
 * Sends motion videos to the server by passing each upload to MotionApi and returning its decoded
 * reply unchanged.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote

import com.ixsafen.android.sdk.capture.component.active.video.capture.data.repository.MotionDataSource
import java.io.File

internal class MotionRemoteDataSource(private val motionApi: MotionApi) : MotionDataSource {
    override fun uploadVideo(videoFile: File) = motionApi.uploadVideo(videoFile)
}
