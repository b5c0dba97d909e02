/*
 * Holds a table row for a filter list. It adds a filter row view, a header title and the selected
 * filter values to TableRowData. A String sub label selects the CharSequence base constructor.
 */
package com.gardafen.members.sdk.data.rows;

import app.filter.FilterTableRow;
import app.screens2.BaseScreen;

import java.util.ArrayList;

import org.json.JSONObject;

public final class FilterTableRowData extends TableRowData {

    public FilterTableRow filterRowView;

    public String headerTitle;

    public ArrayList<String> selectedFilter;

    public FilterTableRowData(String nameLabel, String subLabel, JSONObject rawData, BaseScreen screen) {
        super(nameLabel, subLabel, rawData, screen);
    }
}
