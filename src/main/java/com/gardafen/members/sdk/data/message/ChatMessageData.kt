package com.gardafen.members.sdk.data.message

import app.fields.attachments
import app.ui.SdkUtils
import app.ui.fieldData
import com.gardafen.members.sdk.data.Field
import org.json.JSONArray
import org.json.JSONObject

/**
 * Extracts message bubble specific data from a chat message bubble.
 */
data class ChatMessageData(
    val field: Field
) {
    /**
     * The bubble timestamp.
     */
    val timestamp: String? = SdkUtils.getFieldDataValue(field, BUBBLE_TIMESTAMP_KEY) as String?

    /**
     * State indicating that this message is the first one that was unread when the room was opened.
     */
    val isFirstUnread: Boolean = SdkUtils.getFieldDataValue(field, IS_FIRST_UNREAD_KEY) as Boolean? ?: false

    /**
     * Contextual actions that can be taken relevant to this message.
     */
    fun getActionsData(): List<ChatActionData>? {
        // Returns null when "actions" is missing or not an array, but an empty list when it is an
        // array whose entries all fail to parse.
        val rawActions = SdkUtils.getFieldDataValue(field, "actions")
        return if (rawActions is JSONArray) {
            val allActions = mutableListOf<ChatActionData>()
            for (index in 0 until rawActions.length()) {
                // Entries that are not objects, or that fromJsonOrNull rejects, are skipped, so
                // the result can be shorter than the raw array.
                val chatActionCandidate = ChatActionData.fromJsonOrNull(rawActions.optJSONObject(index))
                if (chatActionCandidate != null) {
                    allActions += chatActionCandidate
                }
            }
            allActions
        } else null
    }

    /**
     * The id of the palette to use or an empty string if none is set.
     */
    val paletteId: String

    init {
        // Any non-String value, including a number, is treated as unset and becomes the empty
        // string.
        paletteId = SdkUtils.getFieldDataValue(field, PALETTE_ID_KEY).let {
            if (it is String) it else null
        } ?: ""
    }

    /**
     * User attachments
     */
    fun getAttachmentData(): Array<AttachmentData>? {
        // A single attachment object is wrapped into a one-element array; an empty array yields
        // null rather than an empty array.
        return field.attachments?.let { rawValue ->
            when (rawValue) {
                is JSONObject -> {
                    arrayOf(AttachmentData(rawValue))
                }

                is JSONArray -> {
                    if (rawValue.length() > 0) {
                        val allAttachments = mutableListOf<AttachmentData>()
                        for (index in 0 until rawValue.length()) {
                            // Each element is read with optJSONObject, so a non-object entry is
                            // handed to AttachmentData as null.
                            allAttachments += AttachmentData(rawValue.optJSONObject(index))
                        }
                        allAttachments.toTypedArray()
                    } else null
                }

                else -> null
            }
        }
    }

    /**
     * Prefers "message_id" and falls back to "messageId"; a value of any type other than Int, such
     * as a numeric string, counts as absent.
     */
    fun getMessageId() : Int? {
        return when(val messageId = SdkUtils.getFieldDataValue(field, "message_id")) {
            is Int -> messageId
            else -> when (val messageIdLegacy = SdkUtils.getFieldDataValue(field, "messageId")) {
                is Int -> messageIdLegacy
                else -> {
                   null
                }
            }
        }
    }

    fun getParticipantId(): String? {
        // The cast throws if participantId is present but not an Int.
        val fromNewFormat = SdkUtils.getFieldDataValue(field, PARTICIPANT_ID_KEY) as Int?
        val fromOldFormat : Int?
        if(fromNewFormat == null) {
            // Older payloads nest the id under "participant"; getInt throws if that nested object
            // lacks an integer participantId.
            fromOldFormat = if(field.fieldData?.has(PARTICIPANT_KEY) == true) {
                field.fieldData?.optJSONObject(PARTICIPANT_KEY)?.getInt(PARTICIPANT_ID_KEY)
            } else null
        } else
            fromOldFormat = null

        // Example: participantId 42 gives "42"; null when neither format supplies an id.
        return (fromNewFormat ?: fromOldFormat)?.toString()
    }

    companion object {
        /**
         * Key for the value which will be formatted like "bubbleTimestamp": "<text>", where the timestamp is already localized.
         */
        const val BUBBLE_TIMESTAMP_KEY = "bubbleTimestamp"
        /**
         * Key for the timestamp label color value.
         */
        const val BUBBLE_TIMESTAMP_COLOR_KEY = "timestampLabelColor"
        /**
         * Key for the value which will be formatted like "isFirstUnread": true/false
         */
        const val IS_FIRST_UNREAD_KEY = "isFirstUnread"
        /**
         * Key for the value which will be formatted like "paletteId": "<text>"
         */
        const val PALETTE_ID_KEY = "paletteId"
        const val PARTICIPANT_KEY = "participant"
        const val PARTICIPANT_ID_KEY = "participantId"
    }
}
