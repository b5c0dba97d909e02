/*
 * Describes a remote stream, parsed from a JSON string with name, label and isMain.
 */
package camera

import org.json.JSONObject

data class RemoteStreamData(val name: String, val label: String, private val isMain: Boolean) {
    companion object {
        /**
         * Returns null for null input or invalid JSON; missing keys become empty strings or false,
         * so {"name":"cam"} gives an empty label and isMain false.
         */
        fun parse(value: String?): RemoteStreamData? {
            return try {
                if (value != null) {
                    val streamData = JSONObject(value)
                    val name = streamData.optString("name")
                    val label = streamData.optString("label")
                    val isMain = streamData.optBoolean("isMain")
                    RemoteStreamData(name, label, isMain)
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
