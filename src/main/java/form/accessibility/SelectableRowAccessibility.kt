/*
 * Supplies the hint, role and title for a menu row, using the visibility of the left bar as its
 * selected state.
 */
package form.accessibility

import android.view.View
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.MenuItemView
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView

/**
 * Accessibility delegate for a selectable menu row
 */
class SelectableRowAccessibility(
        view: MenuItemView,
        field: Field,
        private val label: FormTextLabelTextView?,
        private val leftBar: View) :
        FieldAccessibility(view, field) {

    override val hint: String get() {
        val contentDescription = contentDescriptionText()
        // A visible left bar marks the current row, so the hint offers a return instead of
        // activation. The label's content description, or an empty string if absent, sits in the
        // middle.
        return if (leftBar.visibility == View.VISIBLE) {
            "${formatString("Selected.")} $contentDescription ${formatString("Double tap to return.")}"
        } else {
            "$contentDescription ${formatString("Double tap to activate.")}"
        }
    }

    override val role: String get() {
        return formatString("button")
    }

    override val title: String? get() {
        // An empty accessibilityLabel falls back to the field title.
        return field()?.accessibilityLabel?.takeIf { it.length > 0 } ?: field()?.title
    }

    private fun contentDescriptionText(): String = label?.contentDescription?.toString() ?: ""
}
