/*
 * Works through a queue of permission and service requests listed in the screen's "required" data,
 * and once the queue is empty it runs the action of the "requestServicesButton" field. onScreenSet
 * fills the queue and makes that button call processNextRequest, which passes the head request to
 * handleRequest with this controller as its TaskListener. The callbacks then ask for Bluetooth,
 * video permissions, location services or the location permission. On success they call
 * onFinished, which dequeues the request and moves on. currentRequest lets the shared result
 * listeners and the Bluetooth receiver check which request is pending.
 */
package app.screens

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import com.google.android.gms.common.api.ResolvableApiException as ResolvableException
import app.navigation.ScreenArgs
import permissions.PermissionListener as PermissionController
import permissions.PermissionType
import app.screens2.BaseScreen
import app.ui.JsonConverter
import app.ui.PermissionConfig
import app.ui.PermissionRequestType
import app.ui.SdkUtils
import app.ui.TaskListener
import app.ui.Logger2
import app.ui.flattenFields
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.ClickActionListener
import com.gardafen.members.sdk.data.Screen
import org.json.JSONArray

open class ServiceRequestController : BaseScreen(), TaskListener {
    private var currentRequest: PermissionRequestType? = null
    /**
     * The head is the request in progress and stays queued until onFinished removes it, so a
     * denied request is asked again on the next button press.
     */
    protected val pendingRequests: MutableList<PermissionRequestType>  = ArrayList()
    protected val permissionControllers: List<PermissionController>
        get() {
            // Rebuilt on every read from the field views and the screen stack, keeping only
            // entries that implement PermissionController.
            val permissionControllers: MutableList<PermissionController> = ArrayList()
            val flattenedFields = flattenFields(screen.fields).map { it.view }
            val allControllers = flattenedFields + screenStackController.screenStack
            for (controller in allControllers) {
                if (controller is PermissionController) {
                    permissionControllers.add(controller)
                }
            }
            return permissionControllers
        }

    protected fun processNextRequest() {
        if (pendingRequests.isNotEmpty()) {
            val request = pendingRequests.first()
            request.handleRequest(this, activity)
        }
        else {
            goNext()
        }
    }

    private fun loadRequiredServices() {
        // Each string is matched to the first PermissionRequestType with that key, and non-strings
        // and unknown keys are skipped. A key listed twice is queued twice, since remove in
        // onFinished drops only one copy.
        val requiredServices = SdkUtils.getScreenDataValue(screen, "required")
        if (requiredServices is JSONArray) {
            Logger2.logInfo(this, "required: $requiredServices")
            val names: List<Any> = JsonConverter.toList(requiredServices)
            for (service in names) {
                if (service is String) {
                    for (requestType in PermissionRequestType.values()) {
                        if (requestType.key == service) {
                             pendingRequests.add(requestType)
                            break
                        }
                    }
                }
            }
        }
    }

    override fun onScreenShown(activityType: ScreenArgs, data: HashMap<String, Any?>?) {
        super.onScreenShown(activityType, data)
        activity.setActive(true)
    }

    override fun onScreenHidden() {
        super.onScreenHidden()
        activity.setActive(false)
    }

    override fun onScreenSet(screen: Screen?) {
        super.onScreenSet(screen)

        loadRequiredServices()

        val button = Field.getFieldByName(this.screen.fields, "requestServicesButton")
        // The click does not perform the button's action directly; goNext performs it once the
        // queue is empty.
        if (button != null) button.clickActionListener = ClickActionListener { _ -> processNextRequest() }
    }


    /** The queue is done: the button's own action moves the flow on. */
    private fun goNext() {
        val button = Field.getFieldByName(screen.fields, "requestServicesButton") ?: return
        performAction(button.action, button)
    }

    override fun onStarted(request: PermissionRequestType) {
        Logger2.logInfo(this, "requesting service: bluetooth")
        currentRequest = request
        // The receiver is registered before the enable prompt so the state change is caught. If
        // the prompt throws SecurityException, it is only logged, and the request stays pending
        // with the receiver still registered.
        activity.registerReceiver(
            bluetoothStateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
        try {
            activity.startActivityForResult(
                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                BT_REQUEST_CODE
            )
        } catch (se: SecurityException) {
            Logger2.logError(this, se.localizedMessage)
        }
    }


    override fun onFinished(request: PermissionRequestType) {
        // Finishing one request starts the next, so a whole queue runs from one button press as
        // long as each request succeeds.
        pendingRequests.remove(request)

        currentRequest = null
        processNextRequest()
    }

    override fun onCancelled(request: PermissionRequestType) {
        Logger2.logInfo(this, "requesting permissions: video")

        currentRequest = request

        activity.setPermissionResultListener { requestCode: Int, permissions: Array<out String?>?, grantResults: IntArray ->
            var denied = requestCode != VIDEO_PERMISSIONS_REQUEST_CODE || grantResults.isEmpty()
            // Denied unless the request code matches and every result is granted: [GRANTED,
            // DENIED] is denied, and an empty array counts as denied.
            if (!denied) {
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        denied = true
                        break
                    }
                }
            }
            if (!denied) {
                Logger2.logInfo(this, "Video permissions granted")
                for (controller in permissionControllers) {
                    controller.onPermissionGranted(PermissionType.VIDEO)
                }
                currentRequest?.apply { onFinished(this) }
            } else {
                for (controller in permissionControllers) {
                    controller.onPermissionDenied(PermissionType.VIDEO)
                }
            }
        }

        activity.requestPermissions(PermissionConfig.PERMISSIONS.toTypedArray(), VIDEO_PERMISSIONS_REQUEST_CODE)
    }

    override fun onError(request: PermissionRequestType, e: Exception) {
        // Only a resolvable exception starts a resolution; any other error leaves the request
        // queued with no further step.
        if (e is ResolvableException) {
            Logger2.logInfo(this, "requesting service: location")

            currentRequest = request

            try {
                activity.setActivityResultListener { requestCode: Int, resultCode: Int, data: Intent? ->
                    if (requestCode == LOCATION_REQUEST_CODE) {
                        // Finishes only when the user accepted and the pending request is still
                        // the location-service one.
                        if (resultCode == Activity.RESULT_OK && currentRequest == PermissionRequestType.SERVICE_LOCATION) {
                            Logger2.logInfo(this, "location services enabled")
                            currentRequest?.apply { onFinished(this) }
                        }
                    }
                }
                // If launching the resolution throws SendIntentException, it is ignored and the
                // request stays pending.
                e.startResolutionForResult(activity, LOCATION_REQUEST_CODE)
            } catch (sendEx: IntentSender.SendIntentException) {
                // no-op
            }
        }
    }

    override fun onComplete(request: PermissionRequestType) {
        Logger2.logInfo(this, "requesting permission: location")
        currentRequest = request

        // Only the first grant result is checked, since a single permission is requested.
        activity.setPermissionResultListener { requestCode: Int, permissions: Array<out String?>?, grantResults: IntArray ->
            if (requestCode == LOCATION_PERMISSIONS_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger2.logInfo(this, "location permission granted")
                for (controller in permissionControllers) {
                    controller.onPermissionGranted(PermissionType.LOCATION)
                }
                currentRequest?.apply { onFinished(this) }
            } else {
                for (controller in permissionControllers) {
                    controller.onPermissionDenied(PermissionType.LOCATION)
                }
            }
        }
        activity.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            LOCATION_PERMISSIONS_REQUEST_CODE
        )
    }

    private val bluetoothStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Acts only while the Bluetooth service request is pending and the adapter reports
            // enabled. The receiver unregisters itself before finishing, so later state changes
            // cannot finish another request.
            if (action != null && action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                if (currentRequest == PermissionRequestType.SERVICE_BLUETOOTH && SdkUtils.isBluetoothEnabled()) {
                    Logger2.logInfo(this, "bluetooth service enabled")
                    activity.unregisterReceiver(this)
                    currentRequest?.apply { onFinished(this) }
                }
            }
        }
    }

    companion object {
        /**
         * Distinct codes keep the Bluetooth, location and video results apart in the activity's
         * shared result listeners.
         */
        private const val BT_REQUEST_CODE = 1
        private const val LOCATION_PERMISSIONS_REQUEST_CODE = 12345
        private const val VIDEO_PERMISSIONS_REQUEST_CODE = 56789
        private const val LOCATION_REQUEST_CODE = 357418
    }
}
