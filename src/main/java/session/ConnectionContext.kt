/*
 * Bundles what Connection2.joinSession takes: payload, connect properties and an options string.
 */
package session

data class ConnectionContext(val payload: SessionPayload, val connectParams: ConnectProperties, val connectOptions: String)
