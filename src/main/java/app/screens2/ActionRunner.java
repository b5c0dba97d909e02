/*
 * Runs a screen action on the main thread, where ActionLauncher posts it. It strips one leading
 * slash from the action value. Then it either shows a HUD screen for the action and stops, or
 * rebuilds the screen's request parameters and starts the screen's ApiRequestTask with the action
 * value as its path. On the HUD path no request is sent and requestParams is not rebuilt, so the
 * HUD gets the screen's existing params.
 */
package app.screens2;

import app.ui.Logger2;
import app.ui.SdkUtils;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.views.FieldView;

class ActionRunner implements Runnable {

    /** context launcher for this runnable */
    final ActionLauncher launcher;

    ActionRunner(ActionLauncher launcher)
    {
        this.launcher = launcher;
    }

    @Override
    public void run() {

        // The value is changed in place on the shared Action object, and replaceFirst removes only
        // one slash, so "//a" becomes "/a".
        if (launcher.action.value.startsWith("/"))
            launcher.action.value = launcher.action.value.replaceFirst("\\/", "");

        // query hud info
        if (launcher.showHud)
        {
            // Used unless the action data has a "message" key; title stays null unless the data
            // has a "title" key.
            String message = SdkCore.config.localize("One moment please...");
            String title = null;

            if (launcher.action.data != null && launcher.action.data.has("message"))
                message = launcher.action.data.optString("message");

            if (launcher.action.data != null && launcher.action.data.has("title"))
                title = launcher.action.data.optString("title");

            Logger2.logInfo(this, " showing HUD view : " + message);

            launcher.screen.activity.showHud(BaseScreen.screenForAction(launcher.screen, launcher.action), title, message, launcher.screen.requestParams.params, launcher.action, launcher.field);

            if (launcher.field != null && launcher.field.view != null && launcher.field.view instanceof FieldView)
                ((FieldView)launcher.field.view).onCancel();

            return;
        }

        // requestParams is replaced before the member id is added, so params from an earlier
        // request are not carried over.
        launcher.screen.requestParams = launcher.screen.createRequestParams();

        if (SdkCore.currentUser != null && !launcher.screen.excludesMemberId())
        {
            // A result of -1 is taken as no usable id, and then the key is left out.
            int memberID = SdkUtils.parseIntOrDefault(SdkCore.currentUser.getMemberID());
            if (memberID != -1)
                launcher.screen.requestParams.params.put("logged_in_member_id", memberID);
        }

        String method = launcher.action.method;
        // Only the exact string "GET" gives GET; null, "get" or any other value gives POST.
        ApiClient.HttpMethod verb = (method != null && method.equals("GET") ? ApiClient.HttpMethod.GET : ApiClient.HttpMethod.POST);

        // API action
        AsyncTaskInstrumentation.execute(launcher.screen.new ApiRequestTask(launcher.field, verb), new String[]{launcher.action.value});
    }
}
