/*
 * Java constants that copy dimension resource ids from the SDK's R class, mostly under the same
 * names. They are plain ids, so each value still has to be resolved through Resources before it
 * can be used as a size in pixels.
 */
package app.res;

import com.gardafen.members.sdk.R;

public final class DimenIds {
    public static final int fieldHorizontalPadding = R.dimen.fieldHorizontalPadding;
    public static final int imageLeftMargin = R.dimen.imageLeftMargin;
    public static final int imageTopMargin = R.dimen.imageTopMargin;
    public static final int tooltip_width = R.dimen.tooltip_width;
    public static final int menuAreaWidth = R.dimen.menuAreaWidth;
    public static final int menuAreaMinimum = R.dimen.menuAreaMinimum;
    public static final int menuWidth = R.dimen.menuWidth;
    public static final int row_horizontal_margin = R.dimen.row_horizontal_margin;
    public static final int screenMargin = R.dimen.screenMargin;
    public static final int titleHorizontalMargin = R.dimen.titleHorizontalMargin;
    public static final int separator_height = R.dimen.separator_height;
}
