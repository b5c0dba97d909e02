/*
 * Called with the HandlerContract when a session is created.
 */
package connector

import app.callbacks.HandlerContract

fun interface SessionHook {
    fun onSessionCreated(handler: HandlerContract)
}
