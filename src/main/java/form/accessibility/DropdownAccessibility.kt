/*
 * Describes a form field to accessibility services, treating it as a dropdown when it has options
 * or its params include the date-picker option. Status, hint and role are recomputed from the
 * FormFieldView each time they are read. The status is prefixed with a value stored earlier
 * through setValueDescription.
 */
package form.accessibility

import android.view.View
import app.fields.StringFormats
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.FormFieldView

internal class DropdownAccessibility(
        view: FormFieldView,
        field: Field?) : FieldAccessibility(view, field, DropdownActionCheck.instance) {

    /**
     * Prefix placed before the status; stays empty until setValueDescription gets a non-blank
     * value.
     */
    private var valueDescription = ""

    private fun helperTextDescription() = (accessibleView as FormFieldView).helperText
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { StringFormats.localizeDatePattern(it) }
            ?.let { formatString("Expected format %s.", it) }

    fun setValueDescription(value: String) {
        // Blank input clears the prefix. Otherwise the trimmed value gets a period and a space, or
        // only a space if the value already contains a period, so "Red" gives "Red. " and "v1.2"
        // gives "v1.2 ".
        valueDescription = value.trim().takeIf { it.isNotBlank() }?.let {
            if (value.contains(".")) "$it " else "$it. "
        } ?: ""
    }

    override val status: String get() {
        var description = helperTextDescription() ?: ""
        // Branches are tried in order. A visible error appends to the helper text, and a dropdown
        // with a value replaces the helper text with "Dropdown. X selected.". An empty dropdown
        // replaces it with "Dropdown.", and any other field keeps only the helper text.
        when {
            (accessibleView as FormFieldView).errorView.visibility == View.VISIBLE -> {
                description += ". ${formatString("Invalid entry.")}"
            }
            (!field()?.options.isNullOrEmpty()
                    || field()?.params?.contains("TDFieldOptionDatePicker") == true
                    ) && !(accessibleView as FormFieldView).text.isBlank() -> {
                description = formatString("Dropdown.") + " " + formatString("%s selected.", (accessibleView as FormFieldView).text)
            }
            field()?.options?.isNullOrEmpty() == false || field()?.params?.contains("TDFieldOptionDatePicker") == true -> {
                description = formatString("Dropdown.")
            }
        }

        return "$valueDescription$description"
    }

    override val hint: String get() {
        // Because && binds tighter than ||, this case matches a visible error on a field with
        // options, or any dropdown whose text is blank.
        return when {
            (accessibleView as FormFieldView).errorView.visibility == View.VISIBLE && field()?.options?.isNullOrEmpty() == false || (
                    !field()?.options.isNullOrEmpty() || field()?.params?.contains("TDFieldOptionDatePicker") == true
                    ) && (accessibleView as FormFieldView).text.isBlank() -> {
                formatString("Double tap to activate.")
            }
            field()?.options?.isNullOrEmpty() == false || field()?.params?.contains("TDFieldOptionDatePicker") == true -> {
                if ((accessibleView as FormFieldView).text.isBlank()) {
                    formatString("Swipe right for input.")
                } else {
                    formatString("Double tap to change selection.")
                }
            }
            else -> {
                formatString("Swipe right for input.")
            }
        }
    }

    override val role: String? get() {
        val fieldOptions = field()?.options
        // Plain fields get the "field" role; dropdowns and date pickers return null.
        if (fieldOptions.isNullOrEmpty() && field()?.params?.contains("TDFieldOptionDatePicker") != true) {
            return formatString("field")
        }

        return null
    }

    /**
     * Shared check handed to the base class; it always reports false.
     */
    private class DropdownActionCheck : () -> Boolean {
        override fun invoke(): Boolean {
            return false
        }

        companion object {
            val instance = DropdownActionCheck()
        }
    }
}
