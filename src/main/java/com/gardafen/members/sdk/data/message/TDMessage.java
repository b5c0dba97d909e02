/*
 * Builds a display-ready message from one JSON object, passing the JSON to the base constructor
 * first. The constructor reads the consultation and message ids, subject, latest message and
 * viewed flag, and parses updated_at into updatedAtClean. It then turns that date into
 * updatedAtCleanStr: a short time for today, a weekday name within the last seven days, or
 * MM/DD/YY otherwise. The three private formatters read updatedAtClean, so they only work after it
 * is set.
 */
package com.gardafen.members.sdk.data.message;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.SdkUtils;
import app.ui.Logger2;

public final class TDMessage extends TDMessageBase {

    private final String ID_PREFIX = "M";

    public String latestMessage = "";
    public String subject = "";
    public String messageID = "";

    public DateTime updatedAtClean;

    public String updatedAtCleanStr;
    public String consultationID = "";

    // taken from "thread_count" when present
    public int numThreads = 0;

    public TDMessage(JSONObject json) {
        super(json);
        try {
            consultationID = json.getString("consultation_id");
            setUpdatedAt(json.getString("updated_at"));
            updatedAtClean = SdkUtils.parsePlusRawDateNoUtc(getUpdatedAt());

            // format the date
            DateTime now = new DateTime();
            // Compares calendar dates in the default zone, so a message at 23:59 yesterday is not
            // "today" and falls to the weekday branch.
            if (now.toLocalDate().equals(updatedAtClean.toLocalDate())) {
                updatedAtCleanStr = sameDayDateFormat();
            } else if (now.minusDays(7).isBefore(updatedAtClean)) {
                updatedAtCleanStr = sameWeekDateFormat();
            } else {
                // short date in the format 02/17/16 (Feb 17th, 2016)
                updatedAtCleanStr = shortDateFormat();
            }

            latestMessage = json.optString("latest_message");
            subject = json.getString("subject");
            messageID = json.getString("message_id");
            setViewed(json.getBoolean("viewed"));

            // The text "null" is treated like a missing id. Otherwise the id becomes "M" plus
            // messageID, for example 42 gives "M42".
            if (messageID != null && !messageID.equals("null")) {
                setId(ID_PREFIX + messageID);
            }

            // thread_count is read as a string and parsed; a non-numeric value leaves numThreads
            // at 0.
            if (json.has("thread_count")) {
                try {
                    numThreads = Integer.parseInt(json.getString("thread_count"));
                } catch (NumberFormatException ne) {
                    //ignore
                }
            }
        } catch (JSONException jex) {
            // The first missing required key ends parsing here. Every field after it keeps its
            // default, and updatedAtCleanStr can stay null.
            Logger2.logError(this, "Error parsing TD Message " + jex.getMessage());
        }
    }

    private String sameDayDateFormat() {
        return DateTimeFormat.shortTime().print(updatedAtClean);
    }

    private String sameWeekDateFormat() {
        return updatedAtClean.dayOfWeek().getAsText();
    }

    /**
     * Zero-pads month and day to two digits: February 5, 2016 gives "02/05/16".
     */
    private String shortDateFormat() {
        StringBuilder b = new StringBuilder();
        if (updatedAtClean.getMonthOfYear() < 10)
            b.append("0");
        b.append(updatedAtClean.getMonthOfYear());
        b.append("/");
        if (updatedAtClean.getDayOfMonth() < 10)
            b.append("0");
        b.append(updatedAtClean.getDayOfMonth());
        b.append("/");
        // 2016 -> 16
        b.append(updatedAtClean.year().getAsShortText().substring(2));
        return b.toString();
    }

    @Override
    public String toString() {
        return "TDMessage{" +
                "rawData=" + getRawData() +
                ", subject='" + subject + '\'' +
                ", latestMessage='" + latestMessage + '\'' +
                '}';
    }
}
