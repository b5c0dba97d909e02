/*
 * Single-method callback that receives a connector's result, success or failure.
 */
package connector

fun interface ConnectorCallback {
    fun onResult(result: Result<*>)
}
