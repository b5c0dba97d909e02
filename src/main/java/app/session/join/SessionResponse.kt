/*
 * Reads session data from JSON responses. parseSessionInfo builds PingData from a token, a URL and
 * a ping interval, picking the token key by sync source, and isSessionReady checks the state
 * field.
 */
package app.session.join

import app.conference.data.PingData
import org.json.JSONObject

fun parseSessionInfo(
    responseBody: JSONObject,
    trackingType: SyncSource
): PingData? = when (trackingType) {
    SyncSource.PROVIDER, SyncSource.HEARTBEAT -> {
        val tokenKey =
            if (trackingType == SyncSource.PROVIDER) "waiting_token" else "heartbeat_token"
        val token = responseBody.optString(tokenKey)
        val url = responseBody.optString("url")
        // optString gives an empty string for a missing key, so an absent token or URL yields
        // null.
        if (token.isNotEmpty() && url.isNotEmpty()) PingData(
            token,
            url,
            responseBody.optLong("ping_interval").takeIf { return@takeIf it != 0L } ?: 5000L
        ) else {
            null
        }
    }
}


fun isSessionReady(responseBody: JSONObject): Boolean {
    return responseBody.optString("state") == "session_is_ready"
}
