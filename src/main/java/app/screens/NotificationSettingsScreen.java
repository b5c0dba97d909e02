package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Screen;

import app.screens2.BaseScreen;

/**
 * Settings screen that hides its explanatory labels and sends the user to this app's system
 * settings page.
 */
public final class NotificationSettingsScreen extends BaseScreen {
    public void openAppSettings() {
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.addCategory("android.intent.category.DEFAULT");
        // The "package:" URI opens the details page for this app rather than a general settings
        // list.
        localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        // The new-task flag lets the settings page open outside this activity's task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            // Errors are ignored, so a device with no matching settings activity just stays on
            // this screen.
            activity.startActivityForResult(localIntent, 0);
        }
        catch (Exception ex)
        {
            // swallow
        }
    }

    @Override
    public void onUrlResponse(UrlResponse response)
    {
        super.onUrlResponse(response);
        activity.header.update(true, false, null);
    }

    @Override
    public void onScreenSet(Screen screen)
    {
        super.onScreenSet(screen);
        View gotoPhoneLabel = (View) valdaLor.get("gotoSettingsLabel");
        View notifLabel = (View) valdaLor.get("notificationsLabel");
        View descLabel = (View) valdaLor.get("descriptionText");
        // Each label is hidden only if the screen built it.
        if (gotoPhoneLabel != null)
            gotoPhoneLabel.setVisibility(View.GONE);
        if (notifLabel != null)
            notifLabel.setVisibility(View.GONE);
        if (descLabel != null)
            descLabel.setVisibility(View.GONE);
    }

    @Override
    public void handleAction(String actionName)
    {
        if (actionName.equals("gotoPhoneSettings"))
        {
            openAppSettings();
        }
        else
        {
            super.handleAction(actionName);
        }
    }

}
