/*
 * Called with the ListenerRegistry once a request is launched.
 */
package connector

import listener.ListenerRegistry

fun interface RequestCallback {
    fun onLaunched(registry: ListenerRegistry)
}
