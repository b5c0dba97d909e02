/*
 * Groups a tag list and a list of FieldProperty changes with optional extra data, parsed from JSON
 * by Factory. The init block derives two flags once the constructor values are set.
 */
package com.gardafen.members.sdk.data.field

import app.fields.toJSONObjectList
import app.json.JsonConverter
import org.json.JSONObject

data class FieldState(val tags: List<String>, val properties: List<FieldProperty>, val data: JSONObject?) {

    companion object Factory : JsonConverter<FieldState> {

        const val TAGS_KEY = "tags"

        const val PROPERTIES_KEY = "properties"

        private const val DATA_KEY = "data"
        private const val SKIP_IF_NOT_ERROR_STATUS = "skip_if_not_error_status"

        /**
         * A missing or non-array "properties" entry gives an empty list instead of failing.
         */
        private fun getProperties(rawData: JSONObject): List<FieldProperty> {
            return rawData.optJSONArray(PROPERTIES_KEY)
                    ?.toJSONObjectList()
                    ?.map { FieldProperty.fromJson(it) }
                    ?: listOf()
        }

        /**
         * Tags come from one string split on "|": "a|b" gives ["a", "b"], and a missing key gives
         * a list holding one empty string.
         */
        override fun fromJson(rawData: JSONObject): FieldState {
            return FieldState(
                    tags = rawData.optString(TAGS_KEY).split("|").toList(),
                    properties = getProperties(rawData),
                    data = rawData.optJSONObject(DATA_KEY)
            )
        }
    }

    val isNotEmpty: Boolean
    val skipIfNotErrorStatus: Boolean

    init {
        // Both lists must have entries; a state with tags but no properties counts as empty.
        isNotEmpty = tags.isNotEmpty() && properties.isNotEmpty()
        // False when data is null or the flag is missing, since the comparison with true rejects
        // null.
        skipIfNotErrorStatus = data?.optBoolean(SKIP_IF_NOT_ERROR_STATUS) == true
    }

}
