/*
 * Lists permission and service checks, each with a string key and its own handleRequest that
 * reports to a TaskListener. The Bluetooth constant and the two permission constants check state
 * synchronously. Each calls onFinished when its condition is already met and a different listener
 * method per constant otherwise. The location service constant instead calls
 * SdkUtils.requestLocationUpdates and forwards that call's later success or failure.
 */
package app.ui

import android.Manifest
import android.app.Activity

enum class PermissionRequestType(val key: String) {
    SERVICE_BLUETOOTH("service_bluetooth") {
        override fun handleRequest(requestHandler: TaskListener, activity: Activity) = if (SdkUtils.isBluetoothEnabled())
            requestHandler.onFinished(this)
        else
            requestHandler.onStarted(this)
    },
    SERVICE_LOCATION("service_location") {
        override fun handleRequest(requestHandler: TaskListener, activity: Activity) {
            // The constant is captured here because inside the anonymous listener, this refers to
            // the listener object.
            val requestType = this
            SdkUtils.requestLocationUpdates(activity, object : SdkUtils.TaskListener {
                override fun onSuccess(response: com.google.android.gms.location.LocationSettingsResponse) = requestHandler.onFinished(requestType)
                override fun onFailure(error: Exception) = requestHandler.onError(requestType, error)
            })
        }
    },
    PERMISSION_LOCATION("permission_location") {
        override fun handleRequest(requestHandler: TaskListener, activity: Activity) {
            if (SdkUtils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION))
                requestHandler.onFinished(this)
            else
                requestHandler.onComplete(this)
        }
    },
    PERMISSIONS_VIDEO("permissions_video") {
        override fun handleRequest(requestHandler: TaskListener, activity: Activity) {
            if (SdkUtils.allPermissionsGranted(activity, PermissionConfig.PERMISSIONS))
                requestHandler.onFinished(this)
            else
                requestHandler.onCancelled(this)
        }
    };

    abstract fun handleRequest(requestHandler: TaskListener, activity: Activity)
}
