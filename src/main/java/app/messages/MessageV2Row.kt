/*
 * Describes an inbox row for a TDMessageV2 to accessibility services, announcing it as a button
 * with an open hint. The description prefers the message's own accessibilityLabel once its
 * placeholder is filled. Only when that label is null or empty does it assemble one from title,
 * provider, read state, subtitle and update time.
 */
package app.messages

import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.message.TDMessageV2
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import android.view.View
import com.gardafen.members.sdk.views.rows.MessageInboxRow

class MessageV2Row(view : MessageInboxRow, private val message: TDMessageV2) : AccessibilityHelper(view, StringFormatter.create(), {
    SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled
}) {

    private fun v(s: String, vararg args: Any?) = formatString(s, *args) ?: s

    override fun configureNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.configureNodeInfo(host, info)
        // Assigned after super, so this localized role is the value left on info.
        info.roleDescription = role
    }

    override val hint: String get() {
        return v("Double tap to open message")
    }

    override val role: String get() {
        return v("button")
    }

    override val description: String get() {
        val tdMessage = message
        val accessibilityLabel = formatAccessibilityLabel(tdMessage)
        if (accessibilityLabel != null && accessibilityLabel.isNotEmpty()) {
            return accessibilityLabel
        }
        val label = StringBuilder()
        label.append(v("Messages for %s", tdMessage.title))
        label.append(".")
        val providerName = tdMessage.providerName
        // The provider sentence, with an optional salutation before the name, is added only when
        // providerName is not empty.
        if (providerName != null && providerName.isNotEmpty()) {
            label.append(v("Provider"))
            label.append(" ")
            val salutation = tdMessage.messageParticipant?.participant?.salutation
            if (salutation != null && salutation.isNotEmpty()) {
                label.append(salutation)
                label.append(" ")
            }
            label.append(providerName)
            label.append(". ")
        }
        if (!tdMessage.viewed) {
            label.append(v("Unread"))
            label.append(" ")
        }
        label.append(v("message from %s", tdMessage.subtitle))
        label.append(". ")
        val updatedAt = tdMessage.updatedAt
        if (updatedAt != null) {
            label.append(updatedAt)
        }
        return label.toString()
    }

    private fun formatAccessibilityLabel(messageV2: TDMessageV2): String? {
        // Fills every "%@" with updatedAt, or with nothing when updatedAt is null. For example,
        // "Updated %@" with updatedAt "today" becomes "Updated today".
        return messageV2.accessibilityLabel?.replace("%@", messageV2.updatedAt ?: "")
    }

}
