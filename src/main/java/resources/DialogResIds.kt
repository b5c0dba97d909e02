package resources

import com.gardafen.members.sdk.R

object DialogResIds {
    @JvmField val notificationText = R.id.notificationText
    @JvmField val closeButton = R.id.closeButton
}
