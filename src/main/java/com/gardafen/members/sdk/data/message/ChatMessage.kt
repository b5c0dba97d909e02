/*
 * Wraps a ChatMessageData built from a Field and copies its message id, participant id,
 * attachments and palette id into properties at construction.
 */
package com.gardafen.members.sdk.data.message

import com.gardafen.members.sdk.data.Field

data class ChatMessage(
    val data: ChatMessageData,
) {
    /**
     * These values are read once, so they reflect data only as it was when this message was
     * created.
     */
    val messageId: Int? = data.getMessageId()
    val participantId: String? = data.getParticipantId()
    val attachmentData: Array<AttachmentData>? = data.getAttachmentData()
    val paletteId: String = data.paletteId

    companion object Factory {
        @JvmStatic
        fun fromField(field: Field) = ChatMessage(
                data = ChatMessageData(field)
        )
    }
}
