/*
 * Clears the action event states of the field that belongs to a field view.
 */
package app.field.handlers

import android.view.View
import app.fields.clearActionEventStates
import app.ui.FieldView
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import org.json.JSONObject

/** Handles the [FieldProperty.Type.RESET_ACTION_EVENT_STATES] property type. */
class ResetActionEventStatesHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.RESET_ACTION_EVENT_STATES

    override fun apply(view: View, value: String?, json: JSONObject?) {
        // Views that are not FieldView are skipped, and a FieldView whose field is null is also
        // left alone.
        val fieldView = view as? FieldView ?: return
        fieldView.field?.let { it.clearActionEventStates() }
    }
}
