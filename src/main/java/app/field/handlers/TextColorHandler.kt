/*
 * Sets the text colour of a text view, or of the label inside a labeled layout or labeled view,
 * from a colour string resolved against the view's context.
 */
package app.field.handlers

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.ColorUtils2
import app.widgets.LabeledLayout
import com.gardafen.members.sdk.data.field.FieldProperty
import com.gardafen.members.sdk.views.LabeledView
import fieldstate.FieldPropertyHandler
import org.json.JSONObject

/** Handles the [FieldProperty.Type.TEXT_COLOR] property type. */
class TextColorHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.TEXT_COLOR

    override fun apply(view: View, value: String?, json: JSONObject?) {
        // Null, empty or whitespace-only values return early, so the current colour is kept.
        if (value.isNullOrBlank()) return
        // A view that is itself a TextView is coloured directly. For the two labeled types only
        // their label changes, and any other view returns without change.
        val textView = when (view) {
            is TextView -> view
            is LabeledLayout -> view.label
            is LabeledView -> view.label
            else -> return
        }
        // The context comes from the outer view, not from the label.
        val context: Context = view.context ?: return
        val color = ColorUtils2.parseColor(context, value)
        textView.setTextColor(color)
    }
}
