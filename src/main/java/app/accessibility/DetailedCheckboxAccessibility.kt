package app.accessibility

import android.view.View
import android.widget.TextView
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.MultiResponseFormCell

/** Checkbox accessibility helper whose action hint also mentions swiping for details. */
internal class DetailedCheckboxAccessibility(
    view: MultiResponseFormCell,
    field: Field?,
    label: TextView,
    checkButton: View,
) : CheckboxAccessibility(view, field, label, checkButton) {

    override val hint: String get() {
        // Appends to the base hint, giving "Double tap to activate. Swipe right for details." in
        // localized form.
        return super.hint + " ${formatString("Swipe right for details.")}"
    }
}
