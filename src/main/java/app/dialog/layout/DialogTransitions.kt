/*
 * Swaps an old dialog layout for a new one inside the dialog container with a fade, a slide or no
 * animation. For the animated types it builds a DialogAnimator whose setup runs once the new
 * layout has been laid out, then starts it through startAnimation. That call clears the SDK's
 * tracking flag until the animation ends. The old layout is removed from the container when the
 * animation ends. For any other transition type the old layout is removed at once and null is
 * returned.
 */
package app.dialog.layout

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.view.ViewCompat
import app.form2.TransitionType
import com.gardafen.members.sdk.data.TDDialog
import kotlin.math.abs

/**
 * Creates and starts the transition from the old dialog layout to the new one, as specified by the dialog data.
 */
internal class DialogTransitions(val dialog: ViewGroup, val shade: View) {

  /**
   * If the dialog specifies a duration, the animation should take that long to transition in. Otherwise just use the
   * default.
   */
  private fun setDurationFrom(transition: DialogAnimator, dialog: TDDialog) {
    // A duration of zero or less keeps the 200 ms set in DialogAnimator.
    if (dialog.duration > 0) {
      transition.setDuration(dialog.duration)
    }
  }

  fun createTransition(
    oldLayout: View,
    newLayout: View,
    dialogData: TDDialog
  ): DialogAnimator? {
    when (dialogData.transition) {
      TransitionType.FADE -> {
        val transition = DialogAnimator().apply {
          val update = Runnable {
            setDurationFrom(this, dialogData)
            setFloatValues(-1f, 1f)
            interpolator = LinearInterpolator()
            addUpdateListener { animator: ValueAnimator ->
              // Runs from -1 to 1: the old layout fades out below 0, the new one fades in above 0
              val value = animator.animatedValue as Float
              // For example, value -0.5 gives the old layout alpha 0.5 and the new one 0, while
              // value 0.4 gives 0 and 0.4, so each half of the duration handles one layout.
              oldLayout.alpha = abs(value.coerceAtMost(0f))
              newLayout.alpha = value.coerceAtLeast(0f)
            }
            addListener(object : Animator.AnimatorListener {
              override fun onAnimationStart(animator: Animator) {}
              override fun onAnimationEnd(animator: Animator) {
                dialog.removeView(oldLayout)
              }

              override fun onAnimationCancel(animator: Animator) {}
              override fun onAnimationRepeat(animator: Animator) {}
            })
            startAnimation()
          }

          // Setup waits until the new layout has been measured and has no pending layout.
          // Otherwise a one-shot listener runs it after the next layout change, so the returned
          // animator may not have started yet.
          if (ViewCompat.isLaidOut(newLayout) && !newLayout.isLayoutRequested) {
            update.run()
          } else {
            newLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
              override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
              ) {
                view.removeOnLayoutChangeListener(this)
                update.run()
              }
            })
          }
        }

        return transition
      }

      TransitionType.SLIDE -> {
        val transition = DialogAnimator().apply {
          val update = Runnable {
            setDurationFrom(this, dialogData)
            // The width must be read after layout, which is why setup is deferred.
            setFloatValues(newLayout.width.toFloat(), 0f)
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animator: ValueAnimator ->
              val percentage = animator.animatedValue as Float // from the new layout's width down to 0
              // With a width of 300, value 300 leaves the old layout at 0 and the new one at 300.
              // Value 100 gives -200 and 100, and value 0 gives -300 and 0, so both layouts move
              // left together.
              oldLayout.translationX = (-(newLayout.width - percentage)).toFloat()
              newLayout.translationX = percentage.toFloat()
            }
            addListener(object : Animator.AnimatorListener {
              override fun onAnimationStart(animator: Animator) {}
              override fun onAnimationEnd(animator: Animator) {
                dialog.removeView(oldLayout)
              }

              override fun onAnimationCancel(animator: Animator) {}
              override fun onAnimationRepeat(animator: Animator) {}
            })
            startAnimation()
          }

          if (ViewCompat.isLaidOut(newLayout) && !newLayout.isLayoutRequested) {
            update.run()
          } else {
            newLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
              override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
              ) {
                view.removeOnLayoutChangeListener(this)
                update.run()
              }
            })
          }
        }

        return transition
      }
      else -> {
        dialog.removeView(oldLayout)
        return null
      }
    }
  }
}
