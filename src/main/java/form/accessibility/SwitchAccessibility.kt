/*
 * Describes a SwitchControl for accessibility as a switch whose status follows its checked state
 * at the moment it is read.
 */
package form.accessibility

import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.views.SwitchControl

class SwitchAccessibility(view: SwitchControl) :
        AccessibilityHelper(view, StringFormatter.create(), SwitchActionCheck.instance) {

    override val status: String get() {
        return if ((accessibleView as SwitchControl).isChecked) formatString("selected") else formatString("not selected")
    }

    override val hint: String get() {
        return formatString("Double tap to toggle")
    }

    override val role: String get() {
        return formatString("switch")
    }

    private class SwitchActionCheck : () -> Boolean {
        /**
         * Reports true only while the voice assistant is enabled and SdkCore.enabled is false.
         */
        override fun invoke() = SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled
        companion object {
            val instance = SwitchActionCheck()
        }
    }
}
