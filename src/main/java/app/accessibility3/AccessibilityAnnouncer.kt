package app.accessibility3

import android.view.View
import androidx.core.view.ViewCompat
import app.format.FormatFunction

/** Speaks a control's label and state again when they change. */
interface AccessibilityAnnouncer {
    fun announce(text: String)
    fun announceState(text: String)

    companion object {
        @JvmStatic
        fun attach(view: View, stringResource: FormatFunction, label: String?, isAvailable: () -> Boolean): AccessibilityAnnouncer =
            attachWithState(view, stringResource, label, null, isAvailable)

        @JvmStatic
        fun attachWithState(view: View, stringResource: FormatFunction, label: String?, state: String?, isAvailable: () -> Boolean): AccessibilityAnnouncer =
            AccessibilityDelegateHolder(view, stringResource, label, state, isAvailable).also { ViewCompat.setAccessibilityDelegate(view, it) }
    }
}
