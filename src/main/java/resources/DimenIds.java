/*
 * Copies dimension resource ids from R.dimen into public static int fields. Each holds an id, not
 * a size: Resources.getDimensionPixelSize, or DimensionUtils.getPixelSize which calls it, turns
 * one into pixels for the current screen.
 */
package resources;

import com.gardafen.members.sdk.R;

/**
 * Holds only static fields; nothing here reads a size, so no Context is needed to use it.
 */
public final class DimenIds {
    public static final int actionIconMargin = R.dimen.actionIconMargin;
    public static final int actionIconSize = R.dimen.actionIconSize;
    public static final int actionPadding = R.dimen.actionPadding;
    public static final int bottomDividerMargin = R.dimen.bottomDividerMargin;
    public static final int bottomMargin = R.dimen.bottomMargin;
    /**
     * Names keep each resource's own spelling, snake_case or camelCase, so the field and the dimen
     * share one name.
     */
    public static final int content_field_horizontal_offset = R.dimen.content_field_horizontal_offset;
    public static final int dividerHeight = R.dimen.dividerHeight;
    public static final int fieldBottomMargin = R.dimen.fieldBottomMargin;
    public static final int fieldHeight = R.dimen.fieldHeight;
    /**
     * form_field_default_bottom_margin and fieldBottomMargin are separate dimen resources with ids
     * of their own.
     */
    public static final int form_field_default_bottom_margin = R.dimen.form_field_default_bottom_margin;
    public static final int indicatorTopMargin = R.dimen.indicatorTopMargin;
    public static final int itemDividerMargin = R.dimen.itemDividerMargin;
    public static final int labelVerticalMargin = R.dimen.labelVerticalMargin;
    public static final int message_row_left_margin = R.dimen.message_row_left_margin;
    public static final int optionTopMargin = R.dimen.optionTopMargin;
    public static final int referenceSize = R.dimen.referenceSize;
    public static final int resultsHorizontalMargin = R.dimen.resultsHorizontalMargin;
    public static final int resultsTopOffset = R.dimen.resultsTopOffset;
    public static final int searchTopPadding = R.dimen.searchTopPadding;
    public static final int sideMargin = R.dimen.sideMargin;
    public static final int spinnerSize = R.dimen.spinnerSize;
    public static final int titleBottomMargin = R.dimen.titleBottomMargin;
    public static final int fieldPadding = R.dimen.fieldPadding;
}
