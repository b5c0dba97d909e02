/*
 * Replaces the action event states of a field view's field with the array carried in the property
 * json.
 */
package app.field.handlers

import android.view.View
import app.fields.setActionEventStates
import app.ui.FieldView
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import org.json.JSONObject

/** Handles the [FieldProperty.Type.UPDATE_ACTION_EVENT_STATES] property type. */
class UpdateActionEventStatesHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.UPDATE_ACTION_EVENT_STATES

    override fun apply(view: View, value: String?, json: JSONObject?) {
        if (view !is FieldView) return
        // The key must be present. A null json, or one without the key, leaves the existing states
        // as they are.
        if (json == null || !json.has("actionEventStates")) return
        // If the key holds something other than an array, optJSONArray returns null, and that null
        // is passed on.
        val actionEventStatesArray = json.optJSONArray("actionEventStates")
        view.field?.setActionEventStates(actionEventStatesArray)
    }
}
