/*
 * Describes a participant's membership in a message room, parsed from JSON by the companion
 * Factory. fromJson reads every key with the org.json opt methods, so absent keys give 0, "" or
 * false instead of throwing. The nested participant object is passed on to Participant.fromJson
 * only when it is present.
 */
package com.gardafen.members.sdk.data.message

import app.json.JsonConverter
import org.json.JSONObject

data class MessageParticipant(
    /**
     * Id for this messageParticipant
     */
    val messageParticipantId: Int,
    /**
     * Id for the messageRoom this messageParticipant belongs to
     */
    val messageRoomId: Int,
    /**
     * Type of the participant
     */
    val participantType: String,
    /**
     * The nested participant, if present
     */
    val participant: Participant?,
    /**
     * Whether this messageParticipant is active
     */
    val isActive: Boolean
) {
    companion object Factory : JsonConverter<MessageParticipant?> {
        private const val MESSAGE_PARTICIPANT_ID_KEY = "message_participant_id"
        private const val PARTICIPANT_TYPE_KEY = "participant_type"
        private const val IS_ACTIVE_KEY = "is_active"
        private const val MESSAGE_ROOM_ID_KEY = "message_room_id"
        private const val PARTICIPANT_KEY = "participant"

        override fun fromJson(rawData: JSONObject): MessageParticipant {
            // optInt returns 0 for a missing key, so an absent id cannot be told apart from an id
            // of 0.
            val messageParticipantId = rawData.optInt(MESSAGE_PARTICIPANT_ID_KEY)
            val messageRoomId = rawData.optInt(MESSAGE_ROOM_ID_KEY)
            val participantType = rawData.optString(PARTICIPANT_TYPE_KEY)
            // If "participant" is missing or is not a JSON object, optJSONObject returns null and
            // Participant.fromJson is never called.
            val participant = rawData.optJSONObject(PARTICIPANT_KEY)?.let { participantObject ->
                Participant.fromJson(participantObject)
            }
            // A missing is_active key makes the participant inactive.
            val isActive = rawData.optBoolean(IS_ACTIVE_KEY)
            return MessageParticipant(
                messageParticipantId = messageParticipantId,
                messageRoomId = messageRoomId,
                participantType = participantType,
                participant = participant,
                isActive = isActive
            )
        }
    }
}
