package app.screens;

import app.res.BoolIds;
import app.res.ResourceIds;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.screens2.BaseScreen;
import app.ui.ColorUtils2;
import app.ui.FontStyles;
import app.ui.SdkUtils;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.views.CallToActionButton;
import com.gardafen.members.sdk.views.ClickActionListener;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;

/**
 * Settings screen that adds a demo mode button in non-members builds with debug options shown, and
 * fills in the version and rate button.
 */
public final class DemoModeScreen extends BaseScreen
{
    ///////// Instance Members /////////  

    // Our actual demo mode state.
    private boolean demoModeOn;

    // Our main screen control.
    private CallToActionButton demoModeSwitch;


    ///////// Instance Methods /////////

    private void addDemoModeField()
    {
        // Collect existing fields.
        if(screen.fields.size() > 0)
        {
            // Only the last field may carry TDFieldOptionIsLast, so it moves from the old last
            // field to the new button.
            Field lastField = (Field)screen.fields.get(screen.fields.size() - 1);
            if(lastField != null && lastField.params.contains("TDFieldOptionIsLast"))
                lastField.params.remove("TDFieldOptionIsLast");
        }

        // Create a simplified field object.
        Field demoModeButton = new Field();
        demoModeButton.params.add("TDFieldOptionIsLast");
        demoModeButton.name = "demoModeButton";
        demoModeButton.title = SdkCore.config.getString("Demo Mode");
        demoModeButton.type = "settingsButton";
        // The button is tied to this screen like the other fields.
        demoModeButton.screen = screen;

        // Now add this field back to the screen.
        screen.fields.add(demoModeButton);
    }

    private void showShareDialog()
    {
        // Create and show the dialog.
        final Dialog dialog = this.activity.createDialog();
        // The dialog is shown before its views are looked up and filled.
        dialog.show();

        // Populate the text title.
        TextView titleLabel = (TextView)dialog.findViewById(ResourceIds.dialogMessage);
        // The username falls back to empty when no user is signed in.
        String currentUser = (SdkCore.lifecycle.getCurrentUser() != null ? SdkCore.lifecycle.getCurrentUser().getUsername() : "");
        String formatString = SdkCore.config.getString("Share the below params with someone using the Video Demo App.");
        formatString += "\n\n";
        formatString += SdkCore.config.getString("Server: %s", ApiClient.baseUrl);
        formatString += "\n";
        formatString += SdkCore.config.getString("Username: %s", currentUser);
        titleLabel.setText(formatString);
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        // Create the demo mode switch title.
        final String title = SdkCore.config.getString(demoModeOn ? "Turn OFF" : "Turn ON");
        dialog.findViewById(ResourceIds.dialogClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                activity.dismissDialog();
            }
        });

        // Populate the dynamic buttons from data in this dialog.
        RadioGroup alertsContent = (RadioGroup)dialog.findViewById(ResourceIds.dialogOptions);

        // 0: Demo mode switch.
        RadioButton radioButton = SdkUtils.createStyledRadioButton(activity);
        radioButton.setText(title);
        radioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismiss the dialog.
                activity.dismissDialog();

                // Process the action.
                demoModeOn = !demoModeOn;
                AppPreferences.Companion.peekInstance().setDemoModeEnabled(demoModeOn);
                bindDemoSwitch();
            }
        });
        alertsContent.addView(radioButton);

        // 1: Share button.
        radioButton = SdkUtils.createStyledRadioButton(activity);
        radioButton.setText(SdkCore.config.getString("Send Demo Credentials"));
        radioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismiss the dialog.
                activity.dismissDialog();

                // Create a text to share.
                String text = "videodemo://demo/?server="+ApiClient.baseUrl+"&username="+currentUser;

                // Present an Android share activity.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(Intent.createChooser(sendIntent, "Send Demo Credentials"));
            }
        });
        alertsContent.addView(radioButton);
    }

    private void showRateDialog()
    {
        // Create and show the dialog.
        final Dialog dialog = activity.createDialog();
        dialog.show();

        // Populate the text title.
        TextView rateLabel = (TextView)dialog.findViewById(ResourceIds.dialogMessage);
        rateLabel.setText(SdkCore.config.getString("Are you loving %s", SdkCore.config.getSdkName()));
        TDFont.setFont(rateLabel, FontStyles.mediumFont().withMediumBodySize(activity));

        // Close the dialog from its close button.
        dialog.findViewById(ResourceIds.dialogClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                activity.dismissDialog();
            }
        });

        // Populate the dynamic buttons from data in this dialog.
        RadioGroup alertsContent = (RadioGroup)dialog.findViewById(ResourceIds.dialogOptions);

        // 0: Positive button.
        RadioButton radioButton = SdkUtils.createStyledRadioButton(activity);
        radioButton.setText(SdkCore.config.getString("Love it!"));
        radioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismiss the dialog.
                activity.dismissDialog();

                // Manually run the "rate it" action.
                Action action = new Action();
                action.type = "gardafenAppStore";
                // The store action carries an empty value; its type alone selects it.
                action.value = "";
                performAction(action, null);
            }
        });
        alertsContent.addView(radioButton);

        // 1: Questions button.
        radioButton = SdkUtils.createStyledRadioButton(activity);
        radioButton.setText(SdkCore.config.getString("I have questions"));
        radioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismiss the dialog.
                activity.dismissDialog();

                // Manually run the "questions" action.
                Action action = new Action();
                action.type = "screen";
                action.value = "SettingsRateQuestions";
                performAction(action, null);
            }
        });
        alertsContent.addView(radioButton);

        // 2: Negative button.
        radioButton = SdkUtils.createStyledRadioButton(activity);
        radioButton.setText(SdkCore.config.getString("Not really"));
        radioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismiss the dialog.
                activity.dismissDialog();

                // Manually run the "not really" action.
                Action action = new Action();
                action.type = "screen";
                action.value = "SettingsRateNotReally";
                performAction(action, null);
            }
        });
        alertsContent.addView(radioButton);
    }

    private void bindDemoSwitch()
    {
        // If no switch is found, return.
        if(demoModeSwitch == null) return;

        // Configure the switch to open the share dialog when clicked.
        demoModeSwitch.getField().clickActionListener = new ClickActionListener()
        {
            @Override
            public void onClick(Field field)
            {
                showShareDialog();
            }
        };

        // Show the current demo mode state.
        int textColor = ColorUtils2.parseColor(activity, "lightGray");
        // The side text reflects demoModeOn as read when the field was added or last toggled.
        if(demoModeOn)
            demoModeSwitch.setSideText("ON", textColor, true);
        else
            demoModeSwitch.setSideText("OFF", textColor, true);
    }


    ///////// Overrides /////////

    @Override
    public void onScreenStopped()
    {
        super.onScreenStopped();

        // Unregister our app state.
        this.unregisterState(screen);
    }

    @Override
    public void onScreenSet(Screen appState)
    {
        // Add the demo mode field only when it is missing and allowed.
        if(Field.getFieldByName(appState.fields, "demoModeButton") == null)
            if(!activity.getResources().getBoolean(BoolIds.hideDebugOptions))
                if(!SdkUtils.isMembersApp(activity))
                {
                    // Get our actual demo mode state.
                    demoModeOn = AppPreferences.Companion.peekInstance().isDemoModeEnabled();

                    // Add the demo mode switch field.
                    addDemoModeField();
                }

        // The field must be added before the base load so a view is built for it.
        super.onScreenSet(appState);

        // Find and cache our views.
        if(valdaLor.containsKey("demoModeButton"))
            if(valdaLor.get("demoModeButton") instanceof CallToActionButton)
                demoModeSwitch = (CallToActionButton)valdaLor.get("demoModeButton");

        // Bind the demo mode switch.
        bindDemoSwitch();

        // Find and populate the version label field.
        View view = (View)valdaLor.get("versionLabel");
        if(view != null && view instanceof FormTextLabelTextView)
        {
            // Append the version code and API host unless debug details are hidden.
            String parameter = "";
            // Version code and API host are shown only when debug options are visible and the
            // build is not the standalone SDK.
            if(!activity.getResources().getBoolean(BoolIds.hideDebugOptions) && !SdkUtils.isStandaloneSdk())
                parameter = " ("+activity.getBuildNumber()+") - "+ApiClient.baseUrl;
            ((FormTextLabelTextView)view).setText(SdkCore.config.getString("Version %s", activity.getVersionName(activity) + parameter));
        }

        // Append the rate button listener.
        Field rateField = Field.getFieldByName(appState.fields, "rateButton");
        if(rateField != null)
            if(rateField.view != null && rateField.view instanceof CallToActionButton)
                rateField.setOnActionListener(new ClickActionListener()
                {
                    @Override
                    public void onClick(Field field)
                    {
                        showRateDialog();
                    }
                });
    }
}
