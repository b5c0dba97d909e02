/*
 * Builds one row of a files list on a table screen from the generic table row layout. It calls the
 * TableRow helpers in a fixed order: store the data and container, set the click action, bind the
 * title, sub label and stored image, apply the background, then add the row to its section.
 */
package app.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.screens.TableScreen;
import res.LayoutIds;
import res.ResourceIds;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.rows.TableRow;

/** One file of a files list: its name as the title; a tap hands the row to the screen. */
public final class FileTableRow extends TableRow {

    public FileTableRow(MainActivity activity, TableRowData data, TableScreen listener, LinearLayout sectionView, int position) {
        super(activity);
        this.rowData = data;
        View row = LayoutInflater.from(activity).inflate(LayoutIds.tableRow, null);
        this.rowContainer = row;
        // The inflated layout mirrors this row's pressed and selected state.
        row.setDuplicateParentStateEnabled(true);
        addView(row);
        setTag(ResourceIds.rowDataTag, data);
        setRowClickAction(listener, data, this);
        bindTitle(data);
        bindSubLabel(data);
        bindStoredImage(listener, data);
        applyBackground(listener, data, position);
        addRowView(listener, data, position, sectionView);
    }
}
