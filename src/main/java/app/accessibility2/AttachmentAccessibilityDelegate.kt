/*
 * Builds screen-reader text for a message with attachments. The title names the sender, the
 * description summarizes the attachments and then adds the send time, and the hint and role
 * present the message as a button. Subclasses change how a single attachment or a numbered
 * attachment reads by overriding the two protected formatters.
 */
package app.accessibility2

import android.view.View
import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.message.AttachmentData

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

    override val description: String? get() = buildString {
        append(attachmentsSummary())
        // The send time is appended only when sentAt is non-null, after ". ", so a missing time
        // leaves just the summary.
        sentAt?.let { append(". "); append(formatString("sent at %s", it)) }
    }

    override val hint: String get() = formatString("Double tap to open attachment")

    override val role: String get() = formatString("button")

    // This is null when senderName is null; with no attachments it is an empty string rather than
    // null.
    override val title: String? get() = senderName?.run {
        openAttachmentsLabel(this)
    }

    private fun attachmentsSummary(): String = if (attachmentList.size == 1) {
        describeAttachment(attachmentList.first())
    } else if (attachmentList.size > 1) {
        // Each item is numbered from one, so index 0 reads as Attachment 1, and items are joined
        // with ". ".
        attachmentList.mapIndexed(::numberedAttachment).joinToString(". ")
    } else {
        ""
    }

    protected open fun describeAttachment(item: AttachmentData): String =
        "${item.displayName}, ${item.description}"

    private fun openAttachmentsLabel(sender: String): String = if (attachmentList.size == 1) {
        formatString("Open attachment from %s", sender)
    } else if (attachmentList.size > 1) {
        formatString("Open attachments from %s", sender)
    } else {
        ""
    }

    protected open fun numberedAttachment(n: Int, item: AttachmentData): String =
        formatString("Attachment %s", n + 1) + " " + item.displayName
}
