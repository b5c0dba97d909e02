package app.core;

import com.gardafen.members.sdk.R;

public final class DimenIds {
    public static final int availableNowTextSize = R.dimen.availableNowTextSize;
    public static final int avatarInitialsTextSize = R.dimen.avatarInitialsTextSize;
    public static final int buttonPadding = R.dimen.buttonPadding;
    public static final int dividerHeight = R.dimen.dividerHeight;
    public static final int fieldOptionDividerMargin = R.dimen.fieldOptionDividerMargin;
    public static final int fieldOptionMargin = R.dimen.fieldOptionMargin;
    public static final int panelBorderWidth = R.dimen.panelBorderWidth;
    public static final int panelCornerRadius = R.dimen.panelCornerRadius;
    public static final int panelHorizontalMargin = R.dimen.panelHorizontalMargin;
    public static final int panelTopMargin = R.dimen.panelTopMargin;
    public static final int placeholderHeight = R.dimen.placeholderHeight;
    public static final int separatorHeight = R.dimen.separatorHeight;
    public static final int sideMargin = R.dimen.sideMargin;
    public static final int spinnerSize = R.dimen.spinnerSize;
    public static final int titleTextSize = R.dimen.titleTextSize;
}
