/*
 * Unlike res.DialogLayouts, holds a single layout id copied from R.layout.
 */
package resources;

import com.gardafen.members.sdk.R;

public final class DialogLayouts {
    public static final int notificationItem = R.layout.notification_item;
}
