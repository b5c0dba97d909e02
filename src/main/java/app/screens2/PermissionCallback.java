/*
 * Handles the result of the CALL_PHONE request made by PhoneCallAction. It acts only on request
 * code 34567: on a grant it starts the call intent it was built with, and on a denial it clears
 * the activity's awaiting flag and shows a localized message. Any result sets
 * awaitingPermissionResult to true first, so other request codes leave it true.
 */
package app.screens2;

import android.content.Intent;
import android.content.pm.PackageManager;

import app.ui.PermissionResultListener;

import com.gardafen.members.sdk.SdkCore;

class PermissionCallback implements PermissionResultListener {

    /** Associated phone call action */
    final PhoneCallAction phoneCall;
    /** Intent to proxy */
    final Intent intent;

    PermissionCallback(PhoneCallAction phoneCall, Intent intent) {
        this.phoneCall = phoneCall;
        this.intent = intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        phoneCall.screen.activity.awaitingPermissionResult = true;

        if (requestCode == 34567) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BaseScreen.startCallIntent(phoneCall.screen, intent, phoneCall.action);
            } else {
                phoneCall.screen.activity.awaitingPermissionResult = false;
                phoneCall.screen.showMessage(SdkCore.config.localize("Phone permission denied"));
            }
        }
    }
}
