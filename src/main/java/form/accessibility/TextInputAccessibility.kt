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
            ?.let { localize("Expected format %s.", it) }

    override fun describeValue(): String {
        // The format hint is followed by a period and space so the next phrase reads as a new
        // sentence.
        var description = helperTextDescription()?.let { if (it.isNotEmpty()) "$it. " else "" } ?: ""
        description = when {
            containerView.errorView.visibility == View.VISIBLE -> {
                description + localize("Invalid entry.")
            }
            (view() as FieldView2).text != null && (view() as FieldView2).text.isNotEmpty() -> {
                (view() as FieldView2).text.toSpokenText().let {
                    // Password fields speak only the length, and the format hint is dropped, e.g.
                    // "Text masked. Value: 8 characters".
                    if (field()?.params?.contains("TDFieldOptionPassword") == true) {
                        "${localize("Text masked")}. ${localize("Value: %s characters", it.length)}"
                    } else {
                        description + localize("Value: %s", it)
                    }
                }
            }
            else -> description + localize("Blank")
        }

        return description
    }

    override fun describeRole(): String {
        val role = if (field()?.params?.contains("TDFieldOptionSearch") == true) {
            "Autocomplete input box"
        } else {
            "Input box"
        }
        return localize(role)
    }

    override fun populateNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        // The base node info is filled first, then the G0 call runs on it afterwards.
        super.populateNodeInfo(host, info)
        info.G0(null)
    }
}
