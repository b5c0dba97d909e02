/*
 * Describes one checkable option to accessibility services. The title and description come from
 * the option, with blank values dropped, while status, hint and role come from the view and the
 * mode.
 */
package form.accessibility

import android.view.View
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.FieldOption
import com.gardafen.members.sdk.views.FieldOptionView

/** Speaks one checkbox or radio option of a field, with its checked state. */
class FieldOptionAccessibilityDelegate(
    view: FieldOptionView,
    private val mode: FieldOptionView.FieldOptionMode,
    private val option: FieldOption,
    depth: Int,
) : AccessibilityHelper(view, StringFormatter.create(), { SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled }) {

    // Read from the view on every call, so speech reflects the current state.
    private val checked get() = (accessibleView as FieldOptionView).isOptionChecked

    override val baseTitle: String? get() = option.text?.takeUnless { it.isBlank() }

    override val description: String? get() = option.description?.takeUnless { it.isBlank() }

    override val status: String get() = formatString(if (checked) "Checked." else "Not checked.")

    override val hint: String get() = formatString("Double tap to activate.")

    // Only MODE_RADIOBUTTON is spoken as a radio button; every other mode is spoken as a checkbox.
    override val role: String get() = formatString(if (mode == FieldOptionView.FieldOptionMode.MODE_RADIOBUTTON) "radio button" else "checkbox")

    override fun configureNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        // Marks the node checkable and copies the current state so services can announce toggles.
        info.isCheckable = true
        info.isChecked = checked
    }
}
