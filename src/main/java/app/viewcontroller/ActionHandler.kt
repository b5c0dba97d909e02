/*
 * Runs the navigation steps an Action asks for before and after a screen change.
 * handlePreNavigation reads the action's preNavigation list. Closing a modal hides the parent
 * controller's modal, and once it is hidden handlePostNavigation places the screen. Fetching
 * geolocation, when fine-location permission is held, requests the location asynchronously, adds
 * it to the current request and then runs the continuation. A true result means the continuation
 * will be run later by a callback; false means nothing was started and the caller proceeds itself.
 * Each collaborator is read from VcDataProvider on every access.
 */
package app.viewcontroller

import app.fields.addLocationParams
import app.screens2.BaseScreen
import app.screens2.ScreenStackController
import app.ui.Logger2
import app.ui.LocationPermissionHelper
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.api.RequestParams
import com.gardafen.members.sdk.data.Action

class ActionHandler(private val vcDataProvider: VcDataProvider) {
    private val baseScreen: BaseScreen get() = vcDataProvider.getBaseScreen()
    private val mainActivity: MainActivity get() = vcDataProvider.getMainActivity()
    private val screenStackController: ScreenStackController get() = vcDataProvider.getScreenStackController()
    private val request: RequestParams? get() = vcDataProvider.getRequest()

    private fun handlePostNavigation(action: Action, screen: BaseScreen?, next: Runnable?) {
        // Reached once a modal was closed: the screen goes to the parent stack, since the current
        // stack belonged to the dismissed modal; with no screen, the continuation runs instead.
        if (!action.postNavigation.isNullOrEmpty() && action.postNavigation.contains("TDActionNavPushViewController")) {
            if (screen != null) {
                if (action.preNavigation.contains("TDActionNavCloseModalScreen") && screenStackController.parentController != null) {
                    screenStackController.parentController.pushScreen(screen, true)
                } else {
                    screenStackController.pushScreen(screen, true)
                }
            } else {
                next?.run()
            }
        } else if (screen != null) {
            // Without a push post-navigation, the screen always goes to the parent controller: as
            // a modal when the screen forces it, otherwise as a push.
            if (screen.screen.params.contains("TDScreenOptionForceModalScreen")) screenStackController.parentController.showModalScreen(screen, null)
            else screenStackController.parentController.pushScreen(screen, true)
        } else {
            next?.run()
        }
    }

    private fun onModalClosed(action: Action, screen: BaseScreen?, next: Runnable?) {
        handlePostNavigation(action, screen, next)
    }

    private fun fetchGeolocation(onComplete: Runnable?) {
        // The error and success callbacks both run onComplete; the middle callback only returns
        // Unit and does not continue the flow.
        mainActivity.locationHelper.requestLocationAsync(
            baseScreen,
            { onError(onComplete) },
            { Unit },
            { onSuccess(onComplete) },
        )
    }

    private fun onError(onComplete: Runnable?) {
        Logger2.logInfo(this, "Failed to get geolocation")
        onComplete?.run()
    }

    /**
     * The continuation runs even when no location comes back, so navigation is not held up. The
     * request gains location params only when a location is available.
     */
    private fun onSuccess(onComplete: Runnable?) {
        val location = mainActivity.locationHelper.getLocation()
        if (location != null) {
            Logger2.logInfo(this, "Successfully retrieved geolocation")
            // With no current request, the location is logged as retrieved but not stored
            // anywhere.
            request?.addLocationParams(location)
        }
        onComplete?.run()
    }

    /**
     * Returns true when it has taken over control, so the caller must not also run the
     * continuation.
     */
    fun handlePreNavigation(action: Action, screen: BaseScreen?, next: Runnable?): Boolean {
        if (!action.preNavigation.isNullOrEmpty()) {
            // Closing a modal takes precedence: when both steps are listed, only the modal is
            // closed and no geolocation is fetched.
            if (action.preNavigation.contains("TDActionNavCloseModalScreen") && screenStackController.parentController != null) {
                screenStackController.parentController.hideModalScreen(true) {
                    onModalClosed(action, screen, next)
                }
                return true
            }
            if (action.preNavigation.contains("TDActionNavGetGeolocation")) {
                // Without the permission this falls through to false, so the caller continues
                // without a location.
                if (LocationPermissionHelper.hasFineLocationPermission(mainActivity)) {
                    Logger2.logInfo(this,"Fetching geolocation")
                    fetchGeolocation(next)
                    return true
                }
            }
        }
        return false
    }
}
