/*
 * Describes a tracking event by category, action, event name, a clearDimensions flag and a list of
 * numbered dimensions, and builds one from a JSONObject through the parser companion.
 */
package app.ui

import app.json.JsonConverter
import org.json.JSONObject

data class PiwikEvent(
    val category: String,
    val action: String,
    val event: String,
    val clearDimensions: Boolean = true, // default: true
    val dimensions: ArrayList<EventDimension> = arrayListOf()
) {

    /**
     * Overrides the generated toString with its own label; fromJson below turns a missing id into
     * 0 and a missing value or fieldName into empty strings through optInt and optString.
     */
    data class EventDimension(val id: Int, val value: String, val fieldName: String) {
        override fun toString(): String {
            return "PiwikDimension(id=$id, value=$value, fieldName=$fieldName)"
        }


        companion object : JsonConverter<EventDimension> {
            override fun fromJson(rawData: JSONObject): EventDimension {
                return EventDimension(
                    rawData.optInt("id"),
                    rawData.optString("value"),
                    rawData.optString("fieldName")
                )
            }
        }
    }

    companion object parser : JsonConverter<PiwikEvent> {

        /**
         * Only action is required: getString throws JSONException when it is absent, while the
         * other strings fall back to empty and clearDimensions falls back to true.
         */
        override fun fromJson(rawData: JSONObject): PiwikEvent {
            val event = PiwikEvent(
                rawData.optString("category"),
                rawData.getString("action"),
                rawData.optString("event"),
                rawData.optBoolean("clearDimensions", true)
            )
            // A missing or non-array dimensions field leaves the list empty; otherwise entries are
            // appended after construction to the mutable ArrayList.
            val dimensions = rawData.optJSONArray("dimensions")
            if (dimensions != null) {
                for (i in 0 until dimensions.length()) {
                    val dimension = dimensions.getJSONObject(i)
                    if (dimension != null) {
                        event.dimensions.add(EventDimension.fromJson(dimension))
                    }
                }
            }
            return event
        }
    }
}
