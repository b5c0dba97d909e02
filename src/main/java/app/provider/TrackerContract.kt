/*
 * A lifecycle contract: a suspending start, handler setters, and a stop.
 */
package app.provider

interface TrackerContract {
    suspend fun start()
    fun setResponseHandler(handler: (Any?) -> Unit)
    fun setMessageHandler(handler: (String, Any?) -> Unit)
    fun stop()
}
