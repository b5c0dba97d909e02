package resources;

import com.gardafen.members.sdk.R;

public final class DrawableIds {
    public static final int errorIcon = R.drawable.errorIcon;
    public static final int textbox_background = R.drawable.textbox_background;
}
