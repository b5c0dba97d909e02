/*
 * Holds the PubNub auth key, subscribe key and channel name read from a JSON object by
 * Factory.fromJson.
 */
package com.gardafen.members.sdk.data.pubnub

import app.json.JsonConverter
import org.json.JSONObject

data class PubNubSettings(
    val authKey: String,
    val subscriberKey: String,
    val channel: String
) {
    companion object Factory : JsonConverter<PubNubSettings> {
        override fun fromJson(rawData: JSONObject): PubNubSettings = rawData.run {
            // org.json getString throws JSONException when a key is absent, so any missing field
            // fails the whole conversion.
            val authKey = getString("auth")
            val subscriberKey = getString("pubnub_subscribe_key")
            val channel = getString("channel_name")

            PubNubSettings(
                authKey = authKey,
                subscriberKey = subscriberKey,
                channel = channel
            )
        }
    }
}
