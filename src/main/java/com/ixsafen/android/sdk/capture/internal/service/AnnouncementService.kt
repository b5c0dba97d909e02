/*
 * Sends spoken accessibility announcements built from string resources, looking up the
 * AccessibilityManager again on each use.
 */
package com.ixsafen.android.sdk.capture.internal.service

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.annotation.StringRes

open class AnnouncementService(private val context: Context) {
    private val accessibilityManager
        get() = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    /**
     * Also requires touch exploration, while announcements check only that accessibility is on.
     */
    open fun isEnabled(): Boolean = accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled

    open fun announceStringAsync(@StringRes vararg stringResIds: Int, assertive: Boolean = false) {
        if (!accessibilityManager.isEnabled) return
        // Several ids are joined with single spaces into one announcement text.
        val text = stringResIds.joinToString(" ") { context.getString(it) }
        // An assertive announcement first interrupts feedback already in progress.
        if (assertive) accessibilityManager.interrupt()
        accessibilityManager.sendAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT).apply {
            this.text.add(text)
        })
    }
}
