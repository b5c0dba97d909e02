/*
 * Keeps a three-value request status and optional dialog JSON, both taken from screen or field
 * payloads, and shows that dialog through the main activity. handleScreenData and handleFieldData
 * pull out a nested object and pass it to handleStatusData. That method replaces both pieces of
 * state together and then calls the change callback. hasCloseDialog, getStatus and showCloseDialog
 * read this shared state, so they reflect only the last payload that carried both keys.
 */
package app.rendavan

import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.views.ClickActionListener
import org.json.JSONObject

class RendaVanController(private val mainActivity: MainActivity, private val onRendaVanStatusChanged: () -> Unit) {

    companion object {
        const val maxRetries = 8
    }

    private var closeDialogData: JSONObject? = null
    private var status = RendaVanState.NOT_REQUESTED

    enum class RendaVanState(val str: String) {
        NOT_REQUESTED("not_requested"),
        IS_WAITING("is_waiting"),
        IS_ACTIVE("is_active");

        companion object {
            /**
             * Any string that matches no entry, including an empty one, maps to NOT_REQUESTED
             * rather than throwing.
             */
            infix fun fromValue(str: String) = values().firstOrNull { it.str == str } ?: NOT_REQUESTED
        }
    }

    // used to check if live agent close dialog should be shown
    fun hasCloseDialog(): Boolean {
        // Both conditions are required: stored dialog data counts only while the status is waiting
        // or active.
        return closeDialogData != null && isRequested()
    }

    fun getStatus(): RendaVanState {
        return status
    }

    // returns if live agent has been established or is waiting
    fun isRequested(): Boolean {
        return status != RendaVanState.NOT_REQUESTED
    }

    fun showCloseDialog(color: String?, acceptActionListener: ClickActionListener): Unit? {
        // With no stored dialog data, nothing is shown and null is returned.
        return closeDialogData?.let {
            mainActivity.showDialog(
                it.optString("title") ?: "",
                null,
                it.optString("message") ?: "",
                it.optString("buttonCancel") ?: "",
                it.optString("image"),
                listOf(Field().apply {
                    title = it.optString("buttonOk") ?: ""
                    this.color = color
                    clickActionListener = acceptActionListener
                }),
                false,
                null
            )
        }
    }

    fun handleScreenData(screen: Screen) {
        // A missing or non-object value becomes an empty object, which handleStatusData ignores.
        handleStatusData(screen.data["screen_data"] as? JSONObject ?: JSONObject())
    }

    fun handleFieldData(hashData: HashMap<String, Any?>) {
        handleStatusData(hashData["field_data"] as? JSONObject ?: JSONObject())
    }

    fun handleStatusData(data: JSONObject) {
        // A payload with only one of the two keys leaves the status, the dialog data and the
        // callback untouched.
        if (data.has("closeDialog") && data.has("rendaVanStatus")) {
            status = RendaVanState fromValue (data.optString("rendaVanStatus") ?: "")
            // If closeDialog is present but not an object, optJSONObject gives null, so the stored
            // dialog is cleared.
            closeDialogData = data.optJSONObject("closeDialog")
            onRendaVanStatusChanged()
        }
    }
}
