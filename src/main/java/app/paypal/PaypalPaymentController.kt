/*
 * Runs a PayPal checkout for the current screen. start stores the callback, strips earlier PayPal
 * values from the screen's request params, and queues a payment-create call on a background
 * thread. The response's request_url opens in a web view modal, whose client reports success (with
 * a payer ID) or cancel back here. Success confirms the payer ID in the background. Then, on the
 * main thread, it hides the modal and either writes paypal_token into the request params before
 * onSuccess or calls onError with a localized message. paypalToken links the create response to
 * the later confirm and cancel calls, so those only make sense after a create.
 */
package app.paypal

import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.fields.StringFormats
import app.viewcontroller.VcDataProvider
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.api.ApiClient
import org.json.JSONObject
import payment.PaymentCallback
import java.util.concurrent.Executors

class PaypalPaymentController(private val vcDataProvider: VcDataProvider) {

    /**
     * Results of background calls are posted through this handler so the callback and modal
     * changes run on the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One worker thread, so the create, confirm and cancel calls run one at a time in the order
     * they were queued.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Token from the create response; it is sent with the confirm and cancel calls and reset to
     * empty after a cancel.
     */
    private var paypalToken: String = ""
    private var callback: PaymentCallback? = null

    private val currentScreen
        get() = vcDataProvider.currentScreen

    private val screenStackController
        get() = vcDataProvider.screenStackController

    /**
     * Read again on every access, so it reflects whatever the provider holds at that moment,
     * falling back to the current screen's params.
     */
    private val requestParams
        get() = vcDataProvider.requestParams ?: currentScreen.createRequestParams()

    /**
     * The callback is kept for the whole flow and replaced by the next start; price goes unchanged
     * into payment.amount.
     */
    fun start(price: String, callback: PaymentCallback?) {
        this.callback = callback
        clearPaypalToken()
        startPaypalPayment(createPaypalPaymentParams(price))
    }

    /**
     * Runs before each new payment so a token or masked card number from an earlier attempt is not
     * sent with the next request.
     */
    private fun clearPaypalToken() {
        // remove paypal related params
        requestParams.params.remove("paypal_token")
        requestParams.params.remove("cc_info.masked_card_number")
    }

    // Start Paypal Payment
    private fun createPaypalPaymentParams(price: String) = hashMapOf<String, Any?>(
        "payment" to hashMapOf<String, Any?>(
            "amount" to price,
            "digital" to "true",
            "mobile" to "true",
            "recurring" to "false",
            "popup" to "false",
            "popup_event" to hashMapOf(
                "on_start" to "tmp",
                "on_complete" to "tmp"
            )
        ),
        "commit" to "Pay"
    ).apply {
        // member_id is copied only when the screen params already hold it; the signed-in user's ID
        // is added separately as logged_in_member_id.
        if (requestParams.params.containsKey("member_id")) {
            (this["payment"] as MutableMap<String, Any?>)["member_id"] = requestParams.params.get("member_id")
        }
        val user = SdkCore.currentUser
        if (user != null) {
            (this["payment"] as MutableMap<String, Any?>)["logged_in_member_id"] = user.getMemberID()
        }
    }

    /**
     * Loading is turned on in the caller's thread before the network call is queued.
     */
    private fun startPaypalPayment(requestParams: HashMap<String, Any?>) {
        callback?.setLoading(true)
        executor.execute {
            sendPaymentApiRequest(requestParams)
        }
    }

    private fun sendPaymentApiRequest(requestParams: HashMap<String, Any?>) {

        // makeApiCall runs synchronously here, which is why it is on the executor; first is the
        // success flag and second the response body.
        val result = SdkCore.apiConfig
            .makeApiCall(ApiClient.HttpMethod.POST, "paypal/payments", requestParams, false)
        val success = result.first
        // A failed create call clears the loading state and reports the error on the main thread.
        if (!success) {
            handler.post {
                callback?.setLoading(false)
                callback?.onError()
            }
            return
        }
        handler.post {
            handlePaypalPaymentResponse(result)
        }
    }

    private fun handlePaypalPaymentResponse(result: Pair<Boolean, Any?>) {
        // A successful create is assumed to return a JSONObject; optString gives an empty string
        // for a missing request_url or token.
        val response = result.second as JSONObject
        val url = response.optString("request_url")
        paypalToken = response.optString("token")
        SdkCore.config?.postNotification("Paypal")
        callback?.setLoading(false)

        // Show webview modal
        screenStackController.showWebViewModal(
            url,
            PaypalWebViewClient(this::onPaymentSuccess, this::onPaymentCancel)
        )
    }

    /**
     * Method references to this and onPaymentCancel are handed to PaypalWebViewClient, which calls
     * them on a matching redirect or cancel tap.
     */
    private fun onPaymentSuccess(payerId: String) {
        confirmPayerId(payerId)
    }

    private fun onPaymentCancel() {
        cancelPayment()
    }


    // dismiss modal
    private fun cancelPayment() {

        // send cancel callback
        val token = paypalToken
        // The token is captured before paypalToken is reset below, so the queued cancel request
        // still carries it.
        executor.execute {
            sendPaymentCancelApiRequest(token)
        }

        // handle cancelled paypal payment error
        callback?.onError()
        screenStackController.hideModal()
        paypalToken = ""
    }

    /**
     * The cancel call's result is not read; the user has already been sent onError.
     */
    private fun sendPaymentCancelApiRequest(token: String) {
        val params = hashMapOf<String, Any?>()
        params["token"] = token
        SdkCore.apiConfig
            .makeApiCall(ApiClient.HttpMethod.GET, "paypal/payments/cancel", params, false)
    }

    // Confirm payer id
    private fun confirmPayerId(id: String) {
        executor.execute {
            sendPayerIdApiRequest(id)
        }
    }

    private fun sendPayerIdApiRequest(id: String) {
        val params = hashMapOf<String, Any?>(
            "token" to paypalToken,
            "PayerID" to id
        )

        val result = SdkCore.apiConfig
            .makeApiCall(ApiClient.HttpMethod.GET, "paypal/payments/success", params, false)

        handler.post {
            handleSuccessPayPalConfirmEmailResponse(result)
        }
    }

    private fun handleSuccessPayPalConfirmEmailResponse(result: Pair<Boolean, Any?>) {
        // The modal is hidden in both outcomes, before the callback runs.
        screenStackController.hideModal()
        if (result.first) {
            // set paypal token to main request params
            val requestParams = requestParams.params
            // The token stays in the screen request params for the action onSuccess runs (its
            // request is built later, on the main thread); the next payment's start clears it.
            requestParams["paypal_token"] = paypalToken

            callback?.onSuccess()
        } else {
            // dispatch payment error
            val message = StringFormats.localize("Something went wrong with Paypal. Please try again later or select a different payment method.")
            // This failure passes a message, unlike the create failure and cancel paths, which
            // call onError without one.
            callback?.onError(message)
        }
    }
}
