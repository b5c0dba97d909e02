package com.gardafen.members.sdk.data.comm

import app.ui.ScreenParser
import com.gardafen.members.sdk.data.Action
import app.json.JsonConverter
import org.json.JSONObject

/**
 * [WaitingRoomData] model class that holds the information needed to operate the waiting room.
 *
 * @property conferenceId The conference id.
 * @property attendeeId The attendee id of the current attendee.
 * @property attendeeToken The attendee token of the current attendee.
 * @property waitingHandshakeUrl The waiting handshake url.
 * @property heartbeatHandshakeUrl The heartbeat handshake url.
 * @property backgroundTimeout The background timeout.
 * @property globalTimeout The global timeout.
 * @property timeoutActions List of [Action] for when the waiting room times out.
 * @property sessionReadyAction The [Action] for when the session is ready.
 *
 */
data class WaitingRoomData internal constructor(val conferenceId: String,
                                                val attendeeId: Long,
                                                val attendeeToken: String,
                                                val waitingHandshakeUrl: String,
                                                val heartbeatHandshakeUrl: String,
                                                val backgroundTimeout: Long,
                                                val globalTimeout: Long,
                                                val timeoutActions: List<Action>?,
                                                val sessionReadyAction: Action?) {

    /**
     * Companion object to parse a [WaitingRoomData] from a raw [JSONObject]
     */
    companion object Factory : JsonConverter<WaitingRoomData> {
        private const val KEY_CONFERENCE_ID = "conference_id"
        private const val KEY_ATTENDEE_ID = "attendee_id"
        private const val KEY_ATTENDEE_TOKEN = "attendee_token"
        private const val KEY_WAITING_HANDSHAKE_URL = "waiting_handshake_url"
        private const val KEY_HEARTBEAT_HANDSHAKE_URL = "heartbeat_handshake_url"
        private const val KEY_BACKGROUND_TIMEOUT = "background_timeout"
        private const val KEY_GLOBAL_TIMEOUT = "global_timeout"
        private const val KEY_TIMEOUT_ACTIONS = "timeout_actions"
        private const val KEY_SESSION_READY_ACTION = "session_ready_action"

        /**
         * Every scalar is read with opt, so missing keys give "" for strings and 0 for numbers
         * rather than throwing.
         */
        override fun fromJson(rawData: JSONObject): WaitingRoomData {
            val conferenceId = rawData.optString(KEY_CONFERENCE_ID)
            val attendeeId = rawData.optLong(KEY_ATTENDEE_ID)
            val attendeeToken = rawData.optString(KEY_ATTENDEE_TOKEN)
            val waitingHandshakeUrl = rawData.optString(KEY_WAITING_HANDSHAKE_URL)
            val heartbeatHandshakeUrl = rawData.optString(KEY_HEARTBEAT_HANDSHAKE_URL)
            val backgroundTimeout = rawData.optLong(KEY_BACKGROUND_TIMEOUT)
            val globalTimeout = rawData.optLong(KEY_GLOBAL_TIMEOUT)
            val timeoutActionsJson = rawData.optJSONArray(KEY_TIMEOUT_ACTIONS)
            // A missing or non-array "timeout_actions" gives null, while an array with nothing
            // usable gives an empty list.
            val timeoutActions = timeoutActionsJson?.let { jsonArray ->
                val actionsJsonObjectList: MutableList<JSONObject> = mutableListOf()
                (0 until jsonArray.length()).forEach { index ->
                    (jsonArray.opt(index) as? JSONObject)?.let { jsonObject ->
                        actionsJsonObjectList.add(jsonObject)
                    }
                }
                // Elements that are not JSON objects are skipped, and actions the parser returns
                // null for are dropped.
                actionsJsonObjectList.mapNotNull { jsonObject ->
                    ScreenParser.parseAction(jsonObject)
                }
            }
            // The optJSONObject result may be null when the key is missing or not an object, and
            // that null is passed straight to parseAction.
            val sessionReadyAction = ScreenParser.parseAction(rawData.optJSONObject(KEY_SESSION_READY_ACTION))
            return WaitingRoomData(conferenceId,
                    attendeeId,
                    attendeeToken,
                    waitingHandshakeUrl,
                    heartbeatHandshakeUrl,
                    backgroundTimeout,
                    globalTimeout,
                    timeoutActions,
                    sessionReadyAction)
        }
    }
}
