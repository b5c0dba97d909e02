/*
 * Wraps one message room entry from JSON. Property initializers and init run in declaration order,
 * so messageRoomId is read before init builds the inherited id from it. Init also fills the
 * inherited updatedAt and viewed fields. The explicit equals and hashCode replace the data class
 * versions, so equality follows the room id rather than the JSON content.
 */
package com.gardafen.members.sdk.data.message

import app.ui.DateFormatter
import org.json.JSONObject

data class TDMessageV2(override val rawData: JSONObject) : TDMessageBase(rawData) {
    companion object {
        private const val MESSAGE_ROOM_ID_KEY = "message_room_id"
        private const val SUBTITLE_KEY = "subtitle"
        private const val MESSAGE_PARTICIPANT_KEY = "message_participant"
        private const val THUMBNAIL_URL_KEY = "thumbnail_url"
        private const val TITLE_KEY = "title"
        private const val CELL_TYPE_KEY = "cell_type"
        private const val ID_PREFIX = "MV2"
    }
    /**
     * A missing key gives -1, which then yields the id "MV2-1".
     */
    val messageRoomId: Int = rawData.optInt(MESSAGE_ROOM_ID_KEY, -1)
    val title: String = rawData.optString(TITLE_KEY)
    val subtitle: String = rawData.optString(SUBTITLE_KEY)
    @Suppress("unused")
    val providerName: String? = obtainProviderName()
    val avatarUrl: String = rawData.optString(THUMBNAIL_URL_KEY)
    val messageParticipant =
        (rawData.optJSONObject(MESSAGE_PARTICIPANT_KEY))?.let { MessageParticipant.fromJson(it) }
    val accessibilityLabel: String? = (rawData.optJSONObject("accessibility"))?.optString("label")
    val cellType: String = rawData.optString(CELL_TYPE_KEY)

    init {
        rawData.run {
            // A missing date reaches the formatter as an empty string.
            this.optString("message_date").let {
                updatedAt = DateFormatter.formatRelative(it)
            }
        }

        // A missing "read" key counts as viewed.
        viewed = rawData.optBoolean("read", true)

        // For example, room id 42 gives "MV2" + "42" = "MV242".
        id = "$ID_PREFIX$messageRoomId"
    }

    private fun obtainProviderName(): String? {
        return rawData.optString("provider_name")
    }

    override fun equals(other: Any?): Boolean {
        return if (other is TDMessageV2) this.messageRoomId == (other).messageRoomId else super.equals(
            other
        )
    }

    override fun hashCode(): Int {
        // Equal room ids give equal ids, so the summed hash stays consistent with equals.
        return super.hashCode() + this.messageRoomId.hashCode()
    }

    fun isEmpty(): Boolean {
        // This cell type marks a placeholder entry rather than a real conversation.
        return cellType == "no_conversations"
    }
}
