/*
 * Reads a single attachment as its display name, the shared content type and its extension.
 * Numbered multi-attachment text and all other announcements stay as in the parent.
 */
package app.accessibility2

import android.view.View
import com.gardafen.members.sdk.data.message.AttachmentData

class ExtendedAttachmentAccessibilityDelegate(
    view: View,
    senderName: String?,
    private val contentType: String?,
    attachmentList: Array<AttachmentData>,
    sentAt: String?
) : AttachmentAccessibilityDelegate(
    view,
    senderName,
    attachmentList,
    sentAt
) {

    override fun describeAttachment(item: AttachmentData): String =
        "${item.displayName}, $contentType, ${item.attachmentExtension}"
}
