/*
 * Sends a focus event from the view each time the focus-accessibility property is applied.
 */
package app.field.handlers

import android.view.View
import app.fields.sendFocusEvent
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import org.json.JSONObject

/** Handles the [FieldProperty.Type.FOCUS_ACCESSIBILITY] property type. */
class FocusAccessibilityHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.FOCUS_ACCESSIBILITY

    override fun apply(view: View, value: String?, json: JSONObject?) {
        // The value and json are ignored, so every apply sends one event, even when the same
        // property repeats.
        view.sendFocusEvent()
    }
}
