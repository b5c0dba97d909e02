/*
 * Reports the microphone as unavailable while the audio mode shows a phone or VoIP call, and as
 * available in every other mode, including ringtone.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util

import android.content.Context
import android.media.AudioManager

open class MicAvailabilityHelper(private val context: Context) {
    open fun isMicAvailable(): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.mode != AudioManager.MODE_IN_CALL && audioManager.mode != AudioManager.MODE_IN_COMMUNICATION
    }
}
