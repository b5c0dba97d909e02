/*
 * Connector contract: read the result, set or clear its callback, or abort; nests four exception
 * types.
 */
package connector

interface ConnectorLifecycle {
    fun getResult(): Result<*>
    fun setCallback(callback: ConnectorCallback?)
    fun abort()

    class IdleState : Exception()
    class ConnectingState : Exception()
    class ConnectedState : Exception()
    class FailedState : Exception()
}
