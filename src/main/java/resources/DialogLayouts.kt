package resources

import com.gardafen.members.sdk.R

object DialogLayouts {
    @JvmField val notificationItem = R.layout.notification_item
}
