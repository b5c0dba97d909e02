/*
 * Rebuilds rowData from the raw JSON rows, turning each object into a section row with its title
 * and subtitle.
 */
package app.screens;

import com.gardafen.members.sdk.data.rows.SectionTableRowData;

import org.json.JSONObject;

// Builds section rows from the raw JSON rows.
public final class SectionTableScreen extends TableScreen
{
    ///////// Overrides /////////

    @Override
    public void rebuildRowData()
    {
        if(rawRows == null) return;
        rowData.clear();

        for(int i = 0; i < rawRows.length(); i++)
        {
            JSONObject data = rawRows.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so rowData can be shorter than
            // rawRows.
            if(data != null)
            {
                SectionTableRowData sectionRow = new SectionTableRowData(data.optString("section_title"), data.optString("section_subtitle"), data, this);
                rowData.add(sectionRow);
            }
        }
    }
}
