package app.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * Generic converter from JSON data to objects.
 */
interface JsonConverter<T> {

    /** @throws Exception for unsupported JSON data formats */
    fun fromJson(json: JSONObject): T

    /** Deserialize JSON array to a list of objects */
    fun fromJson(rawData: JSONArray): List<T> =
        (0 until rawData.length()).mapNotNull { index ->
            // skip invalid items instead of parsing to nulls
            rawData.optJSONObject(index)?.let { fromJson(it) }
        }

    /** Parse JSON object, falling back to null. Nested exceptions will be swallowed. */
    fun fromJsonOrNull(json: JSONObject?): T? =
        if (json != null) runCatching { fromJson(json) }.getOrNull() else null

    /** Parse JSON array, falling back to null. Nested exceptions will be swallowed. */
    fun fromJsonOrNull(array: JSONArray?): List<T>? =
        if (array != null) runCatching { fromJson(array) }.getOrNull() else null

    /** Parse JSON array, falling back to an empty list. Nested exceptions will be swallowed. */
    fun fromJsonArrayOrEmpty(array: JSONArray?): List<T> =
        fromJsonOrNull(array).orEmpty()
}
