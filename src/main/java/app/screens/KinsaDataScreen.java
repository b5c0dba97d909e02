/*
 * Shows temperature readings held as a JSON string in the static kinsaData field, starts an
 * external app to fetch more, and lets the user clear them. refreshView is the hub: with no data
 * it calls showHelpText, otherwise it reveals the delete button and renders the list through
 * loadKinsaData, which parses the entries with parseEntries and builds HTML. A tap on the get-data
 * button leads to openKinsaApp, which checks the installed app version and may show the update
 * dialog instead; the delete button opens a confirmation dialog. Dialog and button texts come from
 * the screen's screen_data JSON with localized fallbacks, and fillRequestParams sends kinsaData
 * with the screen's request.
 */
package app.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import app.res.StringIds;

import app.screens2.BaseScreen;
import app.ui.FieldView;
import app.ui.SdkUtils;
import app.ui.Logger2;

import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.SdkConfig;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.ClickActionListener;
import com.gardafen.members.sdk.views.HtmlTextView;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KinsaDataScreen extends BaseScreen {
    /**
     * Static, so every instance shares one value; this class only clears it (on destroy, on
     * delete, on a failed load) and reads it, so any non-null value is assigned from outside the
     * class.
     */
    public static String kinsaData = null;
    private View dataText;
    private View deleteDataButton;
    private View getDataButton;
    private View helpText;
    /**
     * Title of the get-data button captured on its last tap; stays null until the first tap, and
     * showHelpText puts it back on the button after refreshView has replaced the text.
     */
    private String selectedTitle;

    // Sorted newest first
    private class KinsaEntry implements Comparable {
        String formattedTime;
        DateTime timestamp;
        String value;

        KinsaEntry(String value2, DateTime timestamp2, String formattedTime2) {
            this.value = value2;
            this.timestamp = timestamp2;
            this.formattedTime = formattedTime2;
        }

        @Override // java.lang.Comparable
        public int compareTo(Object o) {
            // Compares the other entry's timestamp against this one, reversing natural order so
            // Collections.sort puts the latest reading at index 0.
            return ((KinsaEntry) o).timestamp.compareTo(this.timestamp);
        }
    }

    /**
     * Expects kinsaData to be an object with an entries array; any failure, including an empty
     * array, malformed JSON, a bad entry or a dataText that is not an HtmlTextView, ends in the
     * catch block.
     */
    private void loadKinsaData() {
        try {
            JSONArray entries = new JSONObject(kinsaData).getJSONArray("entries");
            ArrayList<KinsaEntry> entryList = new ArrayList<>();
            String data = "";
            // An empty array is treated as a failure, so the user gets the error and the help text
            // instead of an empty list.
            if (entries.length() == 0) {
                throw new Exception("no kinsa entries");
            }
            parseEntries(entries, entryList);
            String data2 = data + "<b>Kinsa Data:</b><ul>";
            int i = 0;
            while (true) {
                String str = "</li>";
                // At most ten list items are shown: indexes 0 to 8 are added by the loop, then the
                // tenth slot holds either the tenth entry or a summary. With 15 entries, nine are
                // listed and the last item reads "6 more entries since" the oldest date; with 10
                // all ten are listed; with 4 the loop stops at i == 4 and nothing more is added.
                if (i >= 9 || i == entryList.size()) {
                    if (entryList.size() == 10) {
                        KinsaEntry entry = entryList.get(9);
                        data = data2 + "<li>" + entry.value + "&deg;&nbsp;-&nbsp;" + entry.formattedTime + str;
                    } else if (entryList.size() > 10) {
                        // The last element is the oldest reading because the list is sorted newest
                        // first.
                        data = data2 + "<li>" + (entryList.size() - 9) + " more entries since " + entryList.get(entryList.size() - 1).timestamp.toString(DateTimeFormat.forPattern("MM/dd/YY")) + str;
                    } else {
                        data = data2;
                    }
                    String data3 = data + "</ul>";
                    ((HtmlTextView) this.dataText).setHtmlData(data3);
                    // The visibility change is posted to run through the view's message queue
                    // after the HTML has been set.
                    this.dataText.post(new Runnable() {
                        @Override
                        public void run() {
                            KinsaDataScreen.this.dataText.setVisibility(0);
                        }
                    });
                    return;
                }
                KinsaEntry entry2 = entryList.get(i);
                data2 = data2 + "<li>" + entry2.value + "&deg;&nbsp;-&nbsp;" + entry2.formattedTime + str;
                i++;
            }
        } catch (Exception e) {
            Logger2.logError(this, "Unable to load Kinsa data: " + e.getMessage());
            this.activity.showError(SdkCore.config.getLocalizedString("Error") + " : " + SdkCore.config.getLocalizedString("Unable to load Kinsa data"));
            // Clearing the data makes later refreshes show the help state instead of parsing the
            // same bad input again.
            kinsaData = null;
            // Posted rather than called directly, so it runs after refreshView has finished;
            // refreshView hides helpText and changes the button text after this method returns,
            // and the posted call then restores the help state.
            this.dataText.post(new Runnable() {
                @Override
                public void run() {
                    KinsaDataScreen.this.showHelpText();
                }
            });
        }
    }

    /**
     * Each alert text getter follows one rule: read the screen_data JSONObject from the screen
     * data, take one key with optString, which gives an empty string for a missing key, and fall
     * back to a localized default when the object is absent or the value is empty.
     */
    private String getDeleteAlertButtonText() {
        JSONObject screenData;
        Object appData = this.screen.data.get("screen_data");
        if (appData == null || !(appData instanceof JSONObject) || (screenData = (JSONObject) appData) == null) {
            return SdkCore.config.getLocalizedString("Delete Kinsa Data");
        }
        String buttonText = screenData.optString("delete_kinsa_data_alert_button");
        if (buttonText.isEmpty()) {
            return SdkCore.config.getLocalizedString("Delete Kinsa Data");
        }
        return buttonText;
    }

    private String getDeleteAlertTitle() {
        JSONObject screenData;
        Object appData = this.screen.data.get("screen_data");
        if (appData == null || !(appData instanceof JSONObject) || (screenData = (JSONObject) appData) == null) {
            return SdkCore.config.getLocalizedString("Are you sure?");
        }
        String buttonText = screenData.optString("delete_kinsa_data_alert_title");
        if (buttonText.isEmpty()) {
            return SdkCore.config.getLocalizedString("Are you sure?");
        }
        return buttonText;
    }

    private String getUpdateDataText() {
        String buttonText;
        JSONObject screenData;
        Object appData = this.screen.data.get("screen_data");
        // Same fallback rule as the other getters, written as a single condition.
        if (!(appData == null || !(appData instanceof JSONObject) || (screenData = (JSONObject) appData) == null || (buttonText = screenData.optString("update_kinsa_data_text")) == null)) {
            if (!buttonText.isEmpty()) {
                return buttonText;
            }
        }
        return SdkCore.config.getLocalizedString("Retrieve Kinsa data again");
    }

    private String getUpdateAppButtonText() {
        JSONObject screenData;
        Object appData = this.screen.data.get("screen_data");
        if (appData == null || !(appData instanceof JSONObject) || (screenData = (JSONObject) appData) == null) {
            return SdkCore.config.getLocalizedString("Update Kinsa App");
        }
        String buttonText = screenData.optString("update_kinsa_app_alert_button");
        if (buttonText.isEmpty()) {
            return SdkCore.config.getLocalizedString("Update Kinsa App");
        }
        return buttonText;
    }

    private String getUpdateAppCancelText() {
        JSONObject screenData;
        Object appData = this.screen.data.get("screen_data");
        if (appData == null || !(appData instanceof JSONObject) || (screenData = (JSONObject) appData) == null) {
            return SdkCore.config.getLocalizedString("Not Now");
        }
        String buttonText = screenData.optString("update_kinsa_app_alert_cancel_button");
        if (buttonText.isEmpty()) {
            return SdkCore.config.getLocalizedString("Not Now");
        }
        return buttonText;
    }

    private String getUpdateAppMessage() {
        JSONObject screenData;
        Object appData = this.screen.data.get("screen_data");
        if (appData == null || !(appData instanceof JSONObject) || (screenData = (JSONObject) appData) == null) {
            SdkConfig notificationHelper = SdkCore.config;
            // The default message has the SDK name substituted for %s.
            return notificationHelper.getLocalizedString("Please update the Kinsa app so it's compatible with the %s app", notificationHelper.getSdkName());
        }
        String buttonText = screenData.optString("update_kinsa_app_alert_message");
        if (buttonText.isEmpty()) {
            SdkConfig notificationHelper2 = SdkCore.config;
            return notificationHelper2.getLocalizedString("Please update the Kinsa app so it's compatible with the %s app", notificationHelper2.getSdkName());
        }
        return buttonText;
    }

    private String getUpdateAppTitle() {
        JSONObject screenData;
        Object appData = this.screen.data.get("screen_data");
        if (appData == null || !(appData instanceof JSONObject) || (screenData = (JSONObject) appData) == null) {
            return SdkCore.config.getLocalizedString("Kinsa needs to be updated");
        }
        String buttonText = screenData.optString("update_kinsa_app_alert_title");
        if (buttonText.isEmpty()) {
            return SdkCore.config.getLocalizedString("Kinsa needs to be updated");
        }
        return buttonText;
    }

    /**
     * Checks the installed external app's version before launching it; an outdated app gets the
     * update dialog instead. Any failure in the check, such as the package not being installed, is
     * only logged and leaves shouldUpdate false, so the launch is still attempted and its own
     * catch reports the missing app.
     */
    private void openKinsaApp() {
        boolean shouldUpdate = false;
        try {
            PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getResources().getString(StringIds.kinsaPackageName), 1);
            // Keep only digits and dots of the installed version
            String version = "";
            for (int i = 0; i < packageInfo.versionName.length(); i++) {
                char versionChar = packageInfo.versionName.charAt(i);
                // Each character is tested on its own, so the pattern accepts a single digit or a
                // dot; a version name of v5.3.1 becomes 5.3.1.
                if (Character.toString(versionChar).matches("^[0-9]|[.]")) {
                    version = version + versionChar;
                }
            }
            // A positive result from compareVersions against 5.4.0 marks the installed app as
            // outdated.
            if (SdkUtils.compareVersions("5.4.0", version) > 0) {
                shouldUpdate = true;
            }
            Logger2.logInfo(this, "kinsa app version: " + version + ", is outdated: " + shouldUpdate);
        } catch (Exception e) {
            Logger2.logError(this, "error checking kinsa app version " + e.getMessage());
        }
        if (shouldUpdate) {
            showUpdateDialog();
            return;
        }
        // The return action is the host package name with "com." removed plus a fixed suffix, so
        // com.example.app yields example.app.intent.action.DATA_RECEIVED; replace removes every
        // occurrence, not only the prefix.
        String returnAction = this.activity.getPackageName().replace("com.", "") + ".intent.action.DATA_RECEIVED";
        Intent intent = new Intent(this.activity.getResources().getString(StringIds.kinsaIntentAction));
        intent.putExtra("version", "1.0");
        intent.putExtra("action", returnAction);
        try {
            this.activity.startActivity(intent);
            this.activity.awaitingResult = false;
        } catch (ActivityNotFoundException e2) {
            this.activity.showError(SdkCore.config.getLocalizedString("Error") + ": " + SdkCore.config.getLocalizedString("Unable to open Kinsa app"));
        }
    }

    /**
     * Converts each reading from Celsius to Fahrenheit text with one decimal (37.0 gives 32 + 66.6
     * = 98.6) and parses the ISO timestamp string into a DateTime. A missing key or a malformed
     * entry throws, which loadKinsaData turns into its error path; sorting happens once after all
     * entries are added.
     */
    private void parseEntries(JSONArray entries, ArrayList<KinsaEntry> entryList) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            double value = entry.getDouble("degreesCelsius");
            String fahrenheit = String.format("%.1f", 32.0d + (1.8d * value));
            DateTime dt = new DateTime(entry.getString("timestamp"));
            entryList.add(new KinsaEntry(fahrenheit, dt, dt.toString(DateTimeFormat.forPattern("MM/dd/YY h:mm aa"))));
        }
        Collections.sort(entryList);
    }

    /**
     * Chooses between the help state and the data state from kinsaData alone; any of the four
     * views may be absent, so each is null-checked.
     */
    private void refreshView() {
        if (kinsaData == null) {
            showHelpText();
            return;
        }
        View view = this.deleteDataButton;
        if (view != null) {
            view.setVisibility(0);
        }
        if (this.dataText != null) {
            loadKinsaData();
        }
        View view2 = this.helpText;
        if (view2 != null) {
            view2.setVisibility(8);
        }
        View view3 = this.getDataButton;
        // Uses the SDK FieldView type here, not the app.ui FieldView that the dialogs read their
        // field from.
        if (view3 != null && (view3 instanceof com.gardafen.members.sdk.views.FieldView)) {
            ((com.gardafen.members.sdk.views.FieldView) view3).setText(getUpdateDataText());
        }
    }

    /**
     * Reverses refreshView's data state: hides the delete button and data text, shows the help
     * text, and restores the button title saved on the last tap when there is one.
     */
    private void showHelpText() {
        View view = this.deleteDataButton;
        if (view != null) {
            view.setVisibility(8);
        }
        View view2 = this.dataText;
        if (view2 != null) {
            view2.setVisibility(8);
        }
        View view3 = this.helpText;
        if (view3 != null) {
            view3.setVisibility(0);
        }
        View view4 = this.getDataButton;
        if (view4 != null && (view4 instanceof com.gardafen.members.sdk.views.FieldView)) {
            String str = this.selectedTitle;
            if (str != null) {
                ((com.gardafen.members.sdk.views.FieldView) view4).setText(str);
            }
        }
    }

    /**
     * Builds a one-button dialog whose button takes the get-data button's field color, or the
     * screen bar color when that field or its color is missing; the cancel button uses the
     * platform's cancel label.
     */
    private void showDeleteDialog() {
        ArrayList<Field> buttons = new ArrayList<>();
        Field deleteButton = new Field();
        deleteButton.title = getDeleteAlertButtonText();
        String deleteColor = null;
        View view = this.getDataButton;
        if (view != null && (view instanceof FieldView)) {
            Field field = ((FieldView) view).getField();
            if (field != null) {
                deleteColor = field.color;
            }
        }
        if (deleteColor != null) {
            deleteButton.color = deleteColor;
        } else {
            deleteButton.color = this.screen.barColor;
        }
        deleteButton.clickActionListener = new ClickActionListener() {
            @Override
            public void onClick(Field deleteButton) {
                // Deletion happens only after ensureSignedIn completes; clearing the static data
                // and then refreshing switches the screen to the help state.
                KinsaDataScreen.this.activity.ensureSignedIn(true, new MainActivity2.CompletionListener() {
                    @Override
                    public void onComplete() {
                        KinsaDataScreen.kinsaData = null;
                        KinsaDataScreen.this.refreshView();
                    }
                });
            }
        };
        buttons.add(deleteButton);
        this.activity.showDialog(getDeleteAlertTitle(), null, null, this.activity.getResources().getString(android.R.string.cancel), buttons, false, null);
    }

    /**
     * Same button setup as showDeleteDialog, but with the title, message and cancel text from
     * screen_data.
     */
    private void showUpdateDialog() {
        ArrayList<Field> buttons = new ArrayList<>();
        Field updateButton = new Field();
        updateButton.title = getUpdateAppButtonText();
        String updateColor = null;
        View view = this.getDataButton;
        if (view != null && (view instanceof FieldView)) {
            Field field = ((FieldView) view).getField();
            if (field != null) {
                updateColor = field.color;
            }
        }
        if (updateColor != null) {
            updateButton.color = updateColor;
        } else {
            updateButton.color = this.screen.barColor;
        }
        updateButton.clickActionListener = new ClickActionListener() {
            @Override
            public void onClick(Field updateButton) {
                KinsaDataScreen.this.activity.ensureSignedIn(true, new MainActivity2.CompletionListener() {
                    @Override
                    public void onComplete() {
                        // After sign-in completes, the package name is passed to
                        // SdkUtils.openPlayStore.
                        SdkUtils.openPlayStore(KinsaDataScreen.this.activity, KinsaDataScreen.this.activity.getResources().getString(StringIds.kinsaPackageName));
                    }
                });
            }
        };
        buttons.add(updateButton);
        this.activity.showDialog(getUpdateAppTitle(), null, getUpdateAppMessage(), getUpdateAppCancelText(), buttons, false, null);
    }

    @Override
    public void onScreenDestroyed() {
        // Clearing the shared static value on destroy keeps old readings from showing on the next
        // instance or from being sent by fillRequestParams again.
        kinsaData = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume so the views reflect whatever kinsaData holds at that moment.
        refreshView();
    }

    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);
        // The four views are looked up by key in valdaLor; any that are missing stay null and the
        // other methods skip them.
        this.deleteDataButton = (View) this.valdaLor.get("delete_kinsa_data_button");
        this.getDataButton = (View) this.valdaLor.get("get_kinsa_data_button");
        this.dataText = (View) this.valdaLor.get("kinsa_data_text");
        this.helpText = (View) this.valdaLor.get("kinsa_help_text");
        // Renders once before the listeners are attached, so the first state shown matches
        // kinsaData.
        refreshView();
        View view = this.getDataButton;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field title is saved before anything else changes the button text, so
                    // showHelpText can restore it later.
                    View view2 = KinsaDataScreen.this.getDataButton;
                    if (view2 instanceof FieldView) {
                        Field field = ((FieldView) view2).getField();
                        if (field != null) {
                            KinsaDataScreen.this.selectedTitle = field.title;
                        }
                    }
                    View view3 = KinsaDataScreen.this.getDataButton;
                    if (view3 instanceof com.gardafen.members.sdk.views.FieldView) {
                        ((com.gardafen.members.sdk.views.FieldView) view3).onAccept();
                        // onCancel is posted on the button itself to run 500 ms after onAccept.
                        KinsaDataScreen.this.getDataButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((com.gardafen.members.sdk.views.FieldView) KinsaDataScreen.this.getDataButton).onCancel();
                            }
                        }, 500);
                    }
                    // The app launch runs on every tap, whichever FieldView type the button is.
                    KinsaDataScreen.this.openKinsaApp();
                }
            });
        }
        View view2 = this.deleteDataButton;
        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KinsaDataScreen.this.showDeleteDialog();
                }
            });
        }
    }

    @Override // app.screens2.BaseScreen
    public void fillRequestParams(RequestParams params) {
        // Adds kinsa_data only when the value is non-empty, so requests without readings carry
        // only the parameters the superclass filled.
        super.fillRequestParams(params);
        String str = kinsaData;
        if (str != null && !str.isEmpty()) {
            params.params.put("kinsa_data", kinsaData);
        }
    }
}
