/*
 * Base for field-bound helpers: keeps the field and exposes it through field(). It passes
 * AccessibilityHelper a supplier that is true only while the voice assistant is on and
 * SdkCore.enabled is off.
 */
package form.accessibility

import android.view.View
import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field

/** Accessibility helper of a view bound to a field; the supplier marks the view actionable without an action. */
abstract class FieldAccessibility(
    view: View,
    private val field: Field?,
    protected val alwaysActionableSupplier: () -> Boolean = { false }
) : AccessibilityHelper(view, StringFormatter.create(), { SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled }) {

    fun field(): Field? = field
}
