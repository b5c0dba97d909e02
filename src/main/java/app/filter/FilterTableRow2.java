/*
 * Builds a fixed-height filter row that shows the "filter_super_header" string from its row data,
 * and inserts itself into the screen during construction. The constructor stores its arguments,
 * inflates the layout and binds the header. bindHeader then calls addRowView to place the row,
 * which calls addDivider to place an optional separator below it.
 */
package app.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.LayoutIds;
import app.core.ResourceIds;
import app.screens.ConsultDetailScreen;
import app.screens.TableScreen;
import app.ui.FontStyles;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.data.rows.FilterTableRowData;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.TDTextView;
import com.gardafen.members.sdk.views.rows.TableRow;

public final class FilterTableRow2 extends TableRow
{
    private MainActivity activity;
    private TableScreen adapter;
    private LinearLayout parentLayout;
    private int position;
    private TDTextView headerLabel;

    /**
     * rowData must be assigned before bindHeader, which reads rowData.rawData. inflateView must
     * run before it too, so findViewById can reach the header label.
     */
    public FilterTableRow2(final MainActivity activity, final FilterTableRowData rowData, final TableScreen adapter, final LinearLayout parentLayout, final int position) {
        super(activity);
        this.rowData = rowData;
        this.activity = activity;
        this.adapter = adapter;
        this.parentLayout = parentLayout;
        this.position = position;
        this.inflateView();
        this.bindHeader();
    }

    private void inflateView() {
        final View inflate = ((LayoutInflater)this.activity.getSystemService("layout_inflater")).inflate(LayoutIds.filterRow, null);
        this.rowContainer = inflate;
        // Width fills the parent (-1) and height scales with SdkCore.defaultFontSize: a value of
        // 2.0 gives Math.round(110.0) = 110 pixels.
        this.setLayoutParams(new LinearLayout.LayoutParams(-1, Math.round(55.0f * SdkCore.defaultFontSize)));
        this.addView(inflate);
    }

    protected void addDivider(final TableScreen tableScreen, final TableRowData tableRowData, final LinearLayout linearLayout) {
        if (tableRowData != null && !tableRowData.hideBottomDivider) {
            final View separator = tableScreen.createSeparator(false, tableScreen instanceof ConsultDetailScreen);
            if (linearLayout != null) {
                linearLayout.addView(separator);
            }
            else {
                // With no parent layout, this runs right after the row took the same childCount -
                // 3 slot. The count is now one higher, so the separator lands just below the row:
                // 6 children gives index 3.
                tableScreen.container.addView(separator, tableScreen.container.getChildCount() - 3);
            }
        }
    }

    @Override
    protected void addRowView(final TableScreen tableScreen, final TableRowData tableRowData, final int n, final LinearLayout linearLayout) {
        if (linearLayout != null) {
            linearLayout.addView(this);
        }
        else {
            // Without a parent layout, the row goes before the container's last three children:
            // with 5 children it is inserted at index 2.
            tableScreen.container.addView(this, tableScreen.container.getChildCount() - 3);
        }
        this.addDivider(tableScreen, tableRowData, linearLayout);
    }

    @Override
    public void applyFonts() {
        super.applyFonts();
        // headerLabel is null when the inflated layout has no header view. The light font is set
        // after super.applyFonts, so it is applied last.
        if (this.headerLabel != null) {
            TDFont.setFont(this.headerLabel, FontStyles.lightFont());
        }
    }

    protected void bindHeader() {
        this.headerLabel = (TDTextView)this.findViewById(ResourceIds.filterHeaderLabel);
        if (this.headerLabel != null) {
            this.headerLabel.setText(this.rowData.rawData.optString("filter_super_header"));
            new RelativeLayout.LayoutParams(-1, -1).addRule(12);
        }
        this.addRowView(this.adapter, this.rowData, this.position, this.parentLayout);
    }
}
