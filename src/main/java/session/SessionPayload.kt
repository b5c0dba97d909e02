/*
 * Wraps a SessionConfig for the video room builder and ConnectionContext.
 */
package session

data class SessionPayload(val config: SessionConfig)
