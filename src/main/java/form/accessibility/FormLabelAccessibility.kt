/*
 * Describes a form text label to accessibility services, deriving its title, hint and role from
 * the Field and its links. Whether the label offers a links menu is decided once at construction.
 * That decision then drives both the hint and the long-click state set in configureNodeInfo.
 */
package form.accessibility

import android.view.View
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.ui.linkTitleMatches
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Link
import com.gardafen.members.sdk.views.FormFieldView
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView

internal class FormLabelAccessibility(
        view: FormTextLabelTextView,
        field: Field?,
        isActionable: () -> Boolean = FormLabelActionCheck.instance
) :
        FieldAccessibility(view, field, isActionable) {
    /**
     * Fixed at construction. It is true when a titled field has a link whose url differs from one
     * marker value and whose title matches. Otherwise it is true only with two or more links, and
     * a null field or null links give false.
     */
    private val hasLinks = field.let {
        when {
            it == null -> false
            it.title != null && !it.links.isNullOrEmpty() && it.links.any { link ->
                link.url != "http://bold" && it.linkTitleMatches(link)
            } -> true
            else -> it.links?.run { size > 1 }
        }
    } ?: false

    init {
        // Marks the label view as important for accessibility so it is reported as its own node.
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    private class FormLabelActionCheck : () -> Boolean {
        override fun invoke() = false

        companion object {
            val instance = FormLabelActionCheck()
        }
    }

    override val title: String? get() {
        // Picked by precedence: the explicit accessibilityLabel first. Next comes the field title,
        // unless the field is HTML, Markdown or a link. Then the label view's text, and last the
        // field name.
        val accessibilityLabel = field()?.accessibilityLabel
                ?: field()?.takeIf {
                    it.title != null
                            && !(it.params?.contains("TDFieldOptionHTML") == true)
                            && !(it.params?.contains("TDFieldOptionMarkdown") == true)
                            && !(it.params?.contains("TDFieldOptionIsLink") == true)
                }?.title ?: (accessibleView as FormTextLabelTextView).text?.toString()
                ?: field()?.name

        // A blank choice falls back to the text of the field's own view when that view is a
        // FormTextLabelTextView; a blank result becomes null.
        return (if (accessibilityLabel.isNullOrBlank() && field()?.view is FormTextLabelTextView) {
            (field()?.view as FormTextLabelTextView).let { it.text.toString() }
        } else {
            accessibilityLabel
        }).takeUnless { it.isNullOrBlank() }
    }

    override val hint: String? get() {
        // An action or click listener always counts. Otherwise only a titled field with exactly
        // one link counts, and only when that link's string equals the text, ignoring case.
        val hasAction = field()?.run {
            when {
                action != null -> true
                clickActionListener != null -> true
                title == null -> false
                isEmpty(links) -> false
                links?.size != 1 -> false
                else -> {
                    // a single link only counts when it covers the whole text
                    links?.get(0)?.string?.equals(text.toString(), true) ?: false
                }
            }
        } ?: false
        // True when the label sits two levels inside a FormFieldView whose field is a date picker.
        val isDatePicker = (accessibleView as FormTextLabelTextView).parent?.parent?.let {
            it as? FormFieldView
        }?.field?.params?.contains("TDFieldOptionDatePicker") == true
        // Action wins over links, and links win over date picker; the date-picker hint names this
        // label's own title.
        val result = when {
            hasAction -> formatString("Double tap to activate")
            hasLinks -> formatString("Double tap and hold for links menu")
            isDatePicker -> formatString("Double tap to change %s dropdown selection", title ?: "")
            else -> null
        }
        return result
    }

    private fun isEmpty(links: List<Link>?) = when {
        links == null -> true
        links.isEmpty() -> true
        else -> false
    }

    override val role: String? get() {
        // The supplied check can mark the label as a button even without an action; the default
        // check returns false.
        return if (field() != null && (field()?.action != null || field()?.clickActionListener != null || alwaysActionableSupplier.invoke())) {
            formatString("button")
        } else {
            null
        }
    }

    override fun configureNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.configureNodeInfo(host, info)

        // Long-click is changed only for a label view with links and a non-null field. It is
        // enabled exactly when hasLinks is true, matching the links-menu hint; otherwise it is
        // turned off and any pending long press is cancelled.
        if ((accessibleView as FormTextLabelTextView).hasLinks() && (field()) != null) {
            when {
                hasLinks -> host.isLongClickable = true
                else -> {
                    host.isLongClickable = false
                    host.cancelLongPress()
                }
            }
        }
    }
}
