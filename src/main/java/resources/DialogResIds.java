/*
 * Copies two view ids; closeButton equals res.DialogResIds.closeButton, both reading
 * R.id.closeButton.
 */
package resources;

import com.gardafen.members.sdk.R;

public final class DialogResIds {
    public static final int notificationText = R.id.notificationText;
    public static final int closeButton = R.id.closeButton;
}
