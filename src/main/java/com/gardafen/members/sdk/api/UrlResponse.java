/*
 * Parses one server JSON reply into screens, fields, actions, errors, hidden fields and response
 * data, and pushes side effects out as it goes: screens and the member are saved through
 * SdkCore.lifecycle, an accepted authentication block is stored through SdkCore.apiConfig, the
 * messages badge is updated, and a MainActivity is told of the response. All parsing runs in the
 * constructor in a fixed order. With a null JSON object nothing is parsed, the lists stay empty
 * and every has-check returns false.
 */
package com.gardafen.members.sdk.api;

import android.content.Context;
import android.util.Pair;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.User;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.ScreenParser;
import app.ui.SdkUtils;
import app.ui.Logger2;

public final class UrlResponse {
    private Context context;
    public JSONObject responseJSON;
    public ArrayList screens = new ArrayList();
    public ArrayList fields = new ArrayList();
    public ArrayList errors = new ArrayList();
    public ArrayList actions = new ArrayList();
    public JSONObject hiddenFields = null;
    public JSONObject member = null;
    public JSONObject responseData = null;
    public JSONObject authentication = null;
    public JSONArray pharmacies = null;
    public boolean showScreens = false;
    /**
     * Not set by the constructor; it stays null until setRequestKey is called.
     */
    public String requestKey = null;
    public SoftReference screenCache = new SoftReference<>(null);

    public UrlResponse(Context context, JSONObject jSONObject) {
        if (jSONObject != null) {
            this.context = context;
            this.responseJSON = jSONObject;
            // The fields, screens and actions parsers read this.responseJSON, so it must be
            // assigned before they run.
            parseFields();
            parseScreens();
            parseActions();
            this.hiddenFields = jSONObject.optJSONObject("hidden_fields");
            parseErrors(jSONObject);
            parseResponseData(context, jSONObject);
            JSONObject jSONObject2 = this.responseData;
            // Runs only for a MainActivity context and only after parseResponseData has set
            // responseData; a non-integer unviewed_messages value gives a count of 0.
            if (jSONObject2 != null && jSONObject2.has("unviewed_messages") && (context instanceof MainActivity)) {
                ((MainActivity) context).messagesBadge.setUnviewedCount(this.responseData.optInt("unviewed_messages", 0));
            }
            // A missing show_screens key reads as false.
            this.showScreens = jSONObject.optBoolean("show_screens");
        }
    }

    private void parseActions() {
        JSONArray optJSONArray = this.responseJSON.optJSONArray("actions");
        if (optJSONArray != null) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    this.actions.add(ScreenParser.parseAction(optJSONObject));
                }
            }
        }
    }

    /**
     * Keeps the block as authentication when the context is not a MainActivity2 or when the error
     * pair's first value is -1; otherwise the pair's message is shown on the UI thread and
     * authentication stays null, so parseResponseData stores no login response.
     */
    private void handleAuthentication(Context context, JSONObject jSONObject) {
        if (jSONObject != null) {
            Pair errorPair = ApiClient.toErrorPair(jSONObject);
            if (!(context instanceof MainActivity2) || ((Integer) errorPair.first).intValue() == -1) {
                this.authentication = jSONObject;
            } else {
                final MainActivity2 activity = (MainActivity2) context;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.showError((String) errorPair.second);
                    }
                });
            }
        }
    }

    private void parseResponseData(Context context, JSONObject jSONObject) {
        JSONObject optJSONObject = jSONObject.optJSONObject("response_data");
        this.responseData = optJSONObject;
        if (optJSONObject != null) {
            handleAuthentication(context, optJSONObject.optJSONObject("authentication"));
            JSONObject jSONObject2 = this.authentication;
            if (jSONObject2 != null) {
                SdkCore.apiConfig.storeLoginResponse(jSONObject2);
            }
            this.member = this.responseData.optJSONObject("member");
            // When the primary_member key exists it replaces member even if its value is not an
            // object, in which case member becomes null and no user is saved.
            if (this.responseData.has("primary_member")) {
                this.member = this.responseData.optJSONObject("primary_member");
            }
            if (this.member != null) {
                SdkCore.lifecycle.saveUser(User.createUserWithData(this.member));
            }
            this.pharmacies = this.responseData.optJSONArray("pharmacies");
        }
    }

    private void parseErrors(JSONObject jSONObject) {
        JSONArray optJSONArray = jSONObject.optJSONArray("errors");
        if (optJSONArray != null) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                String optString = optJSONArray.optString(i);
                if (optString != null) {
                    // Each entry of errors becomes an ApiError with code 4000, whatever its text.
                    this.errors.add(new ApiError(4000, optString));
                }
            }
        }
    }

    private void parseFields() {
        JSONArray optJSONArray = this.responseJSON.optJSONArray("fields");
        // An empty fields array is skipped the same as a missing one.
        if (optJSONArray != null && optJSONArray.length() != 0) {
            ScreenParser.parseFields(this.fields, optJSONArray, false, null, null);
        }
    }

    private void parseScreens() {
        JSONArray optJSONArray = this.responseJSON.optJSONArray("screens");
        if (optJSONArray != null) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                Screen screen = null;
                if (optJSONObject != null) {
                    Context context = this.context;
                    // The screen level passed to the parser comes from a MainActivity2 context;
                    // any other context passes an empty string to parseIntOrDefault.
                    screen = ScreenParser.parseScreen(optJSONObject, null, SdkUtils.parseIntOrDefault(context instanceof MainActivity2 ? ((MainActivity2) context).getScreenLevel() : ""));
                }
                if (screen != null) {
                    String str = screen.action != null ? " action: " + screen.action.type + " : " + screen.action.value : "[no screen action]";
                    Logger2.logInfo(this, " received screen: " + screen.name + " | " + screen.identifier + " | " + screen.osController + " | " + str + " | " + screen.hashCode);
                    this.screens.add(screen);
                }
            }
            // Screens are saved whenever a screens array is present, even when it is empty or no
            // entry parsed.
            SdkCore.lifecycle.saveScreens(this.screens);
            Context context = this.context;
            if (context instanceof MainActivity) {
                final MainActivity mainActivity = (MainActivity) context;
                // Posting queues onUrlResponse on the content view instead of calling it here,
                // mid-constructor, before actions, errors and response data are parsed.
                mainActivity.getContentContainer().post(new Runnable() {
                    public void run() {
                        UrlResponse.this.notifyActivity(mainActivity);
                    }
                });
            }
        }
    }

    private void notifyActivity(MainActivity mainActivity) {
        mainActivity.onUrlResponse(this);
    }

    public String getRequestKey() {
        return this.requestKey;
    }

    public boolean hasActions() {
        return this.actions.size() > 0;
    }

    public boolean hasAuthentication() {
        return this.authentication != null;
    }

    public boolean hasErrors() {
        return this.errors.size() > 0;
    }

    public boolean hasFields() {
        return this.fields.size() > 0;
    }

    public boolean hasMember() {
        return this.member != null;
    }

    public boolean hasScreens() {
        return this.screens.size() > 0;
    }

    public void setRequestKey(String str) {
        this.requestKey = str;
    }

    public boolean shouldShowScreens() {
        // True only when show_screens was set and at least one screen parsed.
        return this.showScreens && hasScreens();
    }

    public String toString() {
        return "URLResponse{responseJSON=" + this.responseJSON + '}';
    }
}
