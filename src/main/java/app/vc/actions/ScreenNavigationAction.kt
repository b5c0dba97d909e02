/*
 * Resolves the screen an action leads to and fills in its request parameters and current response.
 * It then either shows that screen at once or hands the showing step to a pre-navigation handler
 * that may run it later.
 */
package app.vc.actions

import app.screens2.BaseScreen
import app.viewcontroller.RequestParamsBuilder
import app.viewcontroller.VcDataProvider
import com.gardafen.members.sdk.data.Action
import app.viewcontroller.ActionHandler as PreNavigationHandler

class ScreenNavigationAction(
    private val action: Action,
    private val vcDataProvider: VcDataProvider,
    private val urlRequestBuilder: RequestParamsBuilder,
    private val preNavigationHandler: PreNavigationHandler,
) : ActionHandler {
    override fun handle() {
        // When the action maps to no screen, handling stops and nothing is shown.
        val next = BaseScreen.screenForAction(vcDataProvider.getBaseScreen(), action) ?: return
        next.requestParams = urlRequestBuilder.buildRequest()
        next.response = vcDataProvider.getUrlResponse()
        val show = Runnable {
            val controller = vcDataProvider.getScreenStackController()
            // This screen option forces a modal; without it the screen is pushed onto the stack.
            if (next.screen.params.contains("TDScreenOptionForceModalScreen")) controller.showModalScreen(next, null)
            else controller.pushScreen(next, true)
        }
        // A true return means the handler has taken the Runnable and decides when to run it; false
        // shows the screen immediately.
        if (!preNavigationHandler.handlePreNavigation(action, next, show)) show.run()
    }
}
