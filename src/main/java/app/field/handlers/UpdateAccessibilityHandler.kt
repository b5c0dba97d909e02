/*
 * Copies a label from the property json onto the accessibility label of a field view's field.
 */
package app.field.handlers

import android.view.View
import app.ui.FieldView
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import org.json.JSONObject

/** Handles the [FieldProperty.Type.UPDATE_ACCESSIBILITY] property type. */
class UpdateAccessibilityHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.UPDATE_ACCESSIBILITY

    override fun apply(view: View, value: String?, json: JSONObject?) {
        if (view !is FieldView || json == null) return
        // A json without a "label" key still overwrites the existing accessibility label, because
        // optString never returns null.
        view.field.accessibilityLabel = json.optString("label")
    }
}
