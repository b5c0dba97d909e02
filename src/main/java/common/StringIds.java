/*
 * Exposes the notification title string resource id as a Java constant.
 */
package common;

import com.gardafen.members.sdk.R;

public final class StringIds {
    public static final int notificationTitle = R.string.notificationTitle;
}
