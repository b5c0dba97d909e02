/*
 * Builds an expandable section row from JSON. The header title doubles as the row's name label,
 * and expanded comes from the "expanded" key. Each entry in the "rows" array becomes a child
 * TableRowData titled from its cell_data title and subtitle, with empty strings when either is
 * missing.
 */
package com.gardafen.members.sdk.data.rows;

import java.util.ArrayList;

import app.screens2.BaseScreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SectionTableRowData extends TableRowData {

    public String headerTitle;
    public ArrayList<TableRowData> rowData;

    public SectionTableRowData(String headerTitle, String subLabel, JSONObject rawData, BaseScreen screen) {
        super(headerTitle, subLabel, rawData, screen);
        this.headerTitle = headerTitle;
        expanded = rawData.optBoolean("expanded", false);
        rowData = new ArrayList<>();
        try {
            // A missing rows array, or an entry without cell_data, throws and stops the loop. Rows
            // added before the failure are kept, and the exception is dropped.
            JSONArray rows = rawData.getJSONArray("rows");
            for(int i=0;i<rows.length();i++) {
                JSONObject tmp = rows.getJSONObject(i);
                JSONObject cellData = tmp.getJSONObject("cell_data");
                String title = cellData.optString("title", "");
                String subtitle = cellData.optString("subtitle", "");
                TableRowData tData = new TableRowData(title, subtitle, tmp, screen);
                tData.doNotAddView = true;
                addRow(tData);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * TableRowData does not override equals, so contains compares by reference. Each freshly built
     * child is therefore always added, and the constructor ignores the return value.
     */
    private boolean addRow(TableRowData data) {
        if(!rowData.contains(data)) {
            rowData.add(data);
            return true;
        } else {
            return false;
        }
    }
}
