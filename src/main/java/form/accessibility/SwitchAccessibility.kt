package form.accessibility

import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.views.SwitchControl

/**
 * Announces a switch control, with its state spoken as selected or not selected.
 */
class SwitchAccessibility(view: SwitchControl) :
        AccessibilityHelper(view, StringFormatter.create(), SwitchActionCheck.instance) {

    override fun describeValue(): String {
        // The state is read from the control at call time, so it reflects the latest toggle.
        return if ((view() as SwitchControl).isChecked) localize("selected") else localize("not selected")
    }

    override fun describeAction(): String {
        return localize("Double tap to toggle")
    }

    override fun describeRole(): String {
        return localize("switch")
    }

    private class SwitchActionCheck : () -> Boolean {
        override fun invoke() = SdkCore.isVoiceAssistantEnabled() && !SdkCore.isEnabled
        companion object {
            val instance = SwitchActionCheck()
        }
    }
}
