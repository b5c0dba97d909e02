/*
 * Describes a chat message to the screen reader. The title wraps the optional message title and
 * text in a "Message from" phrase, and the description gives the send time. The hint asks the user
 * to swipe right only when the message has one or more actions.
 */
package app.accessibility2

import android.view.View
import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore

open class MessageAccessibilityDelegate @JvmOverloads constructor(
    view: View,
    private val text: String?,
    private val messageTitle: String?,
    private val actionCount: Int = 0,
    private var sentAt: String?
) : AccessibilityHelper(
    view,
    StringFormatter.create(),
    { SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled }
) {

    override val description: String? get() = sentAt?.let { formatString("sent at %s", it) }

    override val hint: String? get() = if (actionCount == 1) {
        formatString("Swipe right to navigate action")
    } else if (actionCount > 1) {
        formatString("Swipe right to navigate actions")
    } else {
        null
    }

    override val title: String get() {
        val textToSet = StringBuilder()
        messageTitle?.let { textToSet.append(it).append(". ") }
        text?.let { textToSet.append(it) }
        // If both parts are null the argument is empty, but the title is still produced.
        return formatString("Message from %s", textToSet.toString())
    }

    // The description reads sentAt on each access, so a later change here takes effect the next
    // time it is read.
    fun setSentAt(sentAt: String?) {
        this.sentAt = sentAt
    }
}
