/*
 * Exposes ten drawable ids as static fields; the field names drop the resources' vct_ prefix, with
 * cameraSwap being vct_camera_swap, and some add a suffix, as screenSharingIcon does for
 * vct_screen_sharing.
 */
package uk

import com.gardafen.members.sdk.R

object Drawables {
    @JvmField val cameraSwap = R.drawable.vct_camera_swap
    @JvmField val cameraOn = R.drawable.vct_camera_on
    @JvmField val cameraOff = R.drawable.vct_camera_off
    @JvmField val hangup = R.drawable.vct_hangup
    @JvmField val menu = R.drawable.vct_menu
    @JvmField val micOn = R.drawable.vct_mic_on
    @JvmField val micOff = R.drawable.vct_mic_off
    @JvmField val screenSharingIcon = R.drawable.vct_screen_sharing
    @JvmField val noAudioIcon = R.drawable.vct_no_audio
    @JvmField val speakingIcon = R.drawable.vct_speaking
}
