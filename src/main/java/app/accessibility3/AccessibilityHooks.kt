package app.accessibility3

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Holds accessibility event and node info listeners and dispatches to them.
 */
public interface AccessibilityHooks {
    /**
     * The lists allow duplicates, so a listener added twice is called twice per dispatch.
     */
    public fun addEventListener(listener: (host: View, event: AccessibilityEvent) -> Unit) {
        eventListeners.add(listener)
    }

    public fun addInfoListener(listener: (host: View, info: AccessibilityNodeInfoCompat) -> Unit) {
        infoListeners.add(listener)
    }

    public val eventListeners: MutableList<(host: View, event: AccessibilityEvent) -> Unit>

    public val infoListeners: MutableList<(host: View, info: AccessibilityNodeInfoCompat) -> Unit>

    /**
     * Listeners run in the order they were added.
     */
    public fun dispatchEvent(host: View, event: AccessibilityEvent) {
        eventListeners.forEach { listener ->
            listener(host, event)
        }
    }

    public fun dispatchInfo(host: View, info: AccessibilityNodeInfoCompat) {
        infoListeners.forEach { listener ->
            listener(host, info)
        }
    }
}
