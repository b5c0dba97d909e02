package app.accessibility3

import android.content.Context
import android.view.accessibility.AccessibilityManager

/** Whether a spoken-feedback assistant (touch exploration) is on. */
object VoiceAssistantCheck {
    @JvmStatic
    fun isEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return false
        return manager.isEnabled && manager.isTouchExplorationEnabled
    }
}
