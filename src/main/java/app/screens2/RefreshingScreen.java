/*
 * Screen that refreshes itself 1500 ms after it is shown, by posting refreshTask to the main
 * handler. Pausing or destroying the screen removes the pending task, so no refresh runs after the
 * screen leaves. Showing it also clears DataScreen's cached data and, when the reloadStrings
 * resource flag is true, reloads the SDK config.
 */
package app.screens2;

import resources.BoolIds;

import app.navigation.ScreenArgs;
import app.screens.DataScreen;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;

import java.util.HashMap;

public final class RefreshingScreen extends BaseScreen {

    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            refreshScreen();
        }
    };

    @Override
    public void onScreenDestroyed() {
        activity.getMainHandler().removeCallbacks(refreshTask);
    }

    @Override
    public void onScreenShown(ScreenArgs args, HashMap state) {
        super.onScreenShown(args, state);
        if(MainActivity.instance.getResources().getBoolean(BoolIds.reloadStrings))
            SdkCore.config.reload();

        DataScreen.cachedData = null;
        // Each show posts another copy; Handler.removeCallbacks removes every pending post of this
        // runnable.
        activity.getMainHandler().postDelayed(refreshTask, 1500);
    }

    @Override
    public void onScreenPaused() {
        activity.getMainHandler().removeCallbacks(refreshTask);
    }
}
