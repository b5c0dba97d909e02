package app.accessibility2

import android.widget.TextView
import app.resources.ResourceIds
import com.gardafen.members.sdk.views.rows.ActionTableRow
import form.accessibility.BaseTextAccessibilityDelegate

/**
 * Speaks only while the parent row is not expanded; the hint depends on whether this view is the
 * details text, a collapsible link or other text.
 */
class TextViewAccessibilityDelegate(view: TextView, private val parentCellView: ActionTableRow) :
    BaseTextAccessibilityDelegate(
        view,
        { !parentCellView.expanded }
    ) {

    override fun actionHint(): String? {
        val view = hostView() as TextView
        return (if (parentCellView.expanded) {
            formatText("Double tap to expand.")
        } else {
            if (view.id == ResourceIds.detailsText) {
                formatText("Swipe right for details.") + " " + formatText("Double tap to collapse.")
            } else {
                if (view.tag == "collapsible_link") {
                    formatText("Double tap to activate.")
                } else {
                    formatText("Swipe right for next.") + " " + formatText("Double tap to collapse.")
                }
            }
        }).let { if (it.isNullOrBlank()) super.actionHint() else it }.takeUnless { it.isNullOrBlank() }
    }

    override fun stateDescription(): String? =
        (if (parentCellView.expanded) {
            null
        } else {
            (hostView() as TextView).let { textView ->
                if (textView.id == ResourceIds.detailsText) { textView.contentDescription?.toString() } else { textView.text?.toString() }
            }
        }).let { if (it.isNullOrEmpty()) super.stateDescription() else it }.takeUnless { it.isNullOrBlank() }
}
