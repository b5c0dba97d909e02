/*
 * Callbacks for a session becoming established and for a connector finishing.
 */
package connector

import session.ClientOptions

interface ConnectionParams {
    fun onSessionEstablished(session: ClientOptions)
    fun onConnectorFinished(connector: ConnectorLifecycle)
}
