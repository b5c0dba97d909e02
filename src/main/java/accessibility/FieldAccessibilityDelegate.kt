package accessibility

import android.view.View
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.accessibility3.AccessibilityHelper
import app.form.FieldHints
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field

/** Speaks a form field as its title, its current text and its placeholder as the hint. */
class FieldAccessibilityDelegate(view: View, private val tdField: Field, private val text: () -> CharSequence?) :
    AccessibilityHelper(view, StringFormatter.create(), { SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled }) {

    constructor(view: View, field: Field, label: TextView) : this(view, field, { label.text })

    override val baseTitle: String? get() = tdField.title?.takeUnless { it.isBlank() }

    override val status: String? get() = text()?.toString()?.takeUnless { it.isBlank() }

    override val hint: String? get() = if (status == null) FieldHints.getPlaceholder(tdField)?.takeUnless { it.isBlank() } else null

    // The field stays clickable: a tap opens or edits it.
    override fun configureNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {}
}
