package app.ui;

import org.json.JSONObject;

/**
 * Receives a parsed JSON object.
 */
public interface JsonCallback {
    void onJsonReceived(JSONObject json);
}
