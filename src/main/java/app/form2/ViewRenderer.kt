/*
 * A contract for adding a field's views to a root and rearranging them afterwards.
 */
package app.form2

import android.view.ViewGroup
import com.gardafen.members.sdk.data.Field

/** Builds the views of a screen's fields. */
interface ViewRenderer {
    fun renderField(root: ViewGroup, index: Int?, field: Field): Boolean
    fun rearrangeFields()
}
