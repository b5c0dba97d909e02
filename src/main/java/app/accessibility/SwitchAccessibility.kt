/*
 * Reports a switch cell as a Button with role "switch". Its status comes from the SwitchControl's
 * checked state.
 */
package app.accessibility

import android.widget.Button
import android.widget.TextView
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.SwitchControl
import com.gardafen.members.sdk.views.SwitchFieldCell
import kotlin.reflect.KClass

/** Accessibility helper for cells with a switch. */
internal class SwitchAccessibility(
    view: SwitchFieldCell,
    field: Field?,
    label: TextView,
    private val tdSwitch: SwitchControl,
) : AccessibleFieldView(view, field, label) {

    /**
     * The node reports Button as its class even though the role says switch.
     */
    private val viewClass: KClass<*> = Button::class

    override fun getViewClass(): KClass<*> = viewClass

    override val role: String get() = formatString("switch")

    override val status: String? get() {
        // The status is read live on each query, so it follows toggles without any setter.
        return if (tdSwitch.isChecked) {
            formatString("selected")
        } else {
            formatString("not selected")
        }
    }
}
