/*
 * Supplies accessibility text for SDK field views. The title is the field's accessibility label
 * when it is not blank, and otherwise the label view's text. The hint is a formatted activation
 * prompt, and the node's class name comes from the subclass's getViewClass.
 */
package app.accessibility

import android.view.View
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.BaseFieldView
import kotlin.reflect.KClass

/** Base accessibility helper for field views that describe themselves through a label. */
internal abstract class AccessibleFieldView(
    view: BaseFieldView,
    private val field: Field?,
    private val label: TextView
) :
    AccessibilityHelper(
        view,
        StringFormatter.create(),
        {
            /**
             * The condition handed to the helper is true only while the voice assistant is on and
             * SdkCore.enabled is false.
             */
            SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled
        }
    ) {

    // The qualified name of this class is reported as the node's class name.
    protected abstract fun getViewClass(): KClass<*>

    override fun configureNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.configureNodeInfo(host, info)
        // This runs after super so that the subclass's class name replaces any class name super
        // set.
        info.className = getViewClass().qualifiedName
    }

    override val hint: String? get() = formatString("Double tap to activate.")

    override val title: String? get() {
        // The field's accessibility label wins over the visible label text.
        if (!this.field?.accessibilityLabel.isNullOrBlank()) {
            // The field is non-null here, because a null field makes accessibilityLabel null,
            // which makes the check above false.
            return this.field!!.accessibilityLabel
        }
        return label.text?.toString()
    }
}
