/*
 * Adjusts what accessibility services announce for a field container, based on whether the
 * container's field has a non-blank accessibility label. With a label, the title is that label,
 * the description is null, and hint and role fall back to the base delegate. Without one, the
 * description lists the inner fields, the role gets a container word, and the hint tells the user
 * to swipe into the inner views.
 */
package app.form2

import android.view.View
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView
import form.accessibility.AccessibilityDelegate

class ContainerAccessibilityHelper(view: View, field: Field?, labelView: FormTextLabelTextView?, private val container: FieldContainerLayout): AccessibilityDelegate(view, field, labelView) {

    private fun hasAccessibilityLabel(): Boolean {
        return !container.field.accessibilityLabel.isNullOrBlank()
    }

    override val description: String? get() {
        return if (hasAccessibilityLabel()) return null
        else {
            val layouts = container.field.fieldLayouts?.size ?: 0
            // Uses only the first entry of fieldLayouts, joining each container field's title (or
            // its text when the title is blank) with ". "; the disabled suffix is appended to the
            // joined string when the view is disabled.
            if (layouts > 0) return container.field.fieldLayouts[0]?.containerFields?.joinToString(". ") { field ->
                if (field.title.isNullOrBlank()) field.text ?: "" else field.title!!
            } + if (!accessibleView.isEnabled) formatString("Disabled") else ""
            else null
        }
    }

    override val hint: String? get() {
        // The swipe instruction is left out when the container has a label or carries the
        // focus-wrapper-only option flag.
        return if(hasAccessibilityLabel() || container.field.params?.contains("TDFieldOptionFocusForWrapperOnly") == true) super.hint
        else formatString("%s. %s", "Swipe right to navigate inner views", if (accessibleView.isEnabled) super.hint ?: "" else "")
    }

    override val role: String? get() {
        return if(hasAccessibilityLabel()) super.role
        else ". ${formatString("Container")}"
    }

    override val title: String? get() {
        return if(hasAccessibilityLabel()) container.field.accessibilityLabel
        else null
    }
}
