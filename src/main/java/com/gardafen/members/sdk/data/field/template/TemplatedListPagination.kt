/*
 * Holds the pagination settings of a templated list, read from JSON through the Factory companion:
 * a page size and four name strings for the container, the previous and next buttons, and the page
 * text.
 */
package com.gardafen.members.sdk.data.field.template

import app.json.JsonConverter
import org.json.JSONObject

data class TemplatedListPagination(
    val perPage: Int,
    val containerName: String,
    val prevButtonName: String,
    val nextButtonName: String,
    val pageTextName: String
) {

    companion object Factory: JsonConverter<TemplatedListPagination> {
        override fun fromJson(rawData: JSONObject): TemplatedListPagination {
            // Each key is required: getInt and getString throw JSONException when a key is
            // missing, so one absent field aborts the whole parse.
            val perPage = rawData.getInt("per_page")
            val containerName = rawData.getString("container_name")
            val prevButtonName = rawData.getString("previous_button_name")
            val nextButtonName = rawData.getString("next_button_name")
            val pageTextName = rawData.getString("page_text_name")

            return TemplatedListPagination(
                perPage = perPage,
                containerName = containerName,
                prevButtonName = prevButtonName,
                nextButtonName = nextButtonName,
                pageTextName = pageTextName,
            )
        }
    }
}
