/*
 * Draws a row of five dots as a decoration field that holds no value. The size and opacity of each
 * dot rise and fall in a wave that travels along the row. The constructor sizes the view from the
 * field layout, picks the decoration type, starts an endless ValueAnimator and sets the paint
 * colour. Each animator tick stores the phase and invalidates the view, and drawDots turns that
 * phase into a radius and alpha for each dot. Hiding or detaching the view cancels the animator,
 * and showing or reattaching it starts it again.
 */
package com.gardafen.members.sdk.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.gardafen.members.sdk.data.Field
import app.fields.toPixels
import app.form2.FieldRenderer
import kotlin.math.sin
import app.ui.ColorUtils2
import app.ui.FieldDecorations
import app.ui.FieldView
import units.DimensionUtils as DimensionUtils2

class AnimatedDotsView(context: Context, private val field: Field) : View(context), FieldView {
  companion object {
    fun create(context: Context, parent: ViewGroup, field: Field, index: Int): Boolean {
      val view = AnimatedDotsView(context, field)
      val helper = FieldRenderer
      // Returns whatever addToGroup reports, and field margins are applied after the view has been
      // added.
      val result = helper.addToGroup(context, parent, index, view, field)
      helper.applyFieldMargins(context, field)
      return result
    }
  }

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private var animationPhase = 0f
  private val numberOfDots = 5
  private var dotSize = 0f
  private var dotSpacing = 0f
  /**
   * Only startAnimation assigns this, so the visibility and attach handlers depend on init having
   * chosen ANIMATED_DOTS.
   */
  private lateinit var animator: Animator
  val decorationType: DecorationType

  init {
    applyLayoutSize()

    // Initialize decoration type
    val decorationTypeValue = FieldDecorations.getDecorationType(field)
    // A missing or unrecognised type value falls back to ANIMATED_DOTS.
    decorationType = DecorationType.values().find { it.value == decorationTypeValue } ?: DecorationType.ANIMATED_DOTS

    // Initialize animation
    when (decorationType) {
      DecorationType.ANIMATED_DOTS -> startAnimation()
    }

    // Set color
    val colorString = field.color!!
    // The !! requires field.color to be non-null, and a blank string gives white.
    paint.color = if (colorString.isNotBlank()) ColorUtils2.parseColor(context, colorString) else Color.WHITE

    field.view = this
  }

  private fun applyLayoutSize() {
    val layout = field.layout
    val width = layout?.width?.let { it.toPixels() } ?: ViewGroup.LayoutParams.MATCH_PARENT
    val decorationHeightPx =
      layout?.height?.let { it.toPixels() } ?: DimensionUtils2.dp(16)

    // Dots sit at half the height. For example, a 32 px height gives dotSize 16 and dotSpacing 18.
    dotSize = (decorationHeightPx.toFloat() / 2)
    dotSpacing = dotSize * 1.125f

    layoutParams = ViewGroup.LayoutParams(width, decorationHeightPx)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    when (decorationType) {
      DecorationType.ANIMATED_DOTS -> drawDots(canvas)
    }
  }

  private fun drawDots(canvas: Canvas) {
    val dotRadius = dotSize
    // With dotSize 16 and spacing 18 this is 5*16 + 4*18 = 152, so the row starts 76 px left of
    // the horizontal centre.
    val totalWidth = (numberOfDots * dotSize + (numberOfDots - 1) * dotSpacing)
    val startX = (width / 2) - (totalWidth / 2)

    for (i in 0 until numberOfDots) {
      val cx = startX + (i * (dotSize + dotSpacing)) + dotRadius
      // Spreads the five dots over one sine period, so each dot is 72 degrees out of phase with
      // its neighbour.
      val angle = i * 2 * Math.PI / numberOfDots
      // Maps the sine to 0..1, which gives alpha 100..255 and a radius between half and all of
      // dotSize.
      val bounce = (1 + sin(animationPhase + angle)) / 2

      // Adjust alpha and size based on the bounce effect
      paint.alpha = (100 + 155 * bounce).toInt() // Ensure some minimum visibility
      val adjustedDotRadius = (dotRadius * (1 + bounce) / 2).toFloat() // Adjust size on bounce

      canvas.drawCircle(cx, dotRadius, adjustedDotRadius, paint)
    }
  }

  private fun startAnimation() {
    // Moving the phase from 3π down to π covers exactly one 2π period, so RESTART loops without a
    // jump. Because the phase decreases, the largest dot moves toward higher indices.
    val animation = ValueAnimator.ofFloat(3 * Math.PI.toFloat(), Math.PI.toFloat()).apply {
      duration = 1000
      repeatMode = ValueAnimator.RESTART
      repeatCount = ValueAnimator.INFINITE
      interpolator = LinearInterpolator()
      addUpdateListener {
        animationPhase = animatedValue as Float
        invalidate()
      }
      start()
    }
    animator = animation
  }

  override fun refresh() {
    // No action
  }

  override fun reset() {
    // No action
  }

  override fun getField(): Field = field

  override fun getFieldValue(): Any? = null
  override fun setFieldValue(value: Any?) {}

  override fun setVisibility(visibility: Int) {
    super.setVisibility(visibility)
    if (visibility == View.VISIBLE) {
      // Checking isStarted keeps an animator that is already running from being restarted.
      if (!animator.isStarted)
        animator.start()
    } else {
      if (animator.isRunning)
        animator.cancel()
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (visibility == View.VISIBLE && !animator.isStarted)
      animator.start()
  }

  override fun onDetachedFromWindow() {
    // Cancelling here stops update callbacks from invalidating a view that is no longer in a
    // window.
    animator.cancel()
    super.onDetachedFromWindow()
  }

  override fun getBottomMargin(): Int  = 0

  // ******************************************************************************************
  // Handle decoration types
  // ******************************************************************************************
  enum class DecorationType(val value: String) {
    ANIMATED_DOTS("animatedDots")
  }
}
