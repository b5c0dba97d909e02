/*
 * Describes one property change for a field: a Type saying what to change, an optional string
 * value and an optional JSON data object, all parsed by Factory. Type ties each constant to its
 * JSON name through StringSource, and its Factory companion turns that name back into a constant.
 * Parsing always ends with a Type, falling back to UNKNOWN.
 */
package com.gardafen.members.sdk.data.field

import enums2.EnumAdapter
import app.json.JsonConverter
import app.ui.StringSource
import org.json.JSONObject

data class FieldProperty(val type: Type, val value: String?, val data: JSONObject?) {

    companion object Factory : JsonConverter<FieldProperty> {

        const val TYPE_KEY = "type"
        private const val VALUE_KEY = "value"
        const val DATA_KEY = "data"

        /**
         * getString makes "type" required and throws when it is absent, while an unrecognised name
         * such as "blink" gives null from fromStringOrNull and so UNKNOWN. A non-string value
         * becomes null.
         */
        override fun fromJson(rawData: JSONObject): FieldProperty {
            return FieldProperty(
                type = Type.fromStringOrNull(rawData.getString(TYPE_KEY)) ?: Type.UNKNOWN,
                value = rawData.opt(VALUE_KEY) as? String?,
                data = rawData.optJSONObject(DATA_KEY)
            )
        }
    }

    enum class Type(override val string: String) : StringSource {

        IS_ENABLED("isEnabled"),

        IS_ERROR_STATUS("isErrorStatus"),

        IS_SELECTED("isSelected"),

        VISIBILITY("visibility"),

        TEXT("text"),

        TEXT_COLOR("textColor"),

        TINT_COLOR("tintColor"),

        IMAGE("image"),

        UPDATE_CAROUSEL_PAGES("updateCarouselPages"),

        UPDATE_ACTION_EVENT_STATES("updateActionEventStates"),

        RESET_ACTION_EVENT_STATES("resetActionEventStates"),

        ACCESSIBILITY_VISIBILITY("accessibilityVisibility"),

        UPDATE_ACTION("updateAction"),

        UPDATE_ACCESSIBILITY("updateAccessibility"),

        FOCUS_ACCESSIBILITY("focusAccessibility"),

        UPDATE_LAYOUT("updateLayout"),

        RESET_LAYOUT("resetLayout"),

        CLEAR_INPUT("clearInput"),

        UPDATE_DROPDOWN_INPUT("updateDropdownInput"),

        UNKNOWN("");

        companion object Factory : EnumAdapter<Type>(Type::class)
    }

}
