/*
 * Turns one chat action's JSON object into an immutable set of display and behaviour fields.
 * fromJson reads text and colours, an enabled flag, an optional action and tooltip, tags, event
 * states and an icon name. Nested parsing goes to ScreenParser, TooltipData.Factory and the field
 * helpers.
 */
package com.gardafen.members.sdk.data.message

import app.fields.parseActionEventStates
import app.fields.splitTags
import app.json.JsonConverter
import app.ui.ScreenParser
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.field.FieldActionEventState
import org.json.JSONObject

data class ChatActionData(
    val text: String?,
    val textColor: String?,
    val actionText: String?,
    val actionTextColor: String?,
    var isEnabled: Boolean?,
    val action: Action?,
    val tooltipData: TooltipData?,
    val tags: List<String>?,
    val actionEventStates: List<FieldActionEventState>?,
    val iconResourceName: String?
) {

    companion object Factory: JsonConverter<ChatActionData> {
        const val ACTIONS_KEY = "actions"

        private const val TEXT_KEY = "text"
        private const val TEXT_COLOR_KEY = "textColor"
        private const val ACTION_TEXT_KEY = "actionText"
        private const val ACTION_TEXT_COLOR_KEY = "actionTextColor"
        private const val IS_ENABLED_KEY = "isEnabled"
        private const val ACTION_KEY = "action"
        private const val TOOLTIP_KEY = "tooltip"
        private const val ACTION_ICON_RESOURCE_NAME = "actionIconResourceName"

        override fun fromJson(rawData: JSONObject): ChatActionData {
            // optString gives "" for a missing key, so the text, colour and icon fields are
            // non-null strings when built here.
            val text = rawData.optString(TEXT_KEY)
            val textColor = rawData.optString(TEXT_COLOR_KEY)
            val actionText = rawData.optString(ACTION_TEXT_KEY)
            val actionTextColor = rawData.optString(ACTION_TEXT_COLOR_KEY)
            // A missing or non-boolean isEnabled defaults to true.
            val isEnabled = rawData.optBoolean(IS_ENABLED_KEY, true)
            // parseAction runs only when an action object is present; otherwise action stays null.
            val action = rawData.optJSONObject(ACTION_KEY)?.let { ScreenParser.parseAction(it) }
            val tooltipData = rawData.optJSONObject(TOOLTIP_KEY)?.let { TooltipData.Factory.fromJsonOrNull(it) }
            // These two keys are inline literals, not companion constants. A missing tags key
            // passes "" to splitTags.
            val tags = rawData.optString("actionEventStatesTags").splitTags()
            // optJSONArray returns null for a missing or non-array value, and that null is passed
            // on to parseActionEventStates.
            val actionEventStates = parseActionEventStates(rawData.optJSONArray("actionEventStates"))
            val iconResourceName = rawData.optString(ACTION_ICON_RESOURCE_NAME)
            return ChatActionData(
                text,
                textColor,
                actionText,
                actionTextColor,
                isEnabled,
                action,
                tooltipData,
                tags,
                actionEventStates,
                iconResourceName
            )
        }
    }
}
