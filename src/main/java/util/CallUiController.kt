/*
 * Switches an activity in and out of call mode: a window flag keeps the screen awake, and audio
 * switches to voice communication.
 */
package util

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.view.WindowManager

class CallUiController(private val activity: Activity) {
    fun setKeepScreenOn(on: Boolean) {
        if (on) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun setInCallMode(on: Boolean) {
        (activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode =
            if (on) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
        // Turning off restores MODE_NORMAL and the default stream, not whatever was set before.
        activity.volumeControlStream = if (on) AudioManager.STREAM_VOICE_CALL else AudioManager.USE_DEFAULT_STREAM_TYPE
    }
}
