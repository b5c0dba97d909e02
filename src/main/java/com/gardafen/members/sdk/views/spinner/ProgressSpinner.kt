package com.gardafen.members.sdk.views.spinner

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.graphics.ColorUtils
import app.ui.ColorUtils2
import com.gardafen.members.sdk.SdkCore
import delegates.property
import delegates.propertyWithListener
import units.dp

/**
 * A custom View for progress spinner
 */
class ProgressSpinner @JvmOverloads constructor(
  context: Context?,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
    style = Paint.Style.STROKE
  }
  private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
    style = Paint.Style.STROKE
  }

  private val arcBounds = RectF()
  private var spinning = false

  /**
   * The starting angle of the spinning progress.
   * It gets animated.
   */
  private var angle by property(INITIAL_ANGLE)

  /**
   * The sweep angle of how much we have to draw in the progress.
   */
  private var sweepAngle by property(INDETERMINATE_ANGLE)

  /**
   * The color of progress line.
   * It is also used for [trackPaint] at 25% opacity.
   */
  var color by propertyWithListener(ColorUtils2.parseColor(context!!, "primary"), ::updateColor)

  /**
   * The thickness of the spinner.
   */
  var thickness by propertyWithListener(DEFAULT_THICKNESS, ::updateThickness)

  /**
   * The current progress, in percentage.
   * It should be within [0; 100] range for determinate spinner, which is spinner with extra ring
   * which actually shows the progress. This progress ring is drawn clockwise from the current
   * [angle] - the more progress, the larger the ring.
   *
   * If the value is `-1` - it will be treated as indeterminate progress. This is the simple
   * spinning which doesn't show current progress.
   * The ring is animated; at any given time it spans to a quarter of the circle - `90°`.
   * It gets animated clockwise.
   */
  var progress by propertyWithListener(INDETERMINATE_PROGRESS, ::updateProgress)

  private val angleAnimator: ValueAnimator by lazy {
    ValueAnimator.ofFloat(0f, 360f).apply {
      duration = ANIMATION_DURATION
      interpolator = LinearInterpolator()
      repeatMode = ValueAnimator.RESTART
      repeatCount = ValueAnimator.INFINITE
      addUpdateListener { this@ProgressSpinner.angle = it.animatedValue as Float }
    }
  }

  init {
    /**
     * If the spinner is initially visible, let's start spinning.
     * Otherwise wait for the view to be shown by calling to [setVisibility].
     */
    setSpinning(visibility == VISIBLE)
  }

  private fun startSpinning() {
    spinning = true
    // Only indeterminate progress animates. A determinate spinner stays at its current angle.
    if (progress == INDETERMINATE_PROGRESS) angleAnimator.start()
  }

  private fun stopSpinning() {
    angleAnimator.cancel()
    spinning = false
  }

  private fun updateColor(color: Int) {
    // An alpha of 63 out of 255 is about 25%, so the track is a faint copy of the progress color.
    trackPaint.color = ColorUtils.setAlphaComponent(color, TRACK_OPACITY)
    progressPaint.color = color
  }

  private fun updateProgress(progress: Int) {
    if (progress == INDETERMINATE_PROGRESS) {
      sweepAngle = INDETERMINATE_ANGLE
      // Going back to indeterminate restarts the animation, but only if the spinner is meant to be
      // spinning.
      if (spinning && !angleAnimator.isRunning) angleAnimator.start()
    } else {
      // The progress is not clamped. For example, 25 gives 3.6 × 25 = 90°, and 150 gives 540°,
      // which drawArc draws as a full circle.
      sweepAngle = 360f / PROGRESS_RANGE * progress
      // Cancelling leaves angle at its last animated value, so the determinate ring starts from
      // there.
      if (angleAnimator.isRunning) angleAnimator.cancel()
    }
  }

  /**
   * The arc is a square centred in the view, inset by half the stroke so the stroke is not
   * clipped. For example, in a 100×60 view with thickness 4, the bounds are (22, 2, 78, 58), a
   * 56×56 square.
   */
  private fun updateArcBounds(thickness: Float) {
    val inset = thickness / 2
    val viewWidth = measuredWidth
    val viewHeight = measuredHeight
    when {
      viewHeight > viewWidth -> {
        val insetVertical = (viewHeight - viewWidth) / 2f
        arcBounds.set(
          inset,
          insetVertical + inset,
          viewWidth - inset,
          viewHeight - insetVertical - inset
        )
      }
      viewWidth > viewHeight -> {
        val insetHorizontal = (viewWidth - viewHeight) / 2f
        arcBounds.set(
          insetHorizontal + inset,
          inset,
          viewWidth - insetHorizontal - inset,
          viewHeight - inset
        )
      }
      else -> {
        arcBounds.set(
          inset,
          inset,
          viewWidth - inset,
          viewHeight - inset
        )
      }
    }
  }

  private fun updateThickness(thickness: Float) {
    trackPaint.strokeWidth = thickness
    progressPaint.strokeWidth = thickness
    // Before measuring, the measured sizes are 0. onLayout recomputes the bounds once real sizes
    // exist.
    updateArcBounds(thickness)
  }

  /**
   * Start or stop spinner animation, it should happen automatically depending on its visibility.
   *
   * @param spinning `true` for active animation, `false` for stopped one.
   *
   * @see progress
   */
  fun setSpinning(spinning: Boolean) {
    if (spinning) startSpinning() else stopSpinning()
  }

  /**
   * Stops the infinite animator once the view leaves the window.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stopSpinning()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    setSpinning(visibility == VISIBLE)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // The full track ring is drawn first, so the progress arc is painted over it.
    canvas.drawArc(arcBounds, INITIAL_ANGLE, 360f, false, trackPaint)
    canvas.drawArc(arcBounds, angle, sweepAngle, false, progressPaint)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    updateArcBounds(thickness)
  }

  fun setColorByFieldColor(fieldColor: String) {
    when {
      // White, clear and empty get one fixed color. Purple gets another only when either primary
      // color is unknown or the primary differs from the default. Any other value leaves color
      // unchanged.
      fieldColor == "white" || fieldColor == "clear" || fieldColor.isEmpty() -> color = 0xff5b2f91.toInt()
      fieldColor == "purple" && (SdkCore.primaryColor == null || SdkCore.defaultPrimaryColor == null || SdkCore.primaryColor != SdkCore.defaultPrimaryColor) -> {
        color = 0xff696b6b.toInt()
      }
    }
  }

  /**
   * Visibility drives spinning, so hiding the view stops the animator and showing it restarts it.
   */
  override fun setVisibility(visibility: Int) {
    super.setVisibility(visibility)
    setSpinning(visibility == VISIBLE)
  }

  companion object {
    private val DEFAULT_THICKNESS = 3f.dp

    /**
     * drawArc measures 0° from the 3 o'clock position, so -90° starts the arc at the top.
     */
    const val INITIAL_ANGLE = -90f

    const val INDETERMINATE_PROGRESS = -1
    const val PROGRESS_RANGE = 100

    const val INDETERMINATE_ANGLE = 90f

    const val TRACK_OPACITY = 63
    const val ANIMATION_DURATION = 1000L // ms

    const val DEFAULT_SEGMENTS = 8
  }
}
