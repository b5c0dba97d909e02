/*
 * Describes a field's remove button as a button. Its title is the given label, its description is
 * the container's title and its status reads the container's text.
 */
package form.accessibility

import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.FormFieldView
import app.form.field.FieldView

internal class RemoveButtonAccessibility(
        removeButton: FieldView,
        private val formTextFieldContainer: FormFieldView,
        private val removeButtonTitle: String,
        field: Field) :
        FieldAccessibility(removeButton, field) {

    override val status: String get() {
        // The text is read on each request, so the spoken value is whatever the container holds at
        // that moment.
        return formatString("Value %s", formTextFieldContainer.text)
    }

    override val hint: String get() {
        return formatString("Double tap to activate")
    }

    override val role: String get() {
        return formatString("button")
    }

    override val title: String get() {
        return removeButtonTitle
    }

    override val description: String? get() {
        return formTextFieldContainer.title
    }
}
