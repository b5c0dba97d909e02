/*
 * Clears an input view whenever the clear-input property is applied, ignoring both the property
 * value and the json.
 */
package app.field.handlers

import android.view.View
import android.widget.EditText
import com.gardafen.members.sdk.data.field.FieldProperty
import com.gardafen.members.sdk.views.PickerDropDownView
import fieldstate.FieldPropertyHandler
import org.json.JSONObject

/** Handles the [FieldProperty.Type.CLEAR_INPUT] property type. */
class ClearInputHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.CLEAR_INPUT

    override fun apply(view: View, value: String?, json: JSONObject?) {
        // Text fields get an empty string and pickers select index 0. Any other view type is left
        // unchanged, with no warning.
        when (view) {
            is EditText -> view.setText("")
            is PickerDropDownView -> view.setSelection(0)
        }
    }
}
