/*
 * Describes one action as an ActiveAndroid row in the actions table: its type and value, the
 * screen and field that own it, navigation steps before and after it, a tracking key and optional
 * JSON data. isNetworkAction and shouldTrackAction answer from type and trackingKey, and deepCopy
 * builds a copy owned by a new screen and field.
 */
package com.gardafen.members.sdk.data;

import com.activeandroid.Model;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.gardafen.members.sdk.data.geofencing.Notification;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "actions")
@Instrumented
public final class Action extends Model {
    public static final String TDActionNavActivateSuggestionChip = "TDActionNavActivateSuggestionChip";
    public static final String TDActionNavCloseModalScreen = "TDActionNavCloseModalScreen";
    public static final String TDActionNavDismissDialog = "TDActionNavDismissDialog";
    public static final String TDActionNavDismissDialogAsync = "TDActionNavDismissDialogAsync";
    public static final String TDActionNavForwardActionField = "TDActionNavForwardActionField";
    public static final String TDActionNavForwardUrlRequestParams = "TDActionNavForwardUrlRequestParams";
    public static final String TDActionNavGetGeolocation = "TDActionNavGetGeolocation";
    public static final String TDActionNavHighlightSuggestionChip = "TDActionNavHighlightSuggestionChip";
    public static final String TDActionNavPushViewController = "TDActionNavPushViewController";
    public static final String TDActionNavShowHUD = "TDActionNavShowHUD";
    public static final String TDActionNavShowPlaceholderBubble = "TDActionNavShowPlaceholderBubble";
    public static final String TYPE_KEY = "type";
    public static final String URL_REQUEST_DATA_KEY = "url_request_data";
    public static final String VALUE_KEY = "value";
    /**
     * data, preNavigation and postNavigation are in-memory only; dbData, dbPreNavigation and
     * dbPostNavigation are separate column fields that deepCopy does not touch.
     */
    @Column(name = "data")
    public byte[] dbData;
    public JSONObject data;
    @Column(name = "field")
    public Field field;
    @Column(name = "method")
    public String method;
    @Column(name = "needsValidation")
    public boolean needsValidation;
    @Column(name = "notification")
    public Notification notification;
    public ArrayList<String> postNavigation = new ArrayList<>();
    @Column(name = "postNavigation")
    public String dbPostNavigation = "";
    public ArrayList<String> preNavigation = new ArrayList<>();
    @Column(name = "preNavigation")
    public String dbPreNavigation = "";
    @Column(name = "screen")
    public Screen screen;
    @Column(name = "trackingKey")
    public String trackingKey;
    @Column(name = "type")
    public String type;
    @Column(name = "value")
    public String value;

    public Action deepCopy(Screen screen, Field field) {
        Action action = new Action();
        JSONObject jSONObject = this.data;
        if (jSONObject != null) {
            try {
                // Serializing and parsing again gives the copy its own JSONObject; for a non-null
                // object the instanceof test always holds, so JSONObjectInstrumentation.toString
                // does the serializing. A parse failure leaves the copy's data null.
                action.data = new JSONObject((!(jSONObject instanceof JSONObject) ? jSONObject.toString() : JSONObjectInstrumentation.toString(jSONObject)));
            } catch (JSONException unused) {
            }
        }
        action.needsValidation = this.needsValidation;
        action.type = this.type;
        action.value = this.value;
        // Navigation lists are new lists, so edits to the copy's lists leave this action's alone;
        // notification, by contrast, is the same object in both.
        action.preNavigation = new ArrayList<>(this.preNavigation);
        action.postNavigation = new ArrayList<>(this.postNavigation);
        action.trackingKey = this.trackingKey;
        // The copy is owned by the screen and field passed in, not by this action's owners.
        action.field = field;
        action.screen = screen;
        action.notification = this.notification;
        return action;
    }

    public boolean isNetworkAction() {
        // Only the types url and alert_url count as network actions, compared case-sensitively.
        return this.type.equals("url") || this.type.equals("alert_url");
    }

    public boolean shouldTrackAction() {
        String str = this.trackingKey;
        // Tracking needs a trackingKey that is both non-null and non-empty.
        return str != null && !str.isEmpty();
    }

    public String toString() {
        return "Action{type='" + this.type + '\'' + ", value='" + this.value + '\'' + ", data='" + this.data + '\'' + '}';
    }
}
