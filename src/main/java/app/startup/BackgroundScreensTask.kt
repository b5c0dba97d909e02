/*
 * Requests the background screens from screens/background_download at most once per 30 minutes and
 * wraps the JSON reply in a UrlResponse. The throttle timestamp lives in ThrottleGate and is also
 * written by LoggedInScreensTask, so a successful logged-in download pushes this one back too.
 */
package app.startup

import android.content.Context
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.api.ApiClient
import com.gardafen.members.sdk.api.UrlResponse
import app.ui.Logger2
import operations.OperationStatus
import operations.ResultOperation
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.json.JSONObject

class BackgroundScreensTask constructor(private val context: Context) : ResultOperation() {
    private val enabled: Boolean = true

    override fun isCancellable(): Boolean = enabled
    private fun isRefreshDue(): Boolean =
        ThrottleGate.isIntervalElapsed(30.toDuration(DurationUnit.MINUTES))


    override suspend fun computeResult(): OperationResult {
        // Skipping returns SUCCESS with null data, so listeners that ignore null receive nothing.
        if (!isRefreshDue()) {
            return OperationResult(OperationStatus.SUCCESS, null)
        }

        val paramMap = HashMap<String, Any>()
        if (context is MainActivity) {
            paramMap["supported_biometrics"] = context.biometricHelper.biometryTypeName
        }

        val resultPair =
            SdkCore.apiConfig.makeApiCall(ApiClient.HttpMethod.POST, "screens/background_download", paramMap, false)

        return if (resultPair.first) {
            // Stamped only on success, so a failed call is retried on the next run.
            ThrottleGate.recordTimestamp()

            val initialScreens = UrlResponse(context, resultPair.second as JSONObject)
            Logger2.logInfo(this, " successfully received initial screens")
            OperationResult(OperationStatus.SUCCESS, initialScreens)
        } else {
            Logger2.logError(this, " error retrieving initial screens")
            OperationResult(OperationStatus.FAILED, null)
        }
    }
}
