/*
 * Turns a URL response into an action, or null when none applies.
 */
package lanveren

import alvetia.ResponseAction
import com.gardafen.members.sdk.api.UrlResponse

fun interface ResponseParser {
    fun parseResponse(response: UrlResponse): ResponseAction?
}
