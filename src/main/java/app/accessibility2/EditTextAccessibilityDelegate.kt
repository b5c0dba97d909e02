package app.accessibility2

import android.view.View
import android.widget.EditText
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore

class EditTextAccessibilityDelegate(view: EditText) : AccessibilityHelper(
    view,
    StringFormatter.create(),
    { SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled }
) {
    // Both node fields are cleared after the base class has spoken them in the content
    // description, so the text and hint are not announced twice.
    override fun configureNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.configureNodeInfo(host, info)
        info.text = null
        info.hintText = null
    }

    // Empty text and an empty hint become null, so no blank body or label is spoken.
    override val description: String? get() = (accessibleView as EditText).text.toString().takeIf { it.isNotEmpty() }
    override val role: String get() = formatString("edit text")
    override val title: String? get() = (accessibleView as EditText).hint?.toString()?.takeIf { it.isNotEmpty() }
}
