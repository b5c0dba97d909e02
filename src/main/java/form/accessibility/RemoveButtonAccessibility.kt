package form.accessibility

import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.FormFieldView
import app.form.field.FieldView

/**
 * Describes a remove button by the text and title of the field container it clears.
 */
internal class RemoveButtonAccessibility(
        removeButton: FieldView,
        private val formTextFieldContainer: FormFieldView,
        private val removeButtonTitle: String,
        field: Field) :
        FieldAccessibility(removeButton, field) {

    override fun describeValue(): String {
        // The value comes from the container, not the button, so the listener hears what will be
        // removed.
        return localize("Value %s", formTextFieldContainer.text)
    }

    override fun describeAction(): String {
        return localize("Double tap to activate")
    }

    override fun describeRole(): String {
        return localize("button")
    }

    override fun describeLabel(): String {
        return removeButtonTitle
    }

    override fun describeTitle(): String? {
        return formTextFieldContainer.title
    }
}
