/*
 * Holds one participant of a message thread and builds it from a JSON object through the companion
 * Factory, which implements JsonConverter. fromJson reads most keys with the org.json opt methods,
 * so absent keys give defaults instead of errors. The image URL is the exception: it is read with
 * getString, which throws a JSONException when the key is missing. A fixed
 * AUTO_RESPONSE_PARTICIPANT with empty id and type stands for system auto-responses.
 */
package com.gardafen.members.sdk.data.message

import app.fields.localizedOrEmpty
import app.json.JsonConverter
import org.json.JSONObject

/**
 * Represents a participant in a message thread.
 */
data class ChatParticipant(
    val id: String,
    val avatarUrl: String?,
    val name: String,
    val formattedName: String,
    val type: String,
    val avatarColor: String?,
    val avatarTextColor: String?,
    val title: String? = null,
    val salutation: String? = null,
) {

    companion object Factory : JsonConverter<ChatParticipant?> {
        // Key for participant type of the system bot.
        const val SYSTEM_USER_TYPE = "SystemUser"
        private const val NAME_KEY = "name"
        private const val SALUTATION_KEY = "salutation"
        private const val IMAGE_URL_KEY = "imageUrl"
        private const val TYPE_KEY = "type"
        private const val PARTICIPANT_TITLE_KEY = "participant_title"
        private const val PARTICIPANT_ID_KEY = "participantId"
        private const val FORMATTED_NAME_KEY = "formatted_name"
        const val AVATAR_COLOR_KEY = "avatar_color"
        const val AVATAR_TEXT_COLOR_KEY = "avatar_text_color"

        /**
         * The name is localized once, when the companion is initialized, and used for both name
         * and formattedName below.
         */
        private val autoResponseDefaultName = "System".localizedOrEmpty()
        val AUTO_RESPONSE_PARTICIPANT = ChatParticipant(
            id = "",
            avatarUrl = null,
            name = autoResponseDefaultName,
            formattedName = autoResponseDefaultName,
            type = "",
            avatarColor = null,
            avatarTextColor = null,
        )

        override fun fromJson(rawData: JSONObject): ChatParticipant {
            val name = rawData.optString(NAME_KEY)
            // A missing or non-numeric participantId falls back to -1, so the id becomes the
            // string "-1".
            val participantId = rawData.optInt(PARTICIPANT_ID_KEY, -1).toString()
            val imageUrl = rawData.getString(IMAGE_URL_KEY)
            // A missing or empty formatted_name falls back to name, so {"name":"Ann"} gives
            // formattedName "Ann".
            val formattedName = rawData.optString(FORMATTED_NAME_KEY).takeIf { it.isNotEmpty() } ?: name
            val type = rawData.optString(TYPE_KEY)
            // optString returns "" for an absent key, so avatarColor, avatarTextColor and title
            // are empty rather than null when parsed here.
            val avatarColor = rawData.optString(AVATAR_COLOR_KEY)
            val avatarTextColor = rawData.optString(AVATAR_TEXT_COLOR_KEY)
            val participant_title = rawData.optString(PARTICIPANT_TITLE_KEY)
            // The salutation stays null unless the value is a JSON string, so a number or a
            // missing key gives null.
            val salutation = rawData.opt(SALUTATION_KEY) as? String
            return ChatParticipant(
                id = participantId,
                avatarUrl = imageUrl,
                name = name,
                formattedName = formattedName,
                type = type,
                avatarColor = avatarColor,
                avatarTextColor = avatarTextColor,
                title = participant_title,
                salutation = salutation
            )
        }
    }
}
