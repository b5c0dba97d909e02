/*
 * Holds a file name and its Base64 text, parsed from JSON by the companion.
 */
package com.gardafen.members.sdk.data

import app.json.JsonConverter
import org.json.JSONObject

class Base64File(
    val filename: String,
    val base64Content: String,
    val rawData: JSONObject
) {

    /**
     * Text after the last dot, so "a.tar.gz" gives "gz"; a name with no dot gives an empty string.
     */
    val extension: String = filename.substringAfterLast(".", "")

    companion object JsonDeserializer : JsonConverter<Base64File> {

        private const val KEY_FILENAME = "filename"
        private const val KEY_BASE64_CONTENT = "base64_content"

        @JvmStatic
        override fun fromJson(rawData: JSONObject): Base64File {
            // getString throws if either key is absent, so no partial object is built.
            val filename = rawData.getString(KEY_FILENAME)
            val base64Content = rawData.getString(KEY_BASE64_CONTENT)

            return Base64File(filename, base64Content, rawData)
        }
    }
}
