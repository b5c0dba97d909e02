/*
 * Reports a button-like form cell as a Button. Its title joins the base title, the field text and
 * optional extra text, and its hint shows only while the action hint is enabled. Both setters
 * change state that the getters read on each query.
 */
package app.accessibility

import android.widget.Button
import android.widget.TextView
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.FormWithSubtitleView
import kotlin.reflect.KClass

/** Accessibility helper for button-like form cells with optional extra text. */
internal class ButtonAccessibility(
    view: FormWithSubtitleView,
    private val field: Field?,
    label: TextView,
    private var actionHintEnabled: Boolean,
) : AccessibleFieldView(view, field, label) {

    private val viewClass: KClass<*> = Button::class
    private var extraText: String? = null

    override fun getViewClass(): KClass<*> = viewClass

    fun setExtraText(text: String?) {
        extraText = text
    }

    fun setActionHintEnabled(enabled: Boolean) {
        actionHintEnabled = enabled
    }

    override val hint: String? get() {
        // While the hint is disabled, no hint is given at all.
        if (!actionHintEnabled) {
            return null
        }
        return super.hint
    }

    override val title: String? get() {
        // The field text is included only when accessibilityLabel is not blank, and an empty
        // string is used otherwise, including when field is null.
        val fieldContent = this.field?.text.takeIf { !this.field?.accessibilityLabel.isNullOrBlank() } ?: ""
        // For example, label "Pay", text "10" and no extra text give "Pay 10\n".
        return "${super.title} $fieldContent\n${extraText ?: ""}"
    }
}
