/*
 * Removes the clicked row from the care team list after a successful URL response. When the screen
 * is set, it fills each pushAlert action's data from the field defaults and inserts the provider
 * name into the message text.
 */
package app.screens

import com.gardafen.members.sdk.api.UrlResponse
import com.gardafen.members.sdk.data.Screen

class CareTeamProfileDetailController : DetailScreen() {
    override fun onUrlResponse(responseHandler: UrlResponse) {
        super.onUrlResponse(responseHandler)
        if (responseHandler.hasErrors()) return
        // Only the first CareTeamMembersListController in the stack is updated. The row removed is
        // the one at its last clicked row's rowIndex.
        for (controller in screenStackController.screenStack) {
            if (controller is CareTeamMembersListController) {
                controller.removeRecentAt(controller.lastClickedRow.rowData.rowIndex)
                break
            }
        }
    }

    override fun onScreenSet(screen: Screen) {
        super.onScreenSet(screen)
        val actions = screen.fields.filter {
            it?.action?.type == "pushAlert"
        }
        actions.forEach {
            val data = it.action.data
            val defaultFields = fieldDefaults.valueMap

            // Every default except "value" is copied, and it overwrites any key of the same name.
            defaultFields.forEach { entry ->
                if (entry.key != "value") data.put(entry.key as String, entry.value)
            }

            val messageText = data.optString("message_text")
            val providerName = data.optString("provider_name")
            // For example, "Call {{provider_name}}" with provider_name "ProviderA" becomes "Call
            // ProviderA". If either value is blank, nothing is replaced.
            if (!messageText.isNullOrBlank() && !providerName.isNullOrBlank()) {
                data.put("message_text", messageText.replace("{{provider_name}}", providerName))
            }
        }
    }

    companion object

}
