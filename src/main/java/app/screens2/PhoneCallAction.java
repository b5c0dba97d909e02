/*
 * Click listener that dials a stored phone number. On click it builds an ACTION_CALL intent for
 * "tel:" plus the number and starts it at once when CALL_PHONE is already granted. Otherwise it
 * registers a PermissionCallback holding the same intent, marks the activity as awaiting a result,
 * and requests the permission with code 34567, the code the callback checks.
 */
package app.screens2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.views.ClickActionListener;

class PhoneCallAction implements ClickActionListener {

    /** Associated screen */
    final BaseScreen screen;
    /** Phone number to use */
    final String phoneNumber;
    /** Action to perform */
    final Action action;

    PhoneCallAction(BaseScreen screen, String number, Action action) {
        this.screen = screen;
        this.phoneNumber = number;
        this.action = action;
    }

    @Override
    public void onClick(Field f) {
        // The number is appended as given, e.g. "123" gives the URI tel:123.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));

        intent.setData(Uri.parse("tel:" + phoneNumber));

        int granted = screen.activity.checkSelfPermission(Manifest.permission.CALL_PHONE);
        if (granted == PackageManager.PERMISSION_GRANTED) {
            BaseScreen.startCallIntent(this.screen, intent, action);
        } else {
            // The listener is set before requestPermissions so it is in place when the result
            // arrives.
            screen.activity.setPermissionResultListener(new PermissionCallback(this, intent));
            screen.activity.awaitingPermissionResult = true;
            screen.activity.requestPermissions(
                    new String[] { Manifest.permission.CALL_PHONE },
                    34567);
        }
    }
}
