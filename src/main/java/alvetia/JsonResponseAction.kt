/*
 * Applies a JSON reply to the first message-room screen found in the root controller's screen
 * stack by loading message ids and an action from it. It then pops the top screen unless the reply
 * sets close_modal to false.
 */
package alvetia

import app.screens.MessageRoomScreen
import app.viewcontroller.VcDataProvider
import com.gardafen.members.sdk.MainActivity
import org.json.JSONObject

class JsonResponseAction(
    private val responseJSON: JSONObject,
    private val vcDataProvider: VcDataProvider
) : ResponseAction {
    companion object
    private val activity: MainActivity get() = vcDataProvider.mainActivity

    override fun applyResponse():Boolean {

        val controllers = activity.rootController.screenStack
        val controller =  controllers.filterIsInstance<MessageRoomScreen>().firstOrNull()
        // With no message-room screen in the stack nothing is applied and false is returned.
        if (controller == null) {
            return false
        }
        controller.applyMessageIds(responseJSON)
        controller.fetchActionFromJson(responseJSON)
        val closeIt = responseJSON.optBoolean("close_modal", true)
        if ( closeIt )
            activity.rootController.popScreen(true, false, null)
        return closeIt
    }

}
