/*
 * Shows the authorized consenters from this screen's screen_data as table rows, each titled with
 * the consenter's first and last name and subtitled with the home phone. getScreenRows supplies
 * the raw JSON array, and rebuildRowData turns each object into a TableRowData after writing a
 * spoken accessibility label into it. The add button's click pushes a NewConsenterScreen that uses
 * the AccountAuthorizedConsenterNew screen definition looked up from the lifecycle.
 */
package app.screens;

import app.fields.StringFormats;
import app.ui.Logger2;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.rows.TableRowData;

import app.screens2.BaseScreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AuthorizedConsenterListScreen extends TableScreen {

    @Override
    public String getAddButtonTitle() {
        // The add button gets a localized title only when the AccountAuthorizedConsenterNew screen
        // is registered; otherwise the title is an empty string.
        final Screen authorizedConsenterNewScreen = SdkCore.lifecycle.getScreenByName("AccountAuthorizedConsenterNew");
        if (authorizedConsenterNewScreen != null) {
            return SdkCore.config.localize("Add an authorized consenter");
        }
        return "";
    }

    @Override
    public JSONArray getScreenRows() {
		// Returns null when screen_data is missing, is not a JSONObject, or has no
		// authorized_consenters array; rebuildRowData then returns early and leaves the existing
		// rows untouched.
		if (screen.data.containsKey("screen_data")) {
			final Object data = screen.data.get("screen_data");
			if (data instanceof JSONObject) {
            	return ((JSONObject) data).optJSONArray("authorized_consenters");
            }
		}
		return null;
    }

    @Override
    public void onAddClicked() {
        final Screen authorizedConsenterNewScreen = SdkCore.lifecycle.getScreenByName("AccountAuthorizedConsenterNew");
        final BaseScreen nextScreen = new NewConsenterScreen();
        nextScreen.screen = authorizedConsenterNewScreen;
		screenStackController.pushScreen(nextScreen, true);
    }

	private void putAccessibilityLabel(final JSONObject rowData, final String accessibilityLabel) {
        // Replaces any cell_data already on the row with a new object holding only the
        // accessibility data, so the label travels inside the raw row object that is handed to
        // TableRowData.
        final JSONObject cellData = new JSONObject();
        final JSONObject accessibilityData = new JSONObject();
        try {
            accessibilityData.put(TableRowData.ACCESSIBILITY_LABEL_KEY, accessibilityLabel);
            cellData.put(TableRowData.ACCESSIBILITY_DATA_KEY, accessibilityData);
            rowData.put(TableRowData.CELL_DATA_KEY, cellData);
        } catch (final JSONException ex) {
			Logger2.logError(this, ex.getMessage());
        }
	}

    private String buildAccessibilityLabel(final String memberName,
      final String homePhone) {
        final String nameChunk = memberName;
        final String rowTypeChunk = StringFormats.localize("Button");
        final String titleChunk = StringFormats.localize("To edit authorized consenter");
        final String hintChunk = StringFormats.localize("Double tap to activate");
        final String phone = homePhone;
        // The parts are joined in spoken order: row type, name, phone, then the edit title and the
        // activation hint, with the last two separated only by a space.
        return rowTypeChunk + ". " + nameChunk + ". " + phone + ". "
          + titleChunk + " " + hintChunk;
    }

    @Override
    public void rebuildRowData() {
		if (rawRows == null) {
			return;
		}
		rowData.clear();
		for (int i = 0; i < rawRows.length(); i++) {
			final JSONObject r = rawRows.optJSONObject(i);
			if (r != null) {
				String title = r.optString("first_nm") + " " + r.optString("last_nm");
				String subtitle = r.optString("home_phone");
                final String accessibilityLabel = buildAccessibilityLabel(title, subtitle);
                putAccessibilityLabel(r, accessibilityLabel);
				TableRowData d = new TableRowData(title, subtitle, r, this);
				rowData.add(d);
			}
		}
	}
}
