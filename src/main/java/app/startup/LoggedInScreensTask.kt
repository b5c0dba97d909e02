/*
 * Downloads the logged-in screens for the current member, throttled to once per 30 seconds through
 * the same ThrottleGate timestamp that BackgroundScreensTask uses. It runs only when a user is
 * signed in, the SDK is not standalone, and either the main activity has not started or it shows
 * no active screen.
 */
package app.startup

import res.BoolIds
import android.content.Context
import com.gardafen.members.sdk.AppPreferences
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.api.ApiClient
import com.gardafen.members.sdk.api.UrlResponse
import app.ui.EventCategory
import app.ui.SdkUtils
import app.ui.Logger2
import operations.OperationStatus
import operations.ResultOperation
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.json.JSONObject

class LoggedInScreensTask constructor(private val context: Context) : ResultOperation() {
    private val enabled: Boolean = true

    override fun isCancellable(): Boolean = enabled
    private fun isLoggedInRefreshDue(): Boolean {
        val user = SdkCore.currentUser
        return user != null && !SdkUtils.isStandaloneSdk() &&
                (!SdkCore.mainActivityStarted || MainActivity.sharedState.activeScreen == null) &&
                ThrottleGate.isIntervalElapsed(30.toDuration(DurationUnit.SECONDS))
    }

    override suspend fun computeResult(): OperationResult {
        if (!isLoggedInRefreshDue()) {
            return OperationResult(OperationStatus.SUCCESS, null)
        }

        val memberId = SdkCore.currentUser.memberID
        // A missing or empty member ID is logged and reported as FAILED without touching the
        // throttle timestamp.
        if (memberId.isNullOrEmpty()) {
            SdkCore.config?.log(
                EventCategory.NETWORK,
                "logged-in background download: no member_id"
            )
            return OperationResult(OperationStatus.FAILED, null)
        }

        val paramMap = HashMap<String, Any>()
        // Demo mode is sent only when the resource flag allows it and the stored preference turns
        // it on.
        if (!context.resources.getBoolean(BoolIds.demoModeDisabled) &&
            AppPreferences.peekInstance().isDemoModeEnabled
        ) {
            paramMap["demo_mode_enabled"] = "1"
        }
        paramMap["logged_in_member_id"] = memberId

        val resultPair =
            SdkCore.apiConfig.makeApiCall(ApiClient.HttpMethod.POST, "screens/logged_in_background_download", paramMap, false)

        return if (resultPair.first) {
            val screens = UrlResponse(context, resultPair.second as JSONObject)
            Logger2.logInfo(this, " successfully received initial logged in screens")
            // Recorded after the reply is wrapped, so only a successful download restarts the
            // 30-second interval.
            ThrottleGate.recordTimestamp()
            OperationResult(OperationStatus.SUCCESS, screens)
        } else {
            Logger2.logError(this, "Failed to get logged in screens")
            OperationResult(OperationStatus.FAILED, null)
        }
    }
}
