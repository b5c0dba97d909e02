/*
 * Holds the view data for one table row built from server JSON. Every constructor sets brandColor
 * from the screen's barColor and then looks for an accessibility label at
 * cell_data.accessibility.label. The overload that takes an Object also accepts a TDMessage: it
 * reads sender, viewed, expanded and thumbnail, and parses message_action_fields through
 * ScreenParser. applyAccessibilityLabel later replaces the label with pharmacy-specific spoken
 * text.
 */
package com.gardafen.members.sdk.data.rows;

import android.text.Spannable;
import android.text.SpannableString;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Pharmacy;
import com.gardafen.members.sdk.data.message.TDMessage;

import java.util.ArrayList;

import app.screens2.BaseScreen;
import app.ui.ScreenParser;
import app.ui.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableRowData {

    public String nameLabel;

    public Spannable subLabel;

    /**
     * May be null.
     */
    public Spannable subLabelLower;

    /** the distance label */
    public String rightLabel;

    /** the image path */
    public String iconPath;

    public int rowIndex = -1;
    public Action cellAction;
    public JSONObject rawData;
    public boolean is24hr;
    public boolean isBranded;
    public boolean isMailOrder;
    public boolean enabled = true;
    public String brandColor;
    public boolean viewed =false;
    public boolean disableEllipsize = false;

    /**
     * key to the name of the cell_data key, if any
     */
    public static String CELL_DATA_KEY = "cell_data";

    /**
     * key to the name of the accessibility sub-key for the accessibility label, if any
     */
    public static String ACCESSIBILITY_DATA_KEY = "accessibility";

    /**
     * key to the name of the label for the accessibility label, if any
     */
    public static String ACCESSIBILITY_LABEL_KEY = "label";

    /**
     * The accessibility label to use for this row if available, or {@code null} if not
     * present in the raw data.
     */
    public String accessibilityLabel;

    public boolean hideBottomDivider = false;
    public boolean hideFromPrinting = false;
    public boolean useHTMLBody = false;
    public boolean showCarrot = true;

    public boolean expanded = false;

    public boolean useMessageCell = false;

    public boolean doNotAddView = false;

    public boolean useMessageHeaderExtraCell = false;

    public String messageSenderLabel;

    public TDMessage tdMessage;

    /**
     * These ids start at -1, and no constructor here changes them.
     */
    public int memberID = -1;
    public int attachmentID = -1;
    public int storedImageID = -1;
    public int storedImageID2 = -1;

    /**
     * Returns an empty string, never null, when neither cell_data nor applyAccessibilityLabel
     * supplied a label.
     */
    public String getAccessibilityLabel() {
        if (accessibilityLabel != null) {
            return accessibilityLabel;
        }
        else {
            return "";
        }
    }

    @Override
    public String toString() {
        return "TableRowData{" +
                "useHTMLBody=" + useHTMLBody +
                ", nameLabel='" + nameLabel + '\'' +
                ", rawData=" + rawData +
                ", messageSenderLabel='" + messageSenderLabel + '\'' +
                ", useMessageCell=" + useMessageCell +
                ", useMessageHeaderExtraCell=" + useMessageHeaderExtraCell +
                ", subLabel=" + subLabel +
                ", subLabelLower=" + subLabelLower +
                '}';
    }

    /**
     * Filled only by the message constructor, from message_action_fields.
     */
    public ArrayList<Field> messageActionFields = new ArrayList<>();

    /**
     * makes a simple Table Row Data with a name and a plain sub label
     * @param nameLabel
     */
    public TableRowData(String nameLabel, CharSequence subLabel, JSONObject rawData, BaseScreen screen) {
        this.nameLabel = nameLabel;
        this.subLabel = new SpannableString(subLabel);
        this.rawData = rawData;
        // screen and its screen field must be non-null; every constructor reads barColor this way.
        brandColor = screen.screen.barColor;
        // a doctor's note subject switches the row to the message cell
        if(rawData.optString("subject", "").contains("A note from your doctor:")) {
            // Only this constructor runs the doctor's-note check; the Spannable overloads never
            // set useMessageCell from the subject.
            useMessageCell = true;
        }
        checkAccessibilityLabel(rawData);
    }

    /**
     * Reads rightLabel, is24hr and isMailOrder now, so set them before calling. With no
     * translation, store "Main", address "1 Elm" and rightLabel "2 mi" give "Button\nMain, 1 Elm.
     * Distance: 2 mi. \nDouble tap to activate". The 24-hour note wins if both flags are set. The
     * result replaces any label taken from cell_data.
     */
    public void applyAccessibilityLabel(Pharmacy pharmacy) {
        StringBuilder ab = new StringBuilder();
        ab.append(SdkCore.config.localize("Button"));
        ab.append("\n");
        ab.append(pharmacy.storeName);
        ab.append(", ");
        ab.append(pharmacy.addressForAccessibilityString);
        ab.append(". ");
        if(rightLabel != null && !rightLabel.isEmpty()) {
            ab.append(SdkCore.config.localize("Distance: "));
            ab.append(rightLabel);
            ab.append(". ");
        }
        if (is24hr) {
            ab.append(SdkCore.config.localize("Twenty four hour location."));
        }
        else if (isMailOrder) {
            ab.append(SdkCore.config.localize("Mail order location."));
        }

        ab.append("\n");
        ab.append(SdkCore.config.localize("Double tap to activate"));

        this.accessibilityLabel = ab.toString();
    }

    /**
     * Leaves nameLabel and subLabel null.
     */
    public TableRowData(JSONObject rawData, BaseScreen screen) {
        this.rawData = rawData;
        brandColor = screen.screen.barColor;
        checkAccessibilityLabel(rawData);
    }

    /**
     * Keeps the caller's Spannable as is, unlike the CharSequence overload, and skips the
     * doctor's-note check.
     */
    public TableRowData(String nameLabel, Spannable subLabel, JSONObject rawData, BaseScreen screen) {
        this.nameLabel = nameLabel;
        this.subLabel = subLabel;
        this.rawData = rawData;
        brandColor = screen.screen.barColor;
        checkAccessibilityLabel(rawData);
    }

    /**
     * raw must be a TDMessage or a JSONObject; any other type fails the cast. For a TDMessage the
     * row keeps the message and uses its raw JSON.
     */
    public TableRowData(String nameLabel, Spannable subLabel, Spannable subLabelLower, Object raw, boolean useMessageCell, BaseScreen screen) {
        this.nameLabel = nameLabel;
        this.brandColor = screen.screen.barColor;
        this.subLabel = new SpannableString(subLabel);
        if(raw instanceof TDMessage) {
            TDMessage tdm = (TDMessage)raw;
            this.rawData = tdm.getRawData();
            this.tdMessage = tdm;
        } else {
            this.rawData = (JSONObject)raw;
        }
        this.useMessageCell = useMessageCell;
        // an empty lower label is replaced by a single space
        if(subLabelLower != null && subLabelLower.toString().isEmpty()) {
            subLabelLower = new SpannableString(" ");
        }
        this.messageSenderLabel = this.rawData.optString("latest_message_sender", "Brightcare");
        // A null lower label stays null; only an empty one becomes a space.
        this.subLabelLower = subLabelLower;
        this.viewed = this.rawData.optBoolean("viewed", false);
        this.expanded = this.rawData.optBoolean("expanded", false);

        // optString with no fallback gives an empty string, not null, when thumbnail is absent.
        this.thumbnail = this.rawData.optString("thumbnail");

        if(this.rawData.has("message_action_fields")) {
            // Clears the list so the parsed fields replace it. A JSON error is only logged, and
            // the row is still built.
            this.messageActionFields.clear();
            try {
                JSONArray f = this.rawData.getJSONArray("message_action_fields");
                ScreenParser.parseFields(this.messageActionFields, f, false, screen.screen, null);
            } catch (JSONException e) {
                Logger2.logError(this, "Failed to parse action fields.");
            }
        }

        // rawData here is the field, so for a TDMessage the label is read from the message's raw
        // JSON.
        checkAccessibilityLabel(rawData);
    }

    /**
     * Set only by the message constructor.
     */
    public String thumbnail;


    /**
     * Sets accessibilityLabel only when cell_data.accessibility exists;
     * {"cell_data":{"accessibility":{"label":"Refill"}}} gives "Refill". If either value is not an
     * object or label is missing, the exception's trace is printed and the label is left
     * unchanged.
     */
    private void checkAccessibilityLabel(JSONObject rawData) {
        if (rawData.has(CELL_DATA_KEY)) {
            try {
                JSONObject payload = rawData.getJSONObject(CELL_DATA_KEY);

                if (payload.has(ACCESSIBILITY_DATA_KEY)) {
                    JSONObject accessibilityData = payload.getJSONObject(ACCESSIBILITY_DATA_KEY);
                    accessibilityLabel = accessibilityData.getString(ACCESSIBILITY_LABEL_KEY);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Do nothing if there is no key present
    }
}
