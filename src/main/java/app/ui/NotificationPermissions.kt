package app.ui

import android.content.pm.PackageManager
import android.os.Build
import com.gardafen.members.sdk.MainActivity2

/** Notification-permission request flow. */
object NotificationPermissions {

    private const val REQUEST_CODE = 78901

    /**
     * Requests notification permission via [AppUtils.openNotificationSettings] with this flow's
     * request code.
     */
    fun requestPermission(mainAct: MainActivity2) {
        AppUtils.openNotificationSettings(mainAct, REQUEST_CODE)
    }

    /**
     * Requests the `POST_NOTIFICATIONS` permission, invoking [onComplete] with `true` if it's
     * granted and `false` if declined. Below API 33 it short-circuits to `true`.
     */
    fun requestNotificationPermission(mainAct: MainActivity2, onComplete: (Boolean) -> Unit) {
        // Below API 33, notifications need no runtime permission, so the request reports success.
        if (Build.VERSION.SDK_INT < 33) {
            onComplete(true)
            return
        }

        // The listener is installed before the request so the result callback cannot be missed.
        // Results carrying any other request code count as declined.
        mainAct.setPermissionResultListener { requestCode, _, grantResults ->
            if (requestCode == REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                logInfo("post_notification permission granted")
                onComplete(true)
            } else {
                logInfo("post_notification permission declined")
                onComplete(false)
            }
        }
        mainAct.requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), REQUEST_CODE)
    }
}
