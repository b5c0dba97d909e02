/*
 * Routes named UI actions on the activation and login screens to navigation: it toggles between
 * the call-type and login screens, opens the health-card scan screen, and hands any other action
 * to the base screen. Each target screen is loaded by name and pushed onto the screen stack.
 */
package app.login;

import com.gardafen.members.sdk.data.Screen;

import app.screens2.BaseScreen;

public class ActivationScreen extends BaseScreen {

    private void showScanHealthCardScreen() {
        BaseScreen nextScreen = Screen.loadScreenByName(activity, "ActivationScanHealthCard");
        // The scan screen is pushed only when loading it by name produced a screen.
        if (nextScreen != null) {
            screenStackController.pushScreen(nextScreen, true);
        }
    }

    private void toggleLoginScreen() {
        // A screen name other than these two leaves the stack untouched.
        if (screen.name.equals("ActivationCallType")) {
            BaseScreen nextScreen = Screen.loadScreenByName(activity, "AuthorizationLogin");
            screenStackController.pushScreen(nextScreen, true);
        } else if (screen.name.equals("AuthorizationLogin")) {
            BaseScreen nextScreen = Screen.loadScreenByName(activity, "ActivationCallType");
            screenStackController.pushScreen(nextScreen, true);
        }
    }

    @Override
    public void handleAction(String str) {
        switch (str) {
            case "toggleLoginActivate":
                this.toggleLoginScreen();
                break;
            case "didPressScanHealthIDCardButton":
                showScanHealthCardScreen();
                break;

            default:
                super.handleAction(str);
        }
    }

}
