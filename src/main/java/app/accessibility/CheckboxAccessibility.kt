/*
 * Reports a check-button cell as a CheckBox with role "checkbox". The status is read from the
 * check button's selected state on every query. The class is open so that subclasses can extend
 * the hint.
 */
package app.accessibility

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.CellWithCheck
import kotlin.reflect.KClass

/** Accessibility helper for cells with a check button. */
internal open class CheckboxAccessibility(
    view: CellWithCheck,
    field: Field?,
    label: TextView,
    private val checkButton: View
) : AccessibleFieldView(view, field, label) {

    private val viewClass: KClass<*> = CheckBox::class

    override fun getViewClass(): KClass<*> = viewClass

    override val role: String get() = formatString("checkbox")

    override val status: String? get() {
        // The status follows isSelected rather than a checked state.
        return if (checkButton.isSelected) {
            formatString("selected")
        } else {
            formatString("not selected")
        }
    }
}
