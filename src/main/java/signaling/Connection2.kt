/*
 * Adapts a signaling connection to the connector contract; setCallback and connectorListener set
 * one and the same listener.
 */
package signaling

import androidx.lifecycle.DefaultLifecycleObserver
import connector.ConnectorCallback
import connector.ConnectorLifecycle
import connector.RequestCallback
import session.ConnectionContext

interface Connection2 : ConnectorLifecycle, DefaultLifecycleObserver {
    var connectorListener: ConnectorCallback?
    var signalingListener: SignalingListener?
    fun connectState(): Result<Unit>
    fun joinSession(context: ConnectionContext, callback: RequestCallback?)

    /**
     * Calls connectState anew each time instead of returning a saved result.
     */
    override fun getResult(): Result<*> = connectState()

    override fun setCallback(callback: ConnectorCallback?) {
        connectorListener = callback
    }
}
