package app.accessibility2

import android.view.View
import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.message.AttachmentData

/**
 * Builds the spoken label, body and hint for a message carrying attachments; announcements run
 * only while voice assistant is on and the SDK is not enabled.
 */
open class AttachmentAccessibilityDelegate(
    view: View,
    private val senderName: String?,
    private val attachmentList: Array<AttachmentData>,
    private val sentAt: String?
) : AccessibilityHelper(
    view,
    StringFormatter.create(),
    { SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled }
) {

    override fun bodyText(): String? = buildString {
        append(attachmentsSummary())
        // The ". " separator is added only when a send time exists, so the body never ends with a
        // stray period.
        sentAt?.let { append(". "); append(formatText("sent at %s", it)) }
    }

    override fun actionHint(): String = formatText("Double tap to open attachment")

    override fun roleName(): String = formatText("button")

    override fun labelText(): String? = senderName?.run {
        openAttachmentsLabel(this)
    }

    // One attachment is described in full; several are numbered by name only; none gives an empty
    // summary.
    private fun attachmentsSummary(): String = if (attachmentList.size == 1) {
        describeAttachment(attachmentList.first())
    } else if (attachmentList.size > 1) {
        attachmentList.mapIndexed(::numberedAttachment).joinToString(". ")
    } else {
        ""
    }

    protected open fun describeAttachment(item: AttachmentData): String =
        "${item.displayName}, ${item.getDescription()}"

    // With no attachments the label is empty even when a sender is known.
    private fun openAttachmentsLabel(sender: String): String = if (attachmentList.size == 1) {
        formatText("Open attachment from %s", sender)
    } else if (attachmentList.size > 1) {
        formatText("Open attachments from %s", sender)
    } else {
        ""
    }

    // Numbering is one-based for listeners: index 0 is read as "Attachment 1".
    protected open fun numberedAttachment(n: Int, item: AttachmentData): String =
        formatText("Attachment %s", n + 1) + " " + item.displayName
}
