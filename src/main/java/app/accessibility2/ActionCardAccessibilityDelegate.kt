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

    override fun actionHint(): String = formatText("Double tap to activate.")

    override fun roleName(): String = formatText("button")

    // Title and action text are joined with ". " so they are read as two sentences.
    override fun labelText(): String = (hostView() as ChatActionView).let { actionView ->
        "${actionView.titleTextView.text}. ${actionView.actionTextView.text}"
    }
}
