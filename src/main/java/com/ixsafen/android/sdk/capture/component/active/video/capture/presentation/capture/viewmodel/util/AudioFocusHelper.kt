/*
 * Requests transient audio focus through the older stream-based AudioManager calls and reports
 * loss to a callback. The registered listener is kept so that abandonFocus releases that same
 * listener.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util

import android.content.Context
import android.media.AudioManager

open class AudioFocusHelper(private val context: Context) {
    /**
     * This is a getter, so the system service is looked up again on every access.
     */
    private val audioManager get() = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var listener: AudioManager.OnAudioFocusChangeListener? = null

    @Suppress("DEPRECATION")
    open fun requestFocus(onFocusLost: () -> Unit): Boolean {
        // Only permanent or transient loss triggers the callback. Can-duck losses and gains are
        // ignored.
        val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
            if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) onFocusLost()
        }
        // A second request replaces the stored listener, so abandonFocus releases only the latest
        // one.
        listener = focusListener
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) ==
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    @Suppress("DEPRECATION")
    open fun abandonFocus() {
        listener?.let { audioManager.abandonAudioFocus(it) }
        listener = null
    }
}
