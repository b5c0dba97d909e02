package app.ui

import com.gardafen.members.sdk.AppPreferences
import com.gardafen.members.sdk.SdkCore
import org.json.JSONObject

/**
 * Pending-deep-link state and launch checks for URL-launched flows.
 */
object DeepLinkHandler {

    /**
     * Clears any pending deep link.
     */
    @JvmStatic
    fun reset() {
        setPendingLink(null)
    }

    /**
     * Launches the pending deep link stored in preferences. Links to the screens listed in
     * [isAllowedUrl] launch right away; others wait for the matching screen (or, without a screen
     * name, for a signed-in user) and are skipped while the controller reports itself dismissed.
     *
     * @param deepLinkController host that can navigate and report its state.
     * @param currentScreenName  the screen currently shown - matched against the link's target.
     */
    @JvmStatic
    fun handleDeepLink(deepLinkController: DeepLinkController, currentScreenName: String?) {
        // With nothing stored, there is nothing to launch and preferences stay untouched.
        val mobileLinkParams = AppPreferences.peekInstance().deepLinkParams ?: return
        val jsonObject = JSONObject(mobileLinkParams)
        val mobileUrl = jsonObject.optString("mobile_url")
        // URLs that pass this check must wait for a matching screen or a signed-in user. URLs it
        // rejects skip every check and launch at once.
        if (isAllowedUrl(mobileUrl)) {
            if (currentScreenName != null) {
                // A blank or absent target screen falls back to the controller's fallback screen.
                val targetScreenName = jsonObject.optString("mobile_launch_screen_name").takeIf { it.isNotBlank() }
                // The link stays pending if the shown screen is not the target or the controller
                // is dismissed.
                if (currentScreenName != (targetScreenName ?: deepLinkController.getFallbackScreen()) || deepLinkController.isDismissed) {
                    return
                }
            } else {
                // Without a screen name, the link waits until a user is signed in. It also waits
                // while canHandle reports true or the controller is dismissed.
                if (SdkCore.currentUser == null || deepLinkController.canHandle() || deepLinkController.isDismissed) {
                    return
                }
            }
        }

        // The stored link is cleared before navigating, so it launches only once even if
        // navigation stores a new link.
        reset()
        deepLinkController.navigate(jsonObject.optString("action_type"), jsonObject, false)
    }

    private fun isAllowedUrl(mobileUrl: String): Boolean =
        !mobileUrl.contains("screens/authentication/forgot_password_token") &&
                !mobileUrl.contains("screens/welcomePage") &&
                !mobileUrl.contains("screens/one_click_video") &&
                !mobileUrl.contains("screens/retail_registration/type_selection") &&
                !mobileUrl.contains("screens/refer_a_coworker") &&
                !mobileUrl.contains("screens/accolade_oauth") &&
                !mobileUrl.contains("screens/welcome_page") &&
                !mobileUrl.contains("screens/verify_identity")

    /**
     * Persists, clears, or replaces the pending deep link payload.
     *
     * @param newParams  JSON-encoded deep link payload, or null to clear the pending link.
     */
    @JvmStatic
    fun setPendingLink(newParams: String?) {
        AppPreferences.peekInstance().deepLinkParams = newParams
    }

    /** UI host wired into [handleDeepLink]. */
    interface DeepLinkController {
        /**
         * Checked when no screen name is given; true skips launching the pending link.
         */
        fun canHandle(): Boolean

        /** Fallback screen name to match when the deep link does not specify an explicit target. */
        fun getFallbackScreen(): String

        /**
         * Launches the navigation flow for the deep link.
         *
         * @param actionType     the link's action type.
         * @param payload        raw deep-link JSON payload.
         * @param fromNavigation passed as false by [handleDeepLink].
         */
        fun navigate(actionType: String, payload: JSONObject, fromNavigation: Boolean)

        /** When true, a pending link that has to wait for a screen is not launched. */
        val isDismissed: Boolean
    }
}
