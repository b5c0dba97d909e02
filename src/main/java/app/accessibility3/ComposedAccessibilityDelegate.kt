/*
 * Wraps an optional existing AccessibilityDelegateCompat so that event and node-info listeners can
 * be added without replacing it. Each overridden callback goes to the wrapped delegate when there
 * is one and to the default implementation otherwise. The two initialization callbacks then also
 * pass their result to the hook notifications. from gets the wrapped delegate back from a view.
 */
package app.accessibility3

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat

class ComposedAccessibilityDelegate(
    private val delegate: AccessibilityDelegateCompat?,
    eventListener: ((View, AccessibilityEvent) -> Unit)?,
    infoListener: ((View, AccessibilityNodeInfoCompat) -> Unit)?
): AccessibilityDelegateCompat(), AccessibilityHooks {
    override val infoHandlers = mutableListOf<(View, AccessibilityNodeInfoCompat) -> Unit>()
    override val eventHandlers = mutableListOf<(View, AccessibilityEvent) -> Unit>()

    companion object {
        /**
         * Returns the holder wrapped by the view's composed delegate, or null if there is none.
         */
        @JvmStatic
        fun from(view: View): AccessibilityDelegateHolder? {
            // Returns null when the view's delegate is not a ComposedAccessibilityDelegate, and
            // also when the wrapped delegate is missing or is not an AccessibilityDelegateHolder.
            return (ViewCompat.getAccessibilityDelegate(view) as? ComposedAccessibilityDelegate)?.delegate as? AccessibilityDelegateHolder
        }
    }

    init {
        // A null listener registers nothing. Given listeners go through the same add methods as
        // listeners added later.
        eventListener?.let(::addEventListener)
        infoListener?.let(::addInfoListener)
    }

    override fun dispatchPopulateAccessibilityEvent(host: View, event: AccessibilityEvent): Boolean {
        // The wrapped call returns a non-null Boolean, so the elvis falls back to super only when
        // delegate is null and never on a false result.
        return delegate?.dispatchPopulateAccessibilityEvent(host, event) ?: super.dispatchPopulateAccessibilityEvent(host, event)
    }

    override fun getAccessibilityNodeProvider(host: View): AccessibilityNodeProviderCompat? {
        // If the wrapped delegate exists but returns no provider, the default provider is used
        // instead.
        return delegate?.getAccessibilityNodeProvider(host) ?: super.getAccessibilityNodeProvider(host)
    }

    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
        // A Unit result is never null, so exactly one initializer runs. The hooks run after it and
        // see its output.
        delegate?.onInitializeAccessibilityEvent(host, event) ?: super.onInitializeAccessibilityEvent(host, event)
        notifyEventHandlers(host, event)
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        delegate?.onInitializeAccessibilityNodeInfo(host, info) ?: super.onInitializeAccessibilityNodeInfo(host, info)
        notifyInfoHandlers(host, info)
    }

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        // Population and sending callbacks only forward and do not notify the hook lists.
        delegate?.onPopulateAccessibilityEvent(host, event) ?: super.onPopulateAccessibilityEvent(host, event)
    }

    override fun onRequestSendAccessibilityEvent(host: ViewGroup, child: View, event: AccessibilityEvent): Boolean {
        return delegate?.onRequestSendAccessibilityEvent(host, child, event) ?: super.onRequestSendAccessibilityEvent(host, child, event)
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return delegate?.performAccessibilityAction(host, action, args) ?: super.performAccessibilityAction(host, action, args)
    }

    override fun sendAccessibilityEvent(host: View, eventType: Int) {
        delegate?.sendAccessibilityEvent(host, eventType) ?: super.sendAccessibilityEvent(host, eventType)
    }

    override fun sendAccessibilityEventUnchecked(host: View, event: AccessibilityEvent) {
        delegate?.sendAccessibilityEventUnchecked(host, event) ?: super.sendAccessibilityEventUnchecked(host, event)
    }
}
