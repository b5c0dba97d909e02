/*
 * Configures a MediaRecorder that takes video from a surface and writes H.264 in MP4, with AAC
 * microphone audio only when both the caller and the SDK video settings allow it. prepare must
 * come first: it returns the surface the camera session draws into, and start and stop then act on
 * that recorder until release frees it.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder

import android.content.Context
import android.media.MediaCodec
import android.media.MediaRecorder
import android.util.Size
import android.view.Surface
import com.ixsafen.api.client.data.SdkConfiguration
import java.io.File

open class RecorderWrapper(
    private val context: Context,
    private val videoSettings: SdkConfiguration.MotionCapture.MotionVideoSettings,
) {
    private var recorder: MediaRecorder? = null
    private var startedAt = 0L

    @Suppress("DEPRECATION")
    open fun prepare(outputFile: File, size: Size, recordAudio: Boolean, usePersistentSurface: Boolean): Surface {
        release()
        // When requested, a MediaCodec persistent input surface is created and attached with
        // setInputSurface instead of using the recorder's own surface.
        val persistentSurface = if (usePersistentSurface) MediaCodec.createPersistentInputSurface() else null
        // MediaRecorder setters must follow its state order: sources, output format, file and
        // video options, encoders, then prepare; calling them out of this order throws.
        val mediaRecorder = MediaRecorder().apply {
            if (recordAudio && videoSettings.enableAudio) setAudioSource(MediaRecorder.AudioSource.MIC)
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(outputFile.absolutePath)
            setVideoEncodingBitRate(videoSettings.bitRate)
            setVideoFrameRate(videoSettings.frameRate)
            setVideoSize(size.width, size.height)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            if (recordAudio && videoSettings.enableAudio) setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // A fixed 270-degree orientation hint is written into the file, so the front camera's
            // footage plays upright.
            setOrientationHint(FRONT_CAMERA_ORIENTATION)
            persistentSurface?.let { setInputSurface(it) }
            prepare()
        }
        recorder = mediaRecorder
        // The camera session must target this surface: the persistent one when it is used,
        // otherwise the recorder's own surface.
        return persistentSurface ?: mediaRecorder.surface
    }

    open fun start() {
        recorder?.start()
        // startedAt is set even when no recorder has been prepared.
        startedAt = System.currentTimeMillis()
    }

    open fun stop(): Long {
        // A failed stop is swallowed and the elapsed time is still returned: started at 1000 and
        // stopped at 3500 gives 2500 ms.
        runCatching { recorder?.stop() }
        return System.currentTimeMillis() - startedAt
    }

    open fun release() {
        recorder?.release()
        recorder = null
    }

    private companion object {
        const val FRONT_CAMERA_ORIENTATION = 270
    }
}
