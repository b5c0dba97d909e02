package app.filter;

import res.LayoutIds;
import res.ResourceIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.screens.TableScreen;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.rows.TableRow;

import app.gl.LightnessUtils;

public final class SimpleTableRow extends TableRow {

    /**
     * Whether this row is highlighted.
     */
    public boolean highlighted;

    /**
     * The activity that hosts this row.
     */
    private MainActivity activity;

    /**
     * Screen this row belongs to.
     */
    private TableScreen listener;

    /**
     * Layout that holds the row.
     */
    private LinearLayout layout;

    /**
     * Position of this row within its table.
     */
    private int index;

    /**
     * Builds a generic table row.
     * activity: the MainActivity that hosts the row
     * tableListener: the TableScreen the row belongs to
     * layoutView: the LinearLayout that the row is visually contained in
     */
    public SimpleTableRow(MainActivity activity, TableRowData rowData, TableScreen tableListener, LinearLayout layoutView, int rowIndex, boolean rowHighlighted) {
        super(activity);

        // Store the row data in the inherited field
        this.rowData = rowData;
        this.activity = activity;
        this.listener = tableListener;
        this.layout = layoutView;
        this.index = rowIndex;
        this.highlighted = rowHighlighted;

        inflateContent();
        // Tags the row view with its data so code that holds only the view can get back to the row
        // data.
        setTag(ResourceIds.rowDataTag, this.rowData);
        bindRows();
    }

    private void inflateContent() {
        LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(LayoutIds.tableRow, null);
        // rowContainer points at the inflated view rather than at this row, so the inherited bind
        // methods fill in the inflated layout.
        rowContainer = rowView;
        // Lets the inflated content take over this row's drawable state.
        rowView.setDuplicateParentStateEnabled(true);
        this.addView(rowView);
    }

    /**
     * Binds, styles, and populates data for the views contained in this row.
     */
    protected void bindRows() {
        // Bindings use the rowData field set in the constructor, so it must be assigned before
        // bindRows runs.
        setRowClickAction(listener, rowData, this);

        applyBrandColor(rowData);
        bindAttachmentImage(listener, rowData);
        bindRightLabel(rowData);
        applyLinks(listener, rowData);

        bindTitle(rowData);
        bindSubLabel(rowData);
        bindBodyText(rowData, listener);

        applyBackground(listener, rowData, index);
        bindStoredImage(listener, rowData);
        applyEllipsize(rowData);
        addRowView(listener,rowData, index, layout);
    }

    @Override
    protected int resolveColor(int color) {
        // Darkens colors to 80 percent of their lightness for this row type.
        return LightnessUtils.adjustLightness(color, 0.8f);
    }

    /**
     * While the voice assistant is on, announces the row's label instead of sending the event.
     */
    @Override
    public void sendAccessibilityEvent(int eventType) {
        // An announcement replaces every event type passed in, not only focus events.
        if (SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled) {

            // The cell is a clickable action
            if (this.rowData.cellAction != null) {
                // The hint is plain English and not localized.
                this.announceForAccessibility(this.rowData.nameLabel + ". Double tap to activate.");
            }

            // The cell is not a clickable action
            else {
                this.announceForAccessibility(this.rowData.nameLabel);
            }
        } else {
            super.sendAccessibilityEvent(eventType);
        }
    }
}
