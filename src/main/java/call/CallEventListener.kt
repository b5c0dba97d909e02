/*
 * Callback for a call that has connected or has failed with an exception.
 */
package call

interface CallEventListener {
    fun onConnected()
    fun onError(exception: Exception)
}
