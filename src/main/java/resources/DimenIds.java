package resources;

import com.gardafen.members.sdk.R;

public final class DimenIds {
    public static final int bottomMargin = R.dimen.bottomMargin;
    public static final int indicatorTopMargin = R.dimen.indicatorTopMargin;
    public static final int labelVerticalMargin = R.dimen.labelVerticalMargin;
    public static final int message_row_left_margin = R.dimen.message_row_left_margin;
    public static final int optionTopMargin = R.dimen.optionTopMargin;
    public static final int referenceSize = R.dimen.referenceSize;
    public static final int resultsHorizontalMargin = R.dimen.resultsHorizontalMargin;
    public static final int resultsTopOffset = R.dimen.resultsTopOffset;
    public static final int searchTopPadding = R.dimen.searchTopPadding;
    public static final int sideMargin = R.dimen.sideMargin;
    public static final int spinnerSize = R.dimen.spinnerSize;
}
