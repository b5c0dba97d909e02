/*
 * Copies eight drawable ids from R.drawable into static int fields; errorIcon reads the same R
 * field as res.DrawableIds.errorIcon, so both always hold one value.
 */
package resources;

import com.gardafen.members.sdk.R;

public final class DrawableIds {
    public static final int textbox_background = R.drawable.textbox_background;
    public static final int ic_warning = R.drawable.ic_warning;
    public static final int list_item_border = R.drawable.list_item_border;
    public static final int td_gardafen_logo = R.drawable.td_gardafen_logo;
    public static final int spinnerBackground = R.drawable.spinnerBackground;
    public static final int errorIcon = R.drawable.errorIcon;
    public static final int iconCaret = R.drawable.iconCaret;
    public static final int iconHeart = R.drawable.iconHeart;
}
