/*
 * Draws a rounded rectangle whose fill colour, stroke colour, stroke width and corner radius
 * animate between per-state ViewState values as the drawable state changes. onStateChange maps the
 * state array to a DrawState. The first state that has a ViewState is copied into currentViewState
 * and shown at once; later ones become endViewState and restart a 0-to-1 ValueAnimator. The
 * animator's start callback takes startViewState from currentViewState, and each frame
 * interpolates into currentViewState, re-insets the bounds, invalidates and notifies the optional
 * listener. A release within 300 ms of a press is held back and replayed as DEFAULT when the
 * running animation ends or is cancelled.
 */
package app.ui

import attrs.StateAttributes
import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.StateListDrawable

/**
 * A [StateListDrawable] that animates between drawing/colours driven by state. Does not deal with
 * images.
 */
class AnimatedStateDrawable : StateListDrawable() {

    /** Listener notified as the animation progresses. */
    fun interface AnimationUpdateListener {
        /**
         * Gets the target state and the progress from 0 to 1 on each frame, and gets 1.0 once when
         * the first state is shown without animating.
         */
        fun onAnimationUpdate(state: DrawState, amount: Float)
    }

    private val fillPaint: Paint
    private val strokePaint: Paint
    /**
     * Stored looks per state. This class never writes into them, because animated values go into
     * the copy held by currentViewState.
     */
    private val viewStates: MutableMap<DrawState, ViewState> = mutableMapOf()
    private val colorEvaluator = ArgbEvaluator()
    private val animator: ValueAnimator
    private val animatorUpdateListener: ValueAnimator.AnimatorUpdateListener
    private val animatorListener: Animator.AnimatorListener
    private val bounds = RectF()

    private var currentState: DrawState? = null
    /**
     * Null until a state with a ViewState arrives; draw does nothing before then.
     */
    private var currentViewState: ViewState? = null
    private var startViewState: ViewState? = null
    private var endViewState: ViewState? = null
    private var animationUpdateListener: AnimationUpdateListener? = null
    private var pressTimestamp = 0L
    private var ignoreStateChange = false

    init {
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

        animator = ValueAnimator.ofFloat(0f, 1f)
        // The same 300 ms as the quick-release threshold in onStateChange.
        animator.setDuration(300)
        animatorUpdateListener = ValueAnimator.AnimatorUpdateListener { onAnimationUpdate(it) }
        animatorListener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                startViewState = currentViewState
            }

            override fun onAnimationEnd(animation: Animator) {
                if (ignoreStateChange) {
                    ignoreStateChange = false
                    // Deferred release: retarget to DEFAULT and animate again, starting from the
                    // look reached so far.
                    setCurrentState(DrawState.DEFAULT)
                    animator.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                if (ignoreStateChange) {
                    ignoreStateChange = false
                    setCurrentState(DrawState.DEFAULT)
                    animator.start()
                }
            }

            override fun onAnimationRepeat(animation: Animator) {
                // do nothing
            }
        }

        animator.addListener(animatorListener)
        animator.addUpdateListener(animatorUpdateListener)
    }

    private fun interpolateColor(fraction: Float, startColor: Int, endColor: Int): Int {
        var startColor = startColor
        if (startColor != endColor) {
            startColor = colorEvaluator.evaluate(fraction, startColor, endColor) as Int
        }
        return startColor
    }

    private fun interpolateFloat(fraction: Float, start: Float, end: Float): Float =
        if (start != end) {
            // Linear blend, e.g. start 2, end 6 and fraction 0.25 give 2 + 0.25 × 4 = 3.
            start + (fraction * (end - start))
        } else {
            start
        }

    private fun stateFromStates(stateArray: IntArray): DrawState {
        val enabled = stateArray.contains(android.R.attr.state_enabled) || stateArray.isEmpty()
        return when {
            // Checked in order, so pressed beats focused, error and selected. Enabled, focused and
            // selected together give FOCUSED, and a non-empty array without state_enabled gives
            // DISABLED.
            enabled && stateArray.contains(android.R.attr.state_pressed) -> DrawState.PRESSED
            enabled && stateArray.contains(android.R.attr.state_focused) -> DrawState.FOCUSED
            enabled && stateArray.contains(StateAttributes.stateError) -> DrawState.ERROR
            enabled && stateArray.contains(android.R.attr.state_selected) -> DrawState.SELECTED
            !enabled -> DrawState.DISABLED
            else -> DrawState.DEFAULT
        }
    }

    private fun updateBounds(strokeWidth: Float) {
        val halfStroke = strokeWidth / 2.0f
        // Insets by half the stroke, because the stroke is centred on the outline: bounds
        // 0,0,100,40 with a 4 px stroke give 2,2,98,38. Left and top are the half stroke itself,
        // not offsets from getBounds().
        bounds[halfStroke, halfStroke, getBounds().right - halfStroke] = getBounds().bottom - halfStroke
    }

    private fun applyViewState(viewState: ViewState) {
        fillPaint.color = viewState.backgroundColor
        strokePaint.color = viewState.strokeColor
        strokePaint.strokeWidth = viewState.strokeWidth
    }

    private fun startAnimation() {
        if (animator.isRunning) {
            // Cancelling first lets start() fire onAnimationStart again, so the new animation
            // begins from where the old one stopped. ignoreStateChange is false at this point, so
            // the cancel callback does nothing.
            animator.cancel()
        }
        animator.start()
    }

    private fun applyInterpolatedState(fraction: Float) {
        // If any look is missing, e.g. the target state has no ViewState, nothing changes.
        val localCurrentViewState = currentViewState ?: return
        val localStartViewState = startViewState ?: return
        val localEndViewState = endViewState ?: return

        localCurrentViewState.backgroundColor = interpolateColor(fraction, localStartViewState.backgroundColor, localEndViewState.backgroundColor)
        localCurrentViewState.strokeColor = interpolateColor(fraction, localStartViewState.strokeColor, localEndViewState.strokeColor)
        localCurrentViewState.strokeWidth = interpolateFloat(fraction, localStartViewState.strokeWidth, localEndViewState.strokeWidth)
        localCurrentViewState.cornerRadius = interpolateFloat(fraction, localStartViewState.cornerRadius, localEndViewState.cornerRadius)
        updateBounds(localCurrentViewState.strokeWidth)
    }

    private fun setCurrentState(state: DrawState) {
        currentState = state
        endViewState = viewStates[state]
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        applyInterpolatedState(progress)
        invalidateSelf()

        val localCurrentState = currentState ?: return
        val localAnimationUpdateListener = animationUpdateListener ?: return
        localAnimationUpdateListener.onAnimationUpdate(localCurrentState, progress)
    }

    override fun draw(canvas: Canvas) {
        val localCurrentViewState = currentViewState ?: return

        applyViewState(localCurrentViewState)
        canvas.drawRoundRect(bounds, localCurrentViewState.cornerRadius, localCurrentViewState.cornerRadius, fillPaint)
        // The fill is always drawn. The stroke is skipped when its width is 0 or its colour is 0,
        // which is fully transparent.
        if (localCurrentViewState.strokeWidth != 0f && localCurrentViewState.strokeColor != 0) {
            canvas.drawRoundRect(bounds, localCurrentViewState.cornerRadius, localCurrentViewState.cornerRadius, strokePaint)
        }

    }

    /** Set up the view state for [state]. */
    fun setViewState(state: DrawState, viewState: ViewState) {
        viewStates[state] = viewState
    }

    fun setAnimationUpdateListener(listener: AnimationUpdateListener) {
        animationUpdateListener = listener
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updateBounds(currentViewState?.strokeWidth ?: 0f)
    }

    override fun onStateChange(stateArray: IntArray): Boolean {
        if (stateArray.isEmpty()) {
            return false
        }

        val newState = stateFromStates(stateArray)
        if (currentState == newState) {
            return false
        }
        if (newState == DrawState.PRESSED) {
            pressTimestamp = System.currentTimeMillis()
        }
        // A release to DEFAULT less than 300 ms after the press is not applied yet. currentState
        // stays PRESSED until the end or cancel callback switches it to DEFAULT.
        ignoreStateChange =
            newState == DrawState.DEFAULT && currentState == DrawState.PRESSED && System.currentTimeMillis() - pressTimestamp < 300L
        if (ignoreStateChange) {
            return false
        }

        currentState = newState
        val newViewState = viewStates[newState]
        if (newViewState != null) {
            if (currentViewState != null) {
                endViewState = newViewState
                startAnimation()
            } else {
                animationUpdateListener?.onAnimationUpdate(newState, 1.0f)
                // Copied so that per-frame interpolation never writes into the stored ViewState.
                currentViewState = newViewState.copy()
                invalidateSelf()
            }
        }
        // Always returns false and never calls super, so no child drawable is selected; redraws
        // come only from invalidateSelf.
        return false
    }

    /** The view / draw states this drawable is capable of showing. */
    enum class DrawState {
        DEFAULT,
        PRESSED,
        FOCUSED,
        ERROR,
        SELECTED,
        DISABLED
    }

    /** The state of the drawn view. */
    data class ViewState(
        var backgroundColor: Int,
        var strokeColor: Int,
        var strokeWidth: Float,
        var cornerRadius: Float
    )

    companion object
}
