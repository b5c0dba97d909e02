/*
 * Holds a field action event as a type name plus an optional string value, parsed from JSON by
 * Factory, which also supplies shared type names and ready-made events. Because it is a data
 * class, a parsed object such as {"type":"apiCall","value":"success"} equals
 * ON_API_CALL_SUCCESS_EVENT.
 */
package com.gardafen.members.sdk.data.field

import app.json.JsonConverter
import org.json.JSONObject

data class FieldActionEvent(val type: String, val value: String?) {

    companion object Factory : JsonConverter<FieldActionEvent> {

        const val UNKNOWN = "unknown"

        const val ON_CLICK = "onClick"
        val ON_CLICK_EVENT = FieldActionEvent(ON_CLICK, null)

        const val ON_CAROUSEL_PAGE_SWITCHED = "carouselPageSwitched"

        const val ON_API_CALL = "apiCall"
        val ON_API_CALL_SUCCESS_EVENT = FieldActionEvent(ON_API_CALL, "success")
        val ON_API_CALL_FAILURE_EVENT = FieldActionEvent(ON_API_CALL, "failure")

        const val ON_ITEM_SELECT = "onItemSelect"
        const val ON_MARKED_SELECTED = "onMarkerSelect"

        private const val TYPE_KEY = "type"
        private const val VALUE_KEY = "value"

        /**
         * A value that is present but not a string, such as the number 5, becomes null here rather
         * than its text form.
         */
        override fun fromJson(rawData: JSONObject): FieldActionEvent {
            return FieldActionEvent(
                type = rawData.optString(TYPE_KEY) ?: UNKNOWN,
                value = rawData.opt(VALUE_KEY) as? String?
            )
        }
    }
}
