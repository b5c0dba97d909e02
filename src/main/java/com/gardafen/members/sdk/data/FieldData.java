/*
 * Builds a screen-header model from one JSON object. The constructor stores the raw object and the
 * owning field, reads the title strings, and then turns the "header_action_fields" and
 * "header_details" arrays into ConsultationAction and MessageDetail lists. Any row that is not a
 * JSON object is logged and skipped, so a list can be shorter than its array. When the field
 * passed in is null, nothing is assigned and every member stays null.
 */
package com.gardafen.members.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ScreenParser;
import app.ui.Logger2;

public final class FieldData {
    public JSONObject rawFieldData;
    public String headerSubtitle;
    public String headerTitle;
    public ArrayList<ConsultationAction> actions;
    public ArrayList<MessageDetail> details;
    public Field field;

    /**
     * Always returns a new list, and it is empty when the array is null. Only a row that is not a
     * JSON object fails here. For example, an array of three entries whose second is a plain
     * string gives a list of two. MessageDetail catches its own parse errors, so a row missing
     * "title" is still added with partly filled fields.
     */
    public ArrayList<MessageDetail> parseMessageDetails(JSONArray jsonArray) {
        ArrayList<MessageDetail> messageDetailArrayList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonRow = jsonArray.getJSONObject(i);
                    // Each detail gets this object's field, which the constructor assigns before
                    // the detail rows are parsed.
                    MessageDetail messageDetail = new MessageDetail(jsonRow, field);
                    messageDetailArrayList.add(messageDetail);
                } catch (JSONException e) {
                    Logger2.logError(this, "Failed to parse message detail.");
                }
            }
        }

        return messageDetailArrayList;
    }

    /**
     * Follows the same pattern as parseMessageDetails. ConsultationAction logs its own
     * JSONException, so an action row with missing keys is still added, and only the fields read
     * before the failure are set.
     */
    public ArrayList<ConsultationAction> parseActions(JSONArray jsonArray) {
        ArrayList<ConsultationAction> consultationActionArrayList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonRow = jsonArray.getJSONObject(i);
                    ConsultationAction consultationAction = new ConsultationAction(jsonRow);
                    consultationActionArrayList.add(consultationAction);
                } catch (JSONException e) {
                    Logger2.logError(this, "Failed to parse field data action.");
                }
            }
        }

        return consultationActionArrayList;
    }

    @Override
    public String toString() {
        return "FieldData{" +
                "field=" + field +
                ", headerSubtitle='" + headerSubtitle + '\'' +
                ", headerTitle='" + headerTitle + '\'' +
                ", actions=" + actions +
                ", details=" + details +
                '}';
    }

    public FieldData() {}

    /**
     * jsonObject must be non-null whenever field is non-null, because optString is called on it
     * directly. The field is assigned before the details are parsed because each MessageDetail is
     * built with this.field.
     */
    public FieldData(JSONObject jsonObject, Field field){

        if (field == null){
            return;
        }
        rawFieldData = jsonObject;
        this.field = field;

        // optString returns an empty string for a missing key, so both header strings are non-null
        // once this line runs.
        headerSubtitle = jsonObject.optString("header_subtitle");
        headerTitle = jsonObject.optString("header_title");
        // optJSONArray gives null when the key is missing or is not an array, and the parse
        // methods turn that null into an empty list.
        JSONArray headerActionFields = jsonObject.optJSONArray("header_action_fields");
        actions = parseActions(headerActionFields);

        JSONArray headerDetails = jsonObject.optJSONArray("header_details");
        details = parseMessageDetails(headerDetails);
    }

    public JSONObject getRawFieldData() {
        return rawFieldData;
    }

    /**
     * This is an inner class, so each instance keeps a reference to its enclosing FieldData. The
     * keys "name", "title", "textColor" and "action" are required. "leftImage" is optional and
     * becomes an empty string when absent.
     */
    public class ConsultationAction {
        JSONObject jsonObject;
        Action action;
        String name;
        String title;
        String leftImage;
        String textColor;

        /**
         * The keys are read in order, and the first missing required key ends the reading. For
         * example, if "textColor" is absent, then name, title and leftImage are set, while
         * textColor and action stay null.
         */
        ConsultationAction(JSONObject jsonObject) {
            try {
                this.jsonObject = jsonObject;

                name = jsonObject.getString("name");
                title = jsonObject.getString("title");
                leftImage = jsonObject.optString("leftImage");
                textColor = jsonObject.getString("textColor");

                JSONObject actionObject = jsonObject.getJSONObject("action");

                // The nested "action" object is handed to ScreenParser to build the Action.
                action = ScreenParser.parseAction(actionObject);

            } catch (JSONException e) {
                Logger2.logError(this, "Failed to parse consultation action.");
            }

        }

        @Override
        public String toString() {
            return "ConsultationAction{" +
                    "action=" + action +
                    ", name='" + name + '\'' +
                    ", title='" + title + '\'' +
                    ", leftImage='" + leftImage + '\'' +
                    ", textColor='" + textColor + '\'' +
                    '}';
        }

        public Action getAction() {
            return action;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public String getLeftImage() {
            return leftImage;
        }

        public String getName() {
            return name;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getTitle() {
            return title;
        }
    }
}
