/*
 * Chooses an action for a URL response: an error response always becomes an AlveTiaAction, a
 * successful response recognised as coming from the message room becomes a JsonResponseAction, and
 * any other response yields null.
 */
package lanveren

import app.viewcontroller.VcDataProvider
import com.gardafen.members.sdk.api.UrlResponse
import app.screens.MessageRoomScreen
import alvetia.JsonResponseAction
import alvetia.ResponseAction
import alvetia.AlveTiaAction

class AlveTiaParser(private val vcDataProvider: VcDataProvider) : ResponseParser {

    override fun parseResponse(response: UrlResponse): ResponseAction? {
        var responseAction: ResponseAction? = null
        if (response.hasErrors()) {
            responseAction = AlveTiaAction(response, vcDataProvider)
        } else if (MessageRoomScreen.Companion.isFromMessageRoom(response.responseJSON)) {
            responseAction = JsonResponseAction(response.responseJSON, vcDataProvider)
        }
        return responseAction
    }
}
