package app.accessibility3

import android.view.View
import app.format.FormatFunction

/** The delegate a control holds: its label and state, read as a button. */
class AccessibilityDelegateHolder(
    view: View,
    stringResource: FormatFunction,
    private var label: String?,
    private var state: String?,
    isAvailable: () -> Boolean
) : AccessibilityHelper(view, stringResource, isAvailable), AccessibilityAnnouncer {

    init {
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    override val title: String? get() = label?.let { formatString(it) }

    override val status: String? get() = state?.let { formatString(it) }

    override val role: String? get() = formatString("button")

    override fun announce(text: String) {
        label = text
        announce()
    }

    override fun announceState(text: String) {
        state = text
        announce()
    }
}
