/*
 * Before the base class handles a new Screen, copies the object under field_defaults in its screen
 * data into fieldDefaults, with the keys and values as they are in the JSON.
 */
package app.screens;

import app.screens2.BaseScreen;

import com.gardafen.members.sdk.data.Screen;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DetailScreen extends BaseScreen {
    public static class FieldDefaults {
        public final HashMap<Object, Object> valueMap = new HashMap<>();
    }

    public final FieldDefaults fieldDefaults = new FieldDefaults();

    @Override
    public void onScreenSet(Screen screen) {
        // Cleared first, so defaults from the previous screen do not linger.
        fieldDefaults.valueMap.clear();
        Object data = screen.data.get(Screen.SCREEN_DATA_KEY);
        // Missing data, data that is not a JSONObject, or no field_defaults object all leave the
        // map empty.
        JSONObject defaults = data instanceof JSONObject ? ((JSONObject) data).optJSONObject("field_defaults") : null;
        if (defaults != null) {
            for (Iterator<String> keys = defaults.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fieldDefaults.valueMap.put(key, defaults.opt(key));
            }
        }
        // The map is filled before super.onScreenSet runs.
        super.onScreenSet(screen);
    }
}
