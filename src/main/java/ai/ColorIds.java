package ai;

import com.gardafen.members.sdk.R;

public final class ColorIds {
    public static final int DIVIDER_COLOR = R.color.DIVIDER_COLOR;
    public static final int dividerColor = R.color.dividerColor;
    public static final int excuseNote = R.color.excuseNote;
    public static final int highlightColor = R.color.highlightColor;
    public static final int pageIndicatorBaseColor = R.color.pageIndicatorBaseColor;
    public static final int pageIndicatorDotColor = R.color.pageIndicatorDotColor;
}
