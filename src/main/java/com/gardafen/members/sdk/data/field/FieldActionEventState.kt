/*
 * Pairs a FieldActionEvent with the FieldState list that goes with it, parsed from a JSON object
 * holding an "event" object and a "states" array.
 */
package com.gardafen.members.sdk.data.field

import app.json.JsonConverter
import org.json.JSONObject

data class FieldActionEventState(val event: FieldActionEvent, val states: List<FieldState>) {

    companion object Factory : JsonConverter<FieldActionEventState> {

        private const val EVENT_KEY = "event"
        const val STATES_KEY = "states"

        override fun fromJson(rawData: JSONObject): FieldActionEventState {
            // getJSONObject and getJSONArray throw JSONException when the key is missing or has
            // the wrong kind, so both keys are required.
            val event = FieldActionEvent.fromJson(rawData.getJSONObject(EVENT_KEY))

            val stateData = rawData.getJSONArray(STATES_KEY)
            val states = ArrayList<FieldState>()

            for (i in 0 until stateData.length()) {
                // Array entries that are not JSON objects give null here and are skipped, so
                // states can be shorter than the array.
                stateData.optJSONObject(i)?.let {
                    FieldState.fromJson(it)
                }?.also {
                    states.add(it)
                }
            }

            return FieldActionEventState(event, states)
        }
    }

}
