package app.screens;

import com.gardafen.members.sdk.data.rows.TableRowData;

import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.SdkUtils;

/**
 * Lists invoices, titled by each invoice's first item.
 */
public final class InvoiceListScreen extends TableScreen {
    @Override
    public JSONArray getScreenRows() {
        // A missing or non-object screen_data gives null rows.
        JSONArray content = null;
        if (currentScreen.data.containsKey("screen_data")) {
            Object source = currentScreen.data.get("screen_data");
            if (source instanceof JSONObject) {
                content = ((JSONObject)source).optJSONArray("invoices");
            }
        }
        return content;
    }

    @Override
    public void rebuildRowData() {
        if (rawRows == null) {
            return;
        }

        rowData.clear();
        for (int i = 0; i < rawRows.length(); ++i) {
            JSONObject invoice = rawRows.optJSONObject(i);
            if (invoice == null) {
                continue;
            }
            JSONArray items = invoice.optJSONArray("invoice_items");
            // Invoices without a first item get no row, so row positions can differ from raw
            // indexes.
            if (items == null || items.length() == 0) {
                continue;
            }
            JSONObject firstItem = items.optJSONObject(0);
            if (firstItem == null) {
                continue;
            }

            String title = firstItem.optString("description");
            String createdAt = firstItem.optString("created_at");
            String timeZoneId = getTimeZone();
            if (timeZoneId == null) {
                // Without a screen time zone, the device default zone formats the date.
                timeZoneId = new GregorianCalendar().getTimeZone().getID();
            }
            String subtitle = SdkUtils.formatDateTime(timeZoneId, createdAt);
            TableRowData data = new TableRowData(title, subtitle, invoice, this);
            rowData.add(data);
        }
     }

    @Override
    public void reloadOnShow() {
        super.reloadOnShow();
        resetRowStates();
    }
}
