/*
 * Sets up the help center settings screen so that its "reportAProblemButton" field opens a dialog
 * of email options. The options are read from screen_data.report_a_problem when the button is
 * tapped. Each option becomes a styled radio button that opens an email app through a mailto
 * chooser, filling in the option's recipient, subject and body, and then closes the dialog. If the
 * field is missing, no listener is attached.
 */
package app.screens;

import app.core.ResourceIds;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.ClickActionListener;

import app.screens2.BaseScreen;
import app.ui.SdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HelpCenterSettingsViewController extends BaseScreen {
    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);

        Field reportProblemField = Field.getFieldByName(screen.fields, "reportAProblemButton");

        if (reportProblemField == null) {
            return;
        }

        reportProblemField.setOnActionListener(new ClickActionListener() {
            @Override
            public void onClick(Field field) {
                // screen_data is read on each tap, not at setup, so the dialog reflects
                // screen.data at tap time. If screen_data or report_a_problem is missing, or
                // email_options is not an array, the tap does nothing.
                Object screenDataObj = screen.data.get("screen_data");

                if (screenDataObj != null && screenDataObj instanceof JSONObject) {
                    JSONObject screenDataObj2 = (JSONObject) screenDataObj;
                    JSONObject reportProblemObj = screenDataObj2.optJSONObject("report_a_problem");

                    if (reportProblemObj != null) {
                        String title = reportProblemObj.optString("title");
                        JSONArray emailOptions = reportProblemObj.optJSONArray("email_options");

                        if (emailOptions != null) {
                            Dialog dialog = activity.createOptionsDialog();
                            dialog.show();

                            // The title, close button and radio group are found through the
                            // dialog's own view tree by the ids in ResourceIds.
                            TextView problemTitle = (TextView) dialog.findViewById(ResourceIds.dialogTitle);
                            problemTitle.setText(title);

                            TextView closeBtn = (TextView) dialog.findViewById(ResourceIds.dialogCloseButton);
                            closeBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.dismissDialog();
                                }
                            });

                            RadioGroup group = (RadioGroup) dialog.findViewById(ResourceIds.dialogOptionsGroup);

                            for (int i = 0; i < emailOptions.length(); ++i) {
                                JSONObject emailOption = emailOptions.optJSONObject(i);

                                // Entries that are not JSON objects get no radio button.
                                if (emailOption != null) {
                                    RadioButton radioButton = SdkUtils.createStyledRadioButton(activity);
                                    radioButton.setText(emailOption.optString("title"));
                                    radioButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // An empty or missing recipient falls back to the
                                            // configured support email. An empty subject falls
                                            // back to the localized "Report a Problem". An empty
                                            // body is sent as an empty string.
                                            String recipient = emailOption.optString("recipient").isEmpty() ? SdkCore.config.getSupportEmail() : emailOption.optString("recipient");
                                            String subject = emailOption.optString("subject").isEmpty() ? SdkCore.config.localize("Report a Problem") : emailOption.optString("subject");
                                            String body = emailOption.optString("body");

                                            // ACTION_SENDTO with a mailto Uri matches only apps
                                            // that handle mailto, so the chooser lists email
                                            // clients. fromParts encodes the recipient as the
                                            // scheme-specific part.
                                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                                        "mailto", recipient, null));
                                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                            emailIntent.putExtra(Intent.EXTRA_TEXT, body);

                                            activity.startActivity(Intent.createChooser(emailIntent, SdkCore.config.localize("Send email...")));
                                            // The options dialog is dismissed once the chooser has
                                            // been started.
                                            activity.dismissDialog();
                                        }
                                    });

                                    group.addView(radioButton);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
