/*
 * Before the base class handles the screen, sets the title of last_completed_field to a localized
 * "Last Completed Date" line holding the formatted completed_at_date from its field_data. The
 * title is left unchanged when the field, its JSONObject data or a non-empty date is missing.
 */
package app.screens;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;

import app.screens2.BaseScreen;

import app.ui.SdkUtils;

import org.json.JSONObject;

public final class LastCompletedDateScreen extends BaseScreen {
    @Override
    public void onScreenSet(Screen screen) {
        Field field = Field.getFieldByName(screen.fields, "last_completed_field");
        if (field != null) {
            Object oFieldData = field.data.get("field_data");
            if (oFieldData != null) {
                if (oFieldData instanceof JSONObject) {
                    JSONObject fieldData = (JSONObject) oFieldData;
                    String date = fieldData.optString("completed_at_date");
                    if (date != null && !date.isEmpty()) {
                        field.title = SdkCore.config.localize("Last Completed Date: %s", SdkUtils.formatDate(null, date));
                    }
                }
            }
        }
        // Runs after the title change so the base class works with the updated field.
        super.onScreenSet(screen);
    }
}
