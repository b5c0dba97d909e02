/*
 * Turns an HTTP response into JSON only when it succeeded and has a non-empty body; otherwise it
 * returns null.
 */
package app.session.join

import okhttp3.Response
import org.json.JSONObject

fun Response.toJsonObject(): JSONObject? =
    this.takeIf { it.isSuccessful }?.body?.string()?.takeIf { it.isNotEmpty() }?.let {
        JSONObject(it)
    }
