package app.screens;

import android.view.View;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormFieldView;

import app.screens2.BaseScreen;

import app.ui.FieldView;
import app.ui.DownloadController;

/**
 * Handles switching between API backend servers at runtime.
 *
 * <p>Shows the current server on load and, on the switch action, applies the chosen server URL,
 * persists it and clears session state.
 */
public final class ServerSwitchHandler extends BaseScreen {

    /**
     * Determines the selected server URL from the UI selections and, if it differs from the current value,
     * saves it to preferences and clears session state.
     */
    private void applySelectedServer() {
        // Reads the "environment" choice; if that view is missing or not a FieldView the method
        // returns without closing the screen.
        View v = (View) valdaLor.get("environment");
        if (!(v instanceof FieldView)) return;
        FieldView fv = (FieldView) v;
        Object fieldValue = fv.getFieldValue();
        String serverUrl = fieldValue.toString();
        // For the "Other" options, the text entry replaces the label; if that entry view is
        // missing, serverUrl stays the literal label and is saved as-is.
        if (serverUrl.equals("Other")) {
            View s = (View) valdaLor.get("other_server");
            if (s instanceof FormFieldView) serverUrl = ((FormFieldView) s).getFieldValue();
        }
        else if (serverUrl.equals("Other-Cervalis")) {
            View cs = (View) valdaLor.get("other_cervalis_server");
            if (cs instanceof FormFieldView) serverUrl = "https://mobile-api-"+((FormFieldView) cs).getFieldValue()+".vendor.example/";
        }
        else if (serverUrl.equals("Other-Cervalis-VPN")) {
            View cs_dev = (View) valdaLor.get("other_cervalis_vpn_server");
            if (cs_dev instanceof FormFieldView) serverUrl = "https://"+(((FormFieldView) cs_dev).getFieldValue())+"-mobile-api.dev.us3.vendor.example/";
        }
        else if (serverUrl.equals("AWS")) {
            View awsn = (View) valdaLor.get("aws_server_name");
            View awskeyv = (View) valdaLor.get("aws_server_cluster");
            if (awsn instanceof FormFieldView && awskeyv instanceof FormFieldView) {
                String awsName = ((FormFieldView) awsn).getFieldValue();
                String awsKey = ((FormFieldView) awskeyv).getFieldValue();
                // When the name or cluster is blank, nothing is saved and the screen stays open.
                if (awsName != null && ! awsName.isEmpty() && awsKey != null && ! awsKey.isEmpty()) {
                    // Choosing "other" as the cluster takes the free-text cluster field instead.
                    if (awsKey.equals("other")) {
                        View other = (View) valdaLor.get("other_aws_server_cluster");
                        if (other instanceof FormFieldView) awsKey = ((FormFieldView) other).getFieldValue();
                    }
                    serverUrl = "https://mobile-api."+awsName+"."+awsKey+".vendor-cloud.example/";
                }
                else return;
            }
        }
        String currentServer = ApiClient.baseUrl;
        // Session state is reset only on an actual change; picking the current server just closes
        // the screen.
        if (! serverUrl.equals(currentServer)) {
            ApiClient.baseUrl = serverUrl;
            AppPreferences prefs = AppPreferences.Companion.peekInstance();
            prefs.setServerUrl(serverUrl);

            //Clear session
            SdkCore.tracker = null;
            prefs.setSessionStartTime(-1L);
            prefs.setLastActivityTime(-1L);
            SdkCore.sessionHolder.setStatus(DownloadController.DownloadStatus.NOT_READY);
            activity.resetSession();
            SdkCore.apiConfig.clearAuth();
            activity.restart();
        }
        // Runs on both paths, including after restart has been requested.
        screenStackController.getTopScreen().finishScreen();
    }

    @Override
    public void onScreenSet(Screen screen) {
        // Show the current server URL
        Field currentServer = Field.getFieldByName(screen.fields, "currentServer");
        if (currentServer != null) {
            currentServer.title = "Current Server:\n"+ApiClient.baseUrl;
        }

        // The title is set before super.bindScreen so the bound view shows the current server URL.
        super.onScreenSet(screen);
    }

    @Override
    public void handleAction(String key) {
        if (key.equals("switchServer")) {
            applySelectedServer();
        }
        else {
            super.handleAction(key);
        }
    }
}
