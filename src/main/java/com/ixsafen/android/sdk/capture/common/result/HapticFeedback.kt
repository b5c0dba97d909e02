/*
 * Plays a key-press haptic for taps and a reject haptic for errors on the given view; both methods
 * are open for subclasses.
 */
package com.ixsafen.android.sdk.capture.common.result

import android.view.HapticFeedbackConstants
import android.view.View

open class HapticFeedback {
    open fun performTap(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    open fun performError(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.REJECT)
    }
}
