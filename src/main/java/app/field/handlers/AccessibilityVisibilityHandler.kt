/*
 * Maps a property string onto a view's accessibility state. "visible" restores the view's
 * importance for accessibility, and "hide" hides the view from accessibility services.
 */
package app.field.handlers

import android.view.View
import app.fields.hideFromAccessibility
import app.fields.restoreImportance
import app.ui.Logger2
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import org.json.JSONObject

/** Handles the [FieldProperty.Type.ACCESSIBILITY_VISIBILITY] property type. */
class AccessibilityVisibilityHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.ACCESSIBILITY_VISIBILITY

    override fun apply(view: View, value: String?, json: JSONObject?) {

        // Matching is case-sensitive, so null or any other string, such as "Visible", leaves the
        // view unchanged and only logs a warning.
        when (value) {
            "visible" -> view.restoreImportance()
            "hide" -> view.hideFromAccessibility()
            else -> Logger2.logWarning(this, "Unknown accessibility visibility param: $value")
        }
    }
}
