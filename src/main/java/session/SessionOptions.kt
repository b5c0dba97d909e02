/*
 * Callback that SessionLeaver calls after its controller reports the session ended.
 */
package session

interface SessionOptions {
    fun onSessionTerminated(session: ClientOptions)
}
