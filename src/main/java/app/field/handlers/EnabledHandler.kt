/*
 * Sets a view's enabled flag from the string property value.
 */
package app.field.handlers

import android.view.View
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import org.json.JSONObject

/** Handles the [FieldProperty.Type.IS_ENABLED] property type. */
class EnabledHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.IS_ENABLED

    override fun apply(view: View, value: String?, json: JSONObject?) {
        // toBoolean gives true only for "true" in any case, so null, "yes" or "1" all disable the
        // view.
        view.isEnabled = value.toBoolean()
    }
}
