/*
 * Combines a settable override text with the view's live text. JvmOverloads gives Java a
 * constructor that takes only the view, and such a view is never actionable.
 */
package form.accessibility

import android.widget.TextView
import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore

/** Reads a text view by its accessibility text or its text; actionable views get the activate hint. */
open class BaseTextAccessibilityDelegate @JvmOverloads constructor(
    view: TextView,
    private val isActionable: () -> Boolean = { false }
) : AccessibilityHelper(view, StringFormatter.create(), { SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled }) {

    private var accessibilityText: String? = null

    fun setAccessibilityText(text: String?) {
        accessibilityText = text
    }

    // Read on each access, so clearing the override with null falls back to the view's current
    // text.
    override val title: String?
        get() = accessibilityText ?: (accessibleView as TextView).text?.toString()

    override val hint: String?
        get() = if (isActionable()) formatString("Double tap to activate.") else null
}
