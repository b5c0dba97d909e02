/*
 * Fills RequestParams with what a screen's server request carries. addRequestParams adds values to
 * the given request in a fixed order: session hidden fields, the base screen's own params, the
 * logged-in member id, data shared from the previous screen, an installed-package flag, the demo
 * mode flag, device permission and service state, and finally the supported biometrics. A later
 * put overwrites an earlier key with the same name. buildRequest makes sure the provider holds a
 * request, then copies it and lets the base screen fill the copy rather than the stored request.
 * All state is read through VcDataProvider on each access.
 */
package app.viewcontroller

import res.BoolIds
import res.StringIds
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import app.screens2.BaseScreen
import app.ui.JsonConverter
import app.ui.SdkUtils
import com.gardafen.members.sdk.AppPreferences
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.api.RequestParams
import com.gardafen.members.sdk.api.UrlResponse
import org.json.JSONException
import org.json.JSONObject

class RequestParamsBuilder(private val vcDataProvider: VcDataProvider) {
    private val psdk: MainActivity2 get() = vcDataProvider.getMainActivity2()
    private val baseScreen: BaseScreen get() = vcDataProvider.getBaseScreen()
    private val mainActivity: MainActivity get() = vcDataProvider.getMainActivity()
    private val screen get() = vcDataProvider.getScreen()
    private val sharedParams: HashMap<String, Any?> get() = vcDataProvider.getSharedParams()
    private val request: RequestParams? get() = vcDataProvider.getRequest()
    private val session: UrlResponse? get() = vcDataProvider.getUrlResponse()

    private fun setRequest(request: RequestParams) {
        vcDataProvider.setRequest(request)
    }

    fun addRequestParams(request: RequestParams) {
        // This screen option suppresses every param below, including the biometrics entry.
        if (screen.params.contains("TDScreenOptionDontSendParams")) return
        if (session?.hiddenFields != null) {
            try {
                // If the hidden fields cannot be converted, they are silently left out, and the
                // rest of the request is still built.
                request.params.putAll(JsonConverter.toMap(session?.hiddenFields))
            } catch (_: Exception) {
            }
        }
        request.addParamsFromBaseViewController(baseScreen)

        if (SdkCore.currentUser != null) {
            if (!SdkUtils.isMembersApp(mainActivity)) {
                // The member id is sent only when the app is not the members app.
                request.params["logged_in_member_id"] = SdkCore.currentUser.memberID
            }
        }

        if (sharedParams.size > 0) {
            // For a map, only String keys are copied. For a JSONObject, every key is copied and
            // unreadable values are skipped. In any other case, including a url_request_data of
            // another type, the whole shared map is nested under "selectedData".
            if (sharedParams.containsKey("url_request_data") && sharedParams["url_request_data"] is HashMap<*, *>) {
                val rhm = sharedParams["url_request_data"] as HashMap<*, *>
                for (key in rhm.keys) {
                    if (key is String) {
                        request.params[key.toString()] = rhm[key]
                    }
                }
            } else if (sharedParams.containsKey("url_request_data") && sharedParams["url_request_data"] is JSONObject) {
                val obj = sharedParams["url_request_data"] as JSONObject
                if (obj.keys().hasNext()) {
                    val keys = obj.keys()
                    var key: String?
                    while (keys.hasNext()) {
                        key = keys.next()
                        try {
                            request.params[key] = obj[key]
                        } catch (_: JSONException) {
                        }
                    }
                }
            } else {
                request.params["selectedData"] = sharedParams
            }
        }
        // The package lookup runs on every call, even on screens without the availability option.
        val hasKinsa = SdkUtils.isPackageInstalled(psdk, psdk.resources.getString(StringIds.kinsa_package_name))
        if (screen.params.contains("TDScreenOptionKinsaAvailability") && hasKinsa) {
            request.params["is_kinsa_app_available"] = true
        }

        // Demo mode needs both conditions: the resource must not disable it and the preference
        // must enable it. The value is sent as the string "1".
        if (!mainActivity.resources.getBoolean(BoolIds.disable_demo_mode) && AppPreferences.Companion.peekInstance().isDemoModeEnabled) {
            request.params["demo_mode_enabled"] = "1"
        }
        if (screen.params.contains("TDScreenOptionIncludeAppEntryParams")) {
            request.params["service_status_bluetooth"] = SdkUtils.isBluetoothEnabled()
            val locationEnabled = SdkUtils.isLocationEnabled(psdk)
            request.params["service_status_location"] = locationEnabled
            val locationPermission = SdkUtils.hasPermission(psdk, Manifest.permission.ACCESS_FINE_LOCATION)
            request.params["permission_status_location"] = locationPermission
            // This is true while fine-location permission has not yet been granted.
            val requestLocationPermission = mainActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            request.params["can_ask_for_location_permission"] = requestLocationPermission
            val pushPermissions = mainActivity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            val requestPushPermission = !mainActivity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
            // This is true only on API 33 or later, and only when the system does not ask for a
            // rationale first.
            request.params["can_ask_for_push_permission"] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && requestPushPermission
            request.params["permission_notification_granted"] = pushPermissions
            request.params["is_push_enabled"] = SdkUtils.areNotificationsEnabled(psdk)
        }
        request.params["supported_biometrics"] = mainActivity.biometricHelper.biometryTypeName
    }
    fun buildRequest(): RequestParams {
        // This ensures the provider holds a request, so later reads through it see one.
        if (request == null) {
            setRequest(RequestParams())
        }
        val result = request?.copy() ?: RequestParams()
        baseScreen.fillRequestParams(result)
        // On this screen, a missing or empty member_id is reported, but the request is still
        // returned unchanged.
        if (screen.name == "ConsultationMembers") {
            val x = result.params["member_id"]?.toString()
            if (x.isNullOrEmpty()) {
                SdkCore.config.reportException(Exception("ConsultationMembers, member_id empty"))
            }
        }
        return result
    }
}
