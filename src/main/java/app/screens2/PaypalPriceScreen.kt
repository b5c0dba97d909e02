/*
 * Wires a PayPal payment button into a screen: once the screen is set, the first field whose
 * params mention the PayPal button option gets an action listener built from that field's price
 * data. Using the field strips the price text down to digits, commas and dots and hands it to the
 * payment controller. The controller's callback shows non-empty errors, switches the field view on
 * the loading state, and on success performs the field's own action.
 */
package app.screens2

import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Screen
import app.json.fromJsonOrNull
import org.json.JSONObject
import app.paypal.PaypalPaymentController
import payment.PaymentCallback
import app.ui.DialogCallbacks
import app.ui.getFieldDataValue

class PaypalPriceScreen : BaseScreen() {

    companion object

    /**
     * Built on first access, so no controller exists until a PayPal action is first used.
     */
    private val paypalHelper by lazy { PaypalPaymentController(this) }

    private fun setupPaypalField() {
        // Only the first matching field is used; if none matches, nothing is wired.
        val paypalField = screen.fields.firstOrNull { it?.params?.contains("TDFieldOptionPaypalButton") == true }

        paypalField?.let { f ->
            val price = f.getFieldDataValue("price")

            // extract price string
            // price can come as a JSON object or as a plain string.
            val productStr: String? = (price as? JSONObject)?.let { jsonObject ->
                jsonObject.fromJsonOrNull<String>()
            } ?: price as? String

            // When no price string could be read, using the field does nothing.
            f.setOnActionListener { field ->
                productStr?.let { onPaypalAction(it, field!!) }
            }
        }
    }

    private fun onPaypalAction(productString: String, field: Field) {
        field.view.let { v ->
            (v as? DialogCallbacks).let { dialog ->
                val priceFloat = productString.replace("[^0-9,.]+".toRegex(), "")

                paypalHelper.start(priceFloat, object: PaymentCallback {
                    override fun onError(s: String?) {
                        s?.takeIf { !it.isNullOrEmpty() }?.let { activity.showMessage(it) }
                    }

                    // Loading starting or ending in the payment flow activates or deactivates
                    // the field view, but only when that view implements DialogCallbacks.
                    override fun setLoading(hasFocus: Boolean) {
                        if (hasFocus) {
                            dialog?.onAccept()
                        }
                        else {
                            dialog?.onCancel()
                        }
                    }

                    override fun onSuccess() {
                        performAction(field.action, field)
                    }
                })
            }
        }
    }

    override fun onScreenSet(screen: Screen) {
        super.onScreenSet(screen)
        setupPaypalField()
    }

}
