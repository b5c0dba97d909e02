/*
 * Animator update step that slides the dialog in vertically while the dialog and shade fade in
 * together with the animation's fraction.
 */
package app.dialog.layout

import android.animation.ValueAnimator

internal class TranslateInUpdateListener(
  private val layout: DialogTransitions,
  private val distance: Float
) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
    val percentage: Float = valueAnimator.animatedValue as Float
    val alpha: Float = valueAnimator.animatedFraction as Float

    // With distance 200, value 0 gives an offset of 200 and value 1 gives 0.
    layout.dialog.translationY = ((1f - percentage) * distance)
    layout.dialog.alpha = alpha
    layout.shade.alpha = alpha
  }
}
