/*
 * Holds two handshake URLs, one for the waiting phase and one for the heartbeat.
 */
package app.conference.data

data class CommClientConfig(
    val waitingHandshakeUrl: String,
    val heartbeatHandshakeUrl: String
)
