/*
 * Hands an API response to the current screen: its first error, if any, goes to onApiError before
 * the whole response goes to onUrlResponse, and applying always reports true.
 */
package alvetia

import app.viewcontroller.VcDataProvider
import com.gardafen.members.sdk.api.ApiError
import com.gardafen.members.sdk.api.UrlResponse

class AlveTiaAction(
    private val response: UrlResponse,
    private val vcDataProvider: VcDataProvider
) : ResponseAction {
    private val firstEntry = if (response.hasErrors()) response.errors[0] else null
    private val controller get() = vcDataProvider.currentScreen

    override fun applyResponse():Boolean {

        firstEntry?.let { controller.onApiError(it as ApiError) }
        controller.onUrlResponse(response)
        return true
    }


}
