package app.res;

import com.gardafen.members.sdk.R;

public final class DimenIds {
    public static final int fieldHorizontalPadding = R.dimen.fieldHorizontalPadding;
    public static final int imageLeftMargin = R.dimen.imageLeftMargin;
    public static final int imageTopMargin = R.dimen.imageTopMargin;
    public static final int row_horizontal_margin = R.dimen.row_horizontal_margin;
    public static final int screenMargin = R.dimen.screenMargin;
    public static final int separator_height = R.dimen.separator_height;
}
