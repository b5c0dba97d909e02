package app.dialog.layout

import android.animation.Animator
import android.animation.ValueAnimator
import com.gardafen.members.sdk.SdkCore

/**
 * The class that actually runs the animation.
 */
internal class DialogAnimator : ValueAnimator() {
  init {
    // Default duration in milliseconds; setDurationFrom overrides it only for positive values.
    duration = 200
  }

  fun startAnimation() {
    // The flag stays cleared while the animation runs and is set again when it ends.
    SdkCore.trackingEnabled = false
    // A new listener is added on every call, so calling this more than once adds more listeners.
    addListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animator: Animator) {}
      override fun onAnimationEnd(animator: Animator) {
        SdkCore.trackingEnabled = true
      }

      override fun onAnimationCancel(animator: Animator) {}
      override fun onAnimationRepeat(animator: Animator) {}
    })

    start()
  }
}
