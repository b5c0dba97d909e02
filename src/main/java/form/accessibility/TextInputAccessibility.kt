/*
 * Describes a text input for accessibility. Helper and error state come from the surrounding
 * FormFieldView, and the value comes from the inner FieldView2. The status is rebuilt on each
 * read, and configureNodeInfo keeps the raw text out of the node.
 */
package form.accessibility

import android.view.View
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.fields.StringFormats
import app.fields.toSpokenText
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.FieldView2
import com.gardafen.members.sdk.views.FormFieldView

internal class TextInputAccessibility(
        private val containerView: FormFieldView,
        view: FieldView2,
        field: Field?) : FieldAccessibility(view, field) {

    private fun helperTextDescription() = containerView.helperText
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { StringFormats.localizeDatePattern(it) }
            ?.let { formatString("Expected format %s.", it) }

    override val status: String get() {
        var description = helperTextDescription()?.let { if (it.isNotEmpty()) "$it. " else "" } ?: ""
        // A visible error replaces the value with "Invalid entry.". A non-empty value is spoken
        // after the helper text, and an empty field reads "Blank".
        description = when {
            containerView.errorView.visibility == View.VISIBLE -> {
                description + formatString("Invalid entry.")
            }
            (accessibleView as FieldView2).text != null && (accessibleView as FieldView2).text!!.isNotEmpty() -> {
                (accessibleView as FieldView2).text.toSpokenText().let {
                    // Password fields drop the helper text and give only the length of the spoken
                    // text, for example "Text masked. Value: 8 characters".
                    if (field()?.params?.contains("TDFieldOptionPassword") == true) {
                        "${formatString("Text masked")}. ${formatString("Value: %s characters", it.length)}"
                    } else {
                        description + formatString("Value: %s", it)
                    }
                }
            }
            else -> description + formatString("Blank")
        }

        return description
    }

    override val role: String get() {
        val role = if (field()?.params?.contains("TDFieldOptionSearch") == true) {
            "Autocomplete input box"
        } else {
            "Input box"
        }
        return formatString(role)
    }

    override fun configureNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        // The base node info is filled first, then its text is cleared.
        super.configureNodeInfo(host, info)
        // Clearing after super means anything the base writes to the text is removed, so the node
        // does not carry the raw input, including password characters.
        info.text = null
    }
}
