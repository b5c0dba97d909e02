/*
 * Decrypts message text by sending it to a server action and returning the JSON reply.
 * decryptMessage builds the request parameters on the caller's thread and queues the blocking POST
 * on one background thread. The result is then posted back to the main thread, where
 * dispatchResult picks the success or error callback. Because there is a single worker, requests
 * run one at a time in the order they were queued. Every call also writes the action data into the
 * shared urlRequest.
 */
package app.realtime.decrypt

import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.fields.isNotEmpty
import com.gardafen.members.sdk.api.ApiClient
import com.gardafen.members.sdk.api.ApiError as Error
import com.gardafen.members.sdk.api.RequestParams
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Action
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DecryptionManager(
    private val decryptAction: Action,
    private val urlRequest: RequestParams,
    private val additionalRequestParams: () -> Map<String, Any?>? = { null },
) {

    private val mainHandler = Handler(Looper.getMainLooper())
    // A single-thread executor keeps decryption requests serial and in arrival order.
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun decryptMessage(
        encryptedMessage: String,
        onSuccess: (JSONObject) -> Unit,
        onError: (Error) -> Unit,
    ) {
        // Parameters are built before queueing, so the urlRequest and current user are read now,
        // not when the request runs.
        val requestParams = buildRequestParams(encryptedMessage)
        executor.execute { performDecryptionRequest(requestParams, onSuccess, onError) }
    }

    private fun buildRequestParams(encryptedMessage: String): HashMap<String, Any?> {
        // This adds the action data through urlRequest.addParams, before the params are copied.
        decryptAction.data?.let { urlRequest.addParams(it) }

        // Works on a copy of urlRequest.params, so each queued request keeps its own keys.
        return HashMap(urlRequest.params as HashMap<String, Any?>).apply {
            this["encrypt_message"] = encryptedMessage
            // The member id key is added only when a user is logged in; otherwise it is absent.
            if (SdkCore.currentUser != null) {
                this["logged_in_member_id"] = SdkCore.currentUser?.memberID
            }
            // Extra parameters are applied last, so they replace any key of the same name,
            // including encrypt_message.
            additionalRequestParams()?.let { putAll(it) }
        }
    }

    // The call returns synchronously, which is why it runs on the executor; the first element is
    // the success flag and the second is the payload.
    private fun sendRequest(params: HashMap<String, Any?>): Pair<Any?, Any?> {
        return SdkCore.apiConfig.makeApiCall(
            ApiClient.HttpMethod.POST,
            decryptAction.value,
            params,
            false,
        ) as Pair<Any?, Any?>
    }

    private fun performDecryptionRequest(
        requestParams: HashMap<String, Any?>,
        onSuccess: (JSONObject) -> Unit,
        onError: (Error) -> Unit
    ) {
        val result = sendRequest(requestParams)
        mainHandler.post { dispatchResult(result, onSuccess, onError) }
    }

    private fun dispatchResult(
        result: Pair<Any?, Any?>,
        onSuccess: (JSONObject) -> Unit,
        onError: (Error) -> Unit
    ) {
        // Success needs a true flag and a non-empty JSONObject. Any other result calls onError
        // only if the payload is an Error, so a true flag with an empty JSONObject calls neither
        // callback.
        if (result.isSuccessResponse()) {
            onSuccess(result.second as JSONObject)
        } else
            (result.second as? Error)?.let(onError)
    }

    private fun Pair<Any?, Any?>.isSuccessResponse() =
        (this.first as Boolean && this.second is JSONObject && (this.second as JSONObject).isNotEmpty)

    private companion object
}
