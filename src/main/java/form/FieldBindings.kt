/*
 * Writes "name|screen" into a field view's content description, for example "email|login", but
 * only while SdkCore.enabled is true.
 */
package form

import android.view.View
import app.ui.screenName
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field

/** Marks a form field's view for test automation with its field and screen names. */
object FieldBindings {
    @JvmStatic
    fun bind(view: View, field: Field) {
        if (SdkCore.enabled) view.contentDescription = "${field.name}|${field.screenName}"
    }
}

fun View.bind(field: Field) = FieldBindings.bind(this, field)
