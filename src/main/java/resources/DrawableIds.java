package resources;

import com.gardafen.members.sdk.R;

public final class DrawableIds {
    public static final int errorIcon = R.drawable.errorIcon;
    public static final int iconCaret = R.drawable.iconCaret;
    public static final int iconHeart = R.drawable.iconHeart;
}
