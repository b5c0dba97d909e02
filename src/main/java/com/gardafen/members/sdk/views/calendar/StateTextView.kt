/*
 * Provides a centered text view whose background is an animated state drawable, with one rounded,
 * stroked look per draw state. As the drawable animates, it reports each state and its progress.
 * The text color is then blended toward a color picked for that state by the same amount, so text
 * and background change together.
 */
package com.gardafen.members.sdk.views.calendar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.ColorUtils
import units.DimensionUtils
import app.fields.applyTypography as setDefaultTypography
import app.form2.FieldStyle as TextStyle
import app.ui.AnimatedStateDrawable

open class StateTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        setDefaultTypography(TextStyle.TEXT)
        this.gravity = Gravity.CENTER
        applyStateDrawable()
    }

    /**
     * Each state copies the default, so only the named fields differ; all share the 1dp stroke and
     * 4dp corner radius converted to pixels.
     */
    private fun createStateDrawable(): AnimatedStateDrawable {
        val defaultState = AnimatedStateDrawable.ViewState(
            backgroundColor = Color.WHITE,
            strokeColor = 0xFFE5E8E8.toInt(),
            strokeWidth = DimensionUtils.dpToPx(1f).toFloat(),
            cornerRadius = DimensionUtils.dpToPx(4f).toFloat()
        )
        val selectedState = defaultState.copy(strokeColor = 0xFF0060FC.toInt())
        val pressedState = defaultState.copy(strokeColor = 0xFFC9311A.toInt())
        val activeState = defaultState.copy(backgroundColor = 0xFFE2F3FF.toInt(), strokeColor = 0xFF0060FC.toInt())
        val disabledState = defaultState.copy(strokeColor = 0xFFEFF1F1.toInt())

        return AnimatedStateDrawable().apply {
            setViewState(AnimatedStateDrawable.DrawState.DEFAULT, defaultState)
            setViewState(AnimatedStateDrawable.DrawState.PRESSED, selectedState)
            setViewState(AnimatedStateDrawable.DrawState.ERROR, pressedState)
            setViewState(AnimatedStateDrawable.DrawState.DISABLED, disabledState)
            setViewState(AnimatedStateDrawable.DrawState.SELECTED, activeState)
        }
    }

    private fun applyStateDrawable() {
        // Each animation step is passed to updateTextColor.
        background = createStateDrawable().apply {
            setAnimationUpdateListener(object : AnimatedStateDrawable.AnimationUpdateListener {
                override fun onAnimationUpdate(state: AnimatedStateDrawable.DrawState, amount: Float) = updateTextColor(state, amount)
            })
        }
    }

    /**
     * Blends from the current color rather than a fixed start color, so progress 0.5 moves the
     * color halfway from wherever it now is. SELECTED and PRESSED share one color, and every other
     * state, ERROR included, uses the fallback.
     */
    protected open fun updateTextColor(state: AnimatedStateDrawable.DrawState, progress: Float) {
        val textColor = currentTextColor
        val newColor = when (state) {
            AnimatedStateDrawable.DrawState.SELECTED,
            AnimatedStateDrawable.DrawState.PRESSED -> 0xFF0060FC.toInt()
            AnimatedStateDrawable.DrawState.DISABLED -> 0xFFB1B3B3.toInt()
            else -> 0xFF565757.toInt()
        }

        // Skips the update once the text already has the target color.
        if (textColor != newColor) {
            setTextColor(ColorUtils.blendARGB(textColor, newColor, progress))
        }
    }

}
