package app.core;

import com.gardafen.members.sdk.R;

public final class DrawableIds {
    public static final int focusHighlightBackground = R.drawable.focusHighlightBackground;
    public static final int newMessageIndicator = R.drawable.newMessageIndicator;
    public static final int sendIcon = R.drawable.sendIcon;
    public static final int attachmentIcon = R.drawable.attachmentIcon;
}
