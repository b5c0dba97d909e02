/*
 * Parses a layout from the property json and binds it to a view that is a layout container.
 */
package app.field.handlers

import android.view.View
import app.ui.ScreenParser
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import org.json.JSONObject
import overlay.LayoutContainer

/** Handles the [FieldProperty.Type.UPDATE_LAYOUT] property type. */
class UpdateLayoutHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.UPDATE_LAYOUT

    override fun apply(view: View, value: String?, json: JSONObject?) {
        // Views that are not layout containers, or a missing json, return before any parsing
        // happens.
        if (view !is LayoutContainer || json == null) return
        // If parsing gives null, the method returns before binding, so the current layout stays.
        val layout = ScreenParser.parseLayout(json, null, null) ?: return
        // Unlike ResetLayoutHandler, this path asks for a redraw.
        view.bindLayout(layout, true)
    }
}
