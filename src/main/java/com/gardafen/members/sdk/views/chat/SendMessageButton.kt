/*
 * A send button for chat input that switches between two tint colors as it is enabled or disabled,
 * and it starts out disabled. Its accessibility delegate builds the spoken title, qualifier and
 * hint from the button's current content description and enabled state.
 */
package com.gardafen.members.sdk.views.chat

import android.content.Context
import androidx.core.view.ViewCompat
import app.accessibility3.AccessibilityHelper
import app.core.DimenIds
import app.core.DrawableIds
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.views.TDImageButton

internal class SendMessageButton(
    context: Context,
    private val enabledColor: Int,
    private val disabledColor: Int
) : TDImageButton(context) {

    /**
     * Every change to enabled also recolors the button, so callers never set the color themselves.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val buttonColor = if (enabled) enabledColor else disabledColor
        setButtonColor(buttonColor)
    }

    init {
        setImageResource(DrawableIds.sendIcon)
        // Starts disabled, which also applies disabledColor through the override above.
        setEnabled(false)
        val buttonPadding = context.resources.getDimensionPixelSize(DimenIds.buttonPadding)
        setPadding(/* left = */ buttonPadding, /* top = */ buttonPadding, /* right = */ buttonPadding, /* bottom = */ buttonPadding)
        ViewCompat.setAccessibilityDelegate(/* view = */ this, /* delegate = */ SendButtonAccessibility(view = this))
    }

    /**
     * The lambda passed to the helper checks that SdkCore's voice assistant flag is on and that
     * SdkCore.enabled is off.
     */
    private class SendButtonAccessibility(view: SendMessageButton) :
        AccessibilityHelper(view, StringFormatter.create(), {
            SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled
        }) {

        override val baseTitle: String? get() {
            return (accessibleView as SendMessageButton).contentDescription?.toString()
        }

        // A disabled button speaks this qualifier and no hint, while an enabled one speaks the
        // hint and no qualifier, so exactly one extra phrase is added.
        override val titleQualifier: String? get() {
            return if (!(accessibleView as SendMessageButton).isEnabled) {
                formatString("Disabled. Type message to enable")
            } else {
                null
            }
        }

        override val hint: String? get() {
            return if ((accessibleView as SendMessageButton).isEnabled) {
                formatString("Double tap to send")
            } else {
                null
            }
        }

        override val status: String? get() {
            return formatString("button")
        }

    }
}
