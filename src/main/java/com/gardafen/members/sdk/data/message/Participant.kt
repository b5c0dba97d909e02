/*
 * Reads a participant's names, salutation and specialty from a JSON object. Each field goes
 * through optString, so a missing key yields an empty string rather than null, and an absent field
 * never makes parsing fail.
 */
package com.gardafen.members.sdk.data.message

import app.json.JsonConverter
import org.json.JSONObject

class Participant(
    val firstName: String,
    val lastName: String,
    val salutation: String,
    val specialityName: String,
) {
    companion object Factory : JsonConverter<Participant> {
        private const val FIRST_NAME_KEY = "first_name"
        private const val LAST_NAME_KEY = "last_name"
        private const val SALUTATION_KEY = "salutation"
        /**
         * The JSON key is spelled "specialty", while the property is specialityName.
         */
        private const val SPECIALTY_NAME_KEY = "specialty_name"

        override fun fromJson(rawData: JSONObject): Participant = with(rawData) {
            val firstName = optString(FIRST_NAME_KEY)
            val lastName = optString(LAST_NAME_KEY)
            val salutation = optString(SALUTATION_KEY)
            val specialityName = optString(SPECIALTY_NAME_KEY)

            Participant(
                firstName = firstName,
                lastName = lastName,
                salutation = salutation,
                specialityName = specialityName
            )
        }
    }
}
