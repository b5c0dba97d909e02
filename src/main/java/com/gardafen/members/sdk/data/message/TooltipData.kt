/*
 * Reads tooltip text from JSON; optString turns a missing key into an empty string, not null.
 */
package com.gardafen.members.sdk.data.message

import app.json.JsonConverter
import org.json.JSONObject

data class TooltipData(
    val text: String?,
) {
    companion object Factory : JsonConverter<TooltipData> {
        private const val TEXT_KEY = "text"

        override fun fromJson(rawData: JSONObject): TooltipData = with(rawData) {
            val text = optString(TEXT_KEY)

            TooltipData(text)
        }
    }
}
