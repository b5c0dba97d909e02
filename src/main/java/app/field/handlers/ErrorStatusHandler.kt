/*
 * Pushes an error status, parsed from the property string, onto views that can display errors.
 * Other views are skipped.
 */
package app.field.handlers

import android.view.View
import app.fields.setBooleanTag
import app.ui.ErrorDisplay
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import java.util.Locale
import org.json.JSONObject

/** Handles the [FieldProperty.Type.IS_ERROR_STATUS] property type. */
class ErrorStatusHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.IS_ERROR_STATUS

    override fun apply(view: View, value: String?, json: JSONObject?) {
        if (view !is ErrorDisplay) return
        // Only "true" or "false", in any case, get past this line. Null or any other string
        // returns before the tag is set, so the view stays untouched.
        val isError = value?.lowercase(Locale.ROOT)?.toBooleanStrictOrNull() ?: return
        // The boolean tag is set to true whether the parsed status is true or false.
        view.setBooleanTag(true)
        view.setErrorStatus(isError)
    }
}
