package app.field.handlers

import android.view.View
import app.ui.FieldView
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import org.json.JSONObject
import overlay.LayoutContainer

/** Handles the [FieldProperty.Type.RESET_LAYOUT] property type. */
class ResetLayoutHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.RESET_LAYOUT

    override fun apply(view: View, value: String?, json: JSONObject?) {
        // The view must be both a field view and a layout container; otherwise nothing happens.
        if (view !is FieldView || view !is LayoutContainer) return
        // With no stored layout the view keeps its current one; it is bound without a redraw.
        val layout = view.field.layout ?: return
        view.bindLayout(layout, false)
    }
}
