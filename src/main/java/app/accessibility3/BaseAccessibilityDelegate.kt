/*
 * Makes an AndroidX accessibility delegate feed its handler lists. Each event or node-info
 * initialization first runs the default AccessibilityDelegateCompat behaviour, then passes the
 * same host and object to the hook notification.
 */
package app.accessibility3

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

abstract class BaseAccessibilityDelegate : AccessibilityDelegateCompat(), AccessibilityHooks {
    override val infoHandlers = mutableListOf<(View, AccessibilityNodeInfoCompat) -> Unit>()
    override val eventHandlers = mutableListOf<(View, AccessibilityEvent) -> Unit>()

    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(host, event)
        notifyEventHandlers(host, event)
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Notification comes second, so handlers can read and override what the default filled in.
        notifyInfoHandlers(host, info)
    }
}
