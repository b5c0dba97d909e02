/*
 * Receives the new connection state when it changes.
 */
package listener

import session.ConnectionState

fun interface ConnectionStateListener {
    fun onConnectionStateChanged(state: ConnectionState)
}
