/*
 * Maps an action's type string to a handler object that performs the action when run. The factory
 * keeps the data provider, request builder and pre-navigation handler it was built with. All three
 * go to the screen navigation handler, while the back handler gets only the data provider. The
 * three lambda-based handlers read the main activity from the provider when they run, not when
 * they are created, and each captures the given action.
 */
package app.navigation.actions

import app.vc.actions.ActionHandler
import app.vc.actions.BackActionHandler
import app.vc.actions.ScreenNavigationAction
import app.viewcontroller.ActionHandler as PreNavigationHandler
import app.viewcontroller.RequestParamsBuilder
import app.viewcontroller.VcDataProvider
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.Field
import oauth.AppAuthAction
import oauth.DialogHelper

/**
 * Factory for creating action handlers based on Action type
 */
class ActionHandlerFactory(
    private val vcDataProvider: VcDataProvider,
    private val urlRequestBuilder: RequestParamsBuilder,
    private val preNavigationHandler: PreNavigationHandler,
) : ActionHandlerFactoryInterface {
    /**
     * Type matching is exact and case-sensitive, so "Screen" yields null. The field argument is
     * not read by any branch.
     */
    override fun create(
        action: Action,
        field: Field?
    ): ActionHandler? {
        // Only the types below produce handlers; any other type, including an unknown one, yields
        // null and the caller must handle that.
        return when (action.type) {
            "screen" -> ScreenNavigationAction(
                action,
                vcDataProvider,
                urlRequestBuilder,
                preNavigationHandler
            )
            "close_modal_screen" -> BackActionHandler(vcDataProvider)
            "appAuth" -> ActionHandler { AppAuthAction(vcDataProvider.getMainActivity(), action).startAuthorization() }
            "ixsafenAuth" -> ActionHandler { DialogHelper(vcDataProvider.getMainActivity(), action) }
            "gardafenAppStore" -> ActionHandler { vcDataProvider.getMainActivity().let { app.ui.SdkUtils.openPlayStore(it, it.packageName) } }
            else -> null
        }
    }
}
