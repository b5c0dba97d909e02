/*
 * Builds a ChipData from one JSON object. Title, option value and selection flag are read directly
 * from it. Both actions go through ScreenParser.parseAction, and the action event states come from
 * an array nested inside a "data" object and are converted by parseActionEventStates. Factory is
 * the companion object, so it acts as the class's JsonConverter.
 */
package com.gardafen.members.sdk.data

import app.fields.parseActionEventStates
import app.json.JsonConverter
import app.ui.ScreenParser
import com.gardafen.members.sdk.data.field.FieldActionEventState
import org.json.JSONArray
import org.json.JSONObject

/**
 * Class to hold the data for a single chip.
 */
data class ChipData(
    var title: String? = null,
    var action: Action? = null,
    val optionValue: String? = null,
    var dismissAction: Action? = null,
    val isSelected: Boolean = false,
    val actionEventStates: List<FieldActionEventState>?
) {

    /**
     * Parses [ChipData] instances from JSON.
     */
    companion object Factory : JsonConverter<ChipData> {

        private const val TITLE_KEY: String = "title"
        private const val ACTION_KEY: String = "action"
        private const val OPTION_VALUE_KEY: String = "optionValue"
        /**
         * This key is snake_case while the other keys are camelCase, so the incoming JSON must
         * match each spelling exactly.
         */
        private const val DISMISS_ACTION_KEY: String = "dismiss_action"
        private const val IS_SELECTED = "isSelected"
        private const val DATA_KEY = "data"

        override fun fromJson(rawData: JSONObject): ChipData {
            // optString returns a string rather than null when the key is missing, so title and
            // optionValue built here are never null.
            val title: String? = rawData.optString(TITLE_KEY)
            val action: Action? =
                ScreenParser.parseAction(rawData.optJSONObject(ACTION_KEY))
            val optionValue: String? = rawData.optString(OPTION_VALUE_KEY)
            val dismissAction: Action? =
                ScreenParser.parseAction(rawData.optJSONObject(DISMISS_ACTION_KEY))
            val isSelected = rawData.optBoolean(IS_SELECTED, false)
            val dataObject = rawData.optJSONObject(DATA_KEY)
            // If "data" is absent, the nested array lookup is skipped and null is passed on.
            val actionEventStates = dataObject?.optJSONArray("actionEventStates")

            return ChipData(
                title,
                action,
                optionValue,
                dismissAction,
                isSelected,
                parseActionEventStates(actionEventStates)
            )
        }
    }
}
