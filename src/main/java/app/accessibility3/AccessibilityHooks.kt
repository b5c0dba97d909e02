/*
 * Interface whose default methods register and dispatch accessibility event and node-info
 * callbacks, so implementers supply only the two mutable lists. Dispatch runs each listener in
 * list order on the calling thread; add appends, so a listener added twice runs twice.
 */
package app.accessibility3

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Holds accessibility event and node info listeners and dispatches to them.
 */
public interface AccessibilityHooks {
    public fun addEventListener(listener: (host: View, event: AccessibilityEvent) -> Unit) {
        eventHandlers.add(listener)
    }

    public fun addInfoListener(listener: (host: View, info: AccessibilityNodeInfoCompat) -> Unit) {
        infoHandlers.add(listener)
    }

    /**
     * Implementations supply the backing list, and the default add and notify methods read and
     * write it directly.
     */
    public val eventHandlers: MutableList<(host: View, event: AccessibilityEvent) -> Unit>

    public val infoHandlers: MutableList<(host: View, info: AccessibilityNodeInfoCompat) -> Unit>

    public fun notifyEventHandlers(host: View, event: AccessibilityEvent) {
        eventHandlers.forEach { listener ->
            listener(host, event)
        }
    }

    public fun notifyInfoHandlers(host: View, info: AccessibilityNodeInfoCompat) {
        infoHandlers.forEach { listener ->
            listener(host, info)
        }
    }
}
