/*
 * Exposes a nullable CallController and an end operation; SessionLeaver implements it.
 */
package session

import call.CallController

interface ClientOptions {
    fun getAdapter(): CallController?
    fun end()
}
