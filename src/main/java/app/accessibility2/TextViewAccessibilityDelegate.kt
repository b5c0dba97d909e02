/*
 * Gives hint and status text for a text view inside an action table row. The wording depends on
 * the parent row's expanded state and on the view's id or tag. The lambda passed to the base class
 * is true only while the parent row is not expanded.
 */
package app.accessibility2

import android.widget.TextView
import app.resources.ResourceIds
import com.gardafen.members.sdk.views.rows.ActionTableRow
import form.accessibility.BaseTextAccessibilityDelegate

class TextViewAccessibilityDelegate(view: TextView, private val parentCellView: ActionTableRow) :
    BaseTextAccessibilityDelegate(
        view,
        { !parentCellView.expanded }
    ) {

    override val hint: String? get() {
        val view = accessibleView as TextView
        return (if (parentCellView.expanded) {
            formatString("Double tap to expand.")
        } else {
            if (view.id == ResourceIds.detailsText) {
                formatString("Swipe right for details.") + " " + formatString("Double tap to collapse.")
            } else {
                if (view.tag == "collapsible_link") {
                    formatString("Double tap to activate.")
                } else {
                    formatString("Swipe right for next.") + " " + formatString("Double tap to collapse.")
                }
            }
        }).let { if (it.isNullOrBlank()) super.hint else it }.takeUnless { it.isNullOrBlank() }
    }

    override val status: String? get() =
        (if (parentCellView.expanded) {
            null
        } else {
            (accessibleView as TextView).let { textView ->
                if (textView.id == ResourceIds.detailsText) { textView.contentDescription?.toString() } else { textView.text?.toString() }
            }
        }).let { if (it.isNullOrEmpty()) super.status else it }.takeUnless { it.isNullOrBlank() }
}

// disableRow expands the row
private val ActionTableRow.expanded: Boolean get() = !isRowEnabled
