package app.screens2

import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Screen
import app.json.FactoryRegistry
import org.json.JSONObject
import pj.PaypalHelperCallback
import qj.PaypalHelper
import app.ui.DialogCallbacks
import app.ui.getFieldDataValue

class PaypalPriceScreen : BaseScreen() {

    companion object

    private val paypalHelper by lazy { PaypalHelper(this) }

    private fun setupPaypalField() {
        // Only the first field carrying the PayPal button option is wired. Other screens without
        // one do nothing.
        val paypalField = screen.fields.firstOrNull { it?.params?.contains("TDFieldOptionPaypalButton") == true }

        paypalField?.let { f ->
            val price = f.getFieldDataValue("price")

            // extract price string
            // price can come as a JSON object or as a plain string.
            val productStr: String? = (price as? JSONObject)?.let { jsonObject ->
                FactoryRegistry.fromJsonOrNull<String>(jsonObject)
            } ?: price as? String

            f.setOnActionListener { field ->
                productStr?.let { onPaypalAction(it, field!!) }
            }
        }
    }

    private fun onPaypalAction(productString: String, field: Field) {
        field.view.let { v ->
            (v as? DialogCallbacks).let { dialog ->
                val priceFloat = productString.replace("[^0-9,.]+".toRegex(), "")

                paypalHelper.startPayment(priceFloat, object: PaypalHelperCallback {
                    override fun onTextChanged(s: String?) {
                        s?.takeIf { !it.isNullOrEmpty() }?.let { activity.showMessage(it) }
                    }

                    // Gaining or losing edit focus in the payment flow activates or deactivates
                    // the field view, but only when that view implements DialogCallbacks.
                    override fun onEditFocusChanged(hasFocus: Boolean) {
                        if (hasFocus) {
                            dialog?.activate()
                        }
                        else {
                            dialog?.deactivate()
                        }
                    }

                    // Completing the payment runs the field's own action.
                    override fun onActionTriggered() {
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
