/*
 * Builds the spoken title, hint and role for a field view from the field and an optional label
 * view.
 */
package form.accessibility

import android.view.View
import android.widget.TextView
import com.gardafen.members.sdk.data.Field

/** Reads a field view by its accessibility label or its label text, as a button when it acts. */
open class AccessibilityDelegate(view: View, field: Field?, private val labelView: TextView?) : FieldAccessibility(view, field) {

    /**
     * True when the field has an action or a click listener, or when the supplier says so;
     * otherwise hint and role are null.
     */
    private fun actionable() = field()?.action != null || field()?.clickActionListener != null || alwaysActionableSupplier()

    override val title: String?
        get() = field()?.accessibilityLabel?.takeIf { it.isNotBlank() } ?: labelView?.text?.toString() ?: field()?.title

    override val hint: String?
        get() = if (actionable()) formatString("Double tap to activate") else null

    override val role: String?
        get() = if (actionable()) formatString("button") else null
}
