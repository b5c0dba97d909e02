/*
 * Serializable SDK settings for motion capture video. Every level has defaults, so an absent key
 * or object yields frame rate 30, bitrate 1,500,000 and audio on.
 */
package com.ixsafen.api.client.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SdkConfiguration(
    @SerialName("motion_capture") val motionCapture: MotionCapture = MotionCapture(),
) {
    @Serializable
    data class MotionCapture(
        @SerialName("video_settings") val videoSettings: MotionVideoSettings = MotionVideoSettings(),
    ) {
        @Serializable
        data class MotionVideoSettings(
            @SerialName("framerate") val frameRate: Int = 30,
            @SerialName("bitrate") val bitRate: Int = 1_500_000,
            @SerialName("enable_audio") val enableAudio: Boolean = true,
        )
    }
}
