/*
 * Gives a chat action view its screen-reader hint, role and title. The title joins the view's
 * title text and action text with ". " and reads them fresh on each access.
 */
package app.accessibility2

import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.views.chat.ChatActionView

class ActionCardAccessibilityDelegate(view: ChatActionView) : AccessibilityHelper(
    view,
    StringFormatter.create(),
    { SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled }
) {

    override val hint: String get() = formatString("Double tap to activate.")

    override val role: String get() = formatString("button")

    override val title: String get() = (accessibleView as ChatActionView).let { actionView ->
        "${actionView.titleTextView.text}. ${actionView.actionTextView.text}"
    }
}
