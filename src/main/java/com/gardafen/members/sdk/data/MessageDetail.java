/*
 * A detail row of a screen header, with a title, a value, an optional full-line flag and links
 * parsed from a "links" array. FieldData builds it and passes in the owning field so each parsed
 * link can be tied to that field.
 */
package com.gardafen.members.sdk.data;

import app.fields.JsonUtilsKt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ScreenParser;
import app.ui.Logger2;

public final class MessageDetail {
    public String title;
    public String value;
    public ArrayList<Link> links = new ArrayList<>();
    public boolean isFullLine = false;

    public boolean isFullLine() {
        return isFullLine;
    }

    @Override
    public String toString() {
        return "MessageDetail{" +
                "title='" + title + '\'' +
                ", value='" + value + '\'' +
                ", links=" + links +
                ", isFullLine=" + isFullLine +
                '}';
    }

    /**
     * "title" and "value" are required, and a missing one stops parsing after logging. For
     * example, without "value" the title is set, value is null, isFullLine stays false and links
     * stays empty. optBoolean yields false when "isFullLine" is absent.
     */
    MessageDetail(JSONObject jsonObject, Field field) {
        try {
            title = jsonObject.getString("title");
            value = jsonObject.getString("value");
            isFullLine = jsonObject.optBoolean("isFullLine");
            JSONArray linksArray = jsonObject.optJSONArray("links");

            if(linksArray != null) {
                // The local list shadows the field of the same name. Its contents are appended to
                // this.links, which starts empty, with null passed as the option and field as the
                // owner.
                ArrayList<Link> links = new ArrayList<>(ScreenParser.parseLinks(JsonUtilsKt.toJSONObjectList(linksArray), null, field));
                this.links.addAll(links);
            }
        } catch (JSONException e){
            Logger2.logError(this, "Failed to parse message details.");
        }
    }
}
