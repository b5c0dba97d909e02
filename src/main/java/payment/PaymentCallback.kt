/*
 * Payment progress callbacks: a loading toggle, an error with an optional message, and success.
 */
package payment

interface PaymentCallback {
    fun setLoading(hasFocus: Boolean)
    fun onError(s: String? = null)
    fun onSuccess()
}
