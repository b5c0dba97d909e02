/*
 * Reverse of the slide-in step: it moves the dialog away by value times distance while the dialog
 * and shade fade out as the fraction grows.
 */
package app.dialog.layout

import android.animation.ValueAnimator

internal class TranslateOutUpdateListener(
  private val layout: DialogTransitions,
  private val distance: Float
) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
    val percentage: Float = valueAnimator.animatedValue as Float
    val alpha: Float = valueAnimator.animatedFraction as Float

    // With distance 200, value 0.5 gives an offset of 100.
    layout.dialog.translationY = (percentage * distance)
    layout.dialog.alpha = 1f - alpha
    layout.shade.alpha = 1 - alpha
  }
}
