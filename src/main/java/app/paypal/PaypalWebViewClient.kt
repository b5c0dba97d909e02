/*
 * Web view callback for the PayPal modal. It wires the dialog's cancel button to onCancel and
 * watches redirects for the success and cancel paths, calling the matching lambda. Page start and
 * finish need no handling.
 */
package app.paypal

import android.net.UrlQuerySanitizer
import android.view.View
import android.webkit.WebView
import app.core.ResourceIds
import app.screens2.ScreenStackController
import app.ui.Logger2
import java.net.URL

class PaypalWebViewClient(
    private val onSuccess: (String) -> Unit,
    private val onCancel: () -> Unit
) : ScreenStackController.WebViewCallback {

    override fun onPageStarted(dialog: View?, view: WebView?, url: String?) {

    }

    override fun bindView(dialog: View?) {
        (dialog?.findViewById<View>(ResourceIds.cancelButton))?.setOnClickListener { onCancelClick(it) }
    }
    private fun onCancelClick(view: View) {
        onCancel()
    }

    /**
     * Only URLs with a PayerID query value are intercepted; any other URL returns false and loads
     * normally. For example, a success path with PayerID=ABC calls onSuccess("ABC") and returns
     * true.
     */
    override fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
        // watch for the success and cancel redirects

        try {
            val urlObj = URL(url)
            val sanitizer = UrlQuerySanitizer(url)
            val payerId = sanitizer.getValue("PayerID") ?: return false

            val isSuccessPage = urlObj.path.contains("paypal/payments/success")
            val isCancelPage = urlObj.path.contains("paypal/payments/cancel")
            if (isSuccessPage) {
                onSuccess(payerId)
            }
            else if(isCancelPage) {
                onCancel()
            }
            return true
        } catch (error: Exception) {
            // A null or malformed url makes URL() throw; the error is logged and the page loads
            // normally.
            Logger2.logError(this, " error in webview callback: ${error.message}")
        }
        return false
    }

    override fun onPageFinished(dialog: View?, view: WebView?, url: String?) {

    }
}
