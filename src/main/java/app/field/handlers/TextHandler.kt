/*
 * Replaces the text of a TextView with the property value.
 */
package app.field.handlers

import android.view.View
import android.widget.TextView
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import org.json.JSONObject

/** Handles the [FieldProperty.Type.TEXT] property type. */
class TextHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.TEXT

    override fun apply(view: View, value: String?, json: JSONObject?) {
        // Other views are ignored, and a null value is passed straight to the text setter.
        if (view is TextView) view.text = value
    }
}
