/*
 * Replaces the action of a field view's field with one parsed from the json "action" object.
 */
package app.field.handlers

import android.view.View
import app.ui.FieldView
import app.ui.ScreenParser
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import org.json.JSONObject

/** Handles the [FieldProperty.Type.UPDATE_ACTION] property type. */
class UpdateActionHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.UPDATE_ACTION

    override fun apply(view: View, value: String?, json: JSONObject?) {
        // The "action" key must be present, even if its value then fails to parse.
        if (view !is FieldView || json == null || !json.has("action")) return
        val field = view.field ?: return
        // If "action" is not a JSON object, the field's action is set to null, which clears it.
        field.action = json.optJSONObject("action")?.let { ScreenParser.parseAction(it) }
    }

    private companion object
}
