/*
 * Slides a warning strip down into view and back up by animating translationY between minus its
 * height and zero. Both show and hide go through runAnimation, which keeps the one running
 * ValueAnimator in animator and reports through a callback whether it was canceled. The flags
 * showing and hiding mark an animation in flight. Either call can interrupt the other: it hooks
 * the running animator's end, cancels it, and then starts its own animation from the current
 * offset with a shorter duration.
 */
package com.gardafen.videocallui.internal

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong
import units.DimensionUtils as DimensionUtils2

internal class BandwidthWarningLabel(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {
    private var showing = false
    private var hiding = false
    /**
     * Set when a show runs to completion without being canceled; show returns early while it is
     * true, and only hide clears it.
     */
    private var hidden = false
    private var animator: ValueAnimator? = null

    // duration is a fraction of the full animation time
    private fun runAnimation(from: Float, to: Float, duration: Float, callback: (Boolean) -> Unit) {
        // A mutable box shared with CancelFlagListener. ValueAnimator delivers onAnimationCancel
        // before onAnimationEnd, so the end handler below reads a flag that is already set.
        val wasCanceled = Ref.BooleanRef()
        val a = ValueAnimator.ofFloat(from, to)
        // For example, a fraction of 0.25 gives 250 * 0.25 = 62.5, which rounds to 63 ms.
        a.duration = (ANIMATION_DEFAULT_DURATION * duration).roundToLong()
        a.interpolator = LinearInterpolator()
        a.addUpdateListener { anim ->
            val value = anim.animatedValue as Float
            // value runs between 0 and the view height, so translationY runs between -height
            // (fully above its slot) and 0 (in place).
            translationY = value - height
        }
        a.start()
        a.addListener(object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                animator = null
                callback(wasCanceled.element)
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        a.addListener(CancelFlagListener(wasCanceled))
        animator = a
    }

    fun hide() {
        if (this.visibility == 4 || hiding) {
            return
        }
        hiding = true
        // Clearing hidden here is what lets a later show run again.
        hidden = false
        var height = this.height.toFloat()
        val timePct = Ref.FloatRef()
        timePct.element = 1.0f
        // When a show is interrupted, the hide starts from the current offset. With height 40 and
        // translationY -10 it starts at 30 and takes 30/40 = 0.75 of the full time.
        if (showing) {
            height += translationY
            timePct.element = height / this.height.toFloat()
        }

        fun animateHide() {
            runAnimation(height, 0f, timePct.element) { wasCanceled ->
                hiding = false
                if (!wasCanceled) {
                    this.visibility = INVISIBLE
                }
            }
        }

        // This listener is added after runAnimation's own end listener, so showing is already
        // reset when the hide starts. The two animations therefore never drive translationY at
        // once.
        if (showing) {
            animator?.addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    animateHide()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator?.cancel()
        } else {
            animateHide()
        }
    }

    fun show() {
        // A show that is already running, or one that has completed while no hide has followed,
        // makes this call a no-op.
        if (showing || hidden) {
            return
        }
        showing = true
        val height = this.height.toFloat()
        this.visibility = VISIBLE
        var currentTranslation = 0f
        val timePct = Ref.FloatRef()
        timePct.element = 1.0f
        if (hiding) {
            // This mirrors hide. With height 40 and translationY -30 the show resumes at 10 and
            // needs (40-10)/40 = 0.75 of the full time.
            currentTranslation = translationY + height
            timePct.element = (height - currentTranslation) / height
        }

        fun animateShow() {
            runAnimation(currentTranslation, height, timePct.element) { wasCanceled ->
                showing = false
                if (!wasCanceled) {
                    hidden = true
                }
            }
        }

        if (hiding) {
            animator?.addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    animateShow()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator?.cancel()
        } else {
            animateShow()
        }
    }

    init {
        setTextColor(Color.BLACK)
        gravity = Gravity.CENTER
        val p = DimensionUtils2.dpToPx(3)
        setPadding(p, p, p, p)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setBackgroundColor(-5025)
        if (isInEditMode) {
            text = "Warning: low bandwidth"
        }
    }

    companion object {
        private const val ANIMATION_DEFAULT_DURATION = 250L
    }
}
