/*
 * Records each tracked event and its properties in memory, in call order. Access is synchronized
 * on the list, and trackedEvents returns a copy.
 */
package com.ixsafen.android.sdk.capture.internal.analytics.inhouse

open class IxsafenAnalytics {
    private val events = mutableListOf<Pair<String, Map<String, Any?>>>()

    open fun track(event: String, properties: Map<String, Any?> = emptyMap()) {
        synchronized(events) { events += event to properties }
    }

    fun trackedEvents(): List<Pair<String, Map<String, Any?>>> = synchronized(events) { events.toList() }
}
