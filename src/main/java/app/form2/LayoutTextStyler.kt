/*
 * Copies a Layout's font, size, alignment, letter spacing and line height onto a TextView, or onto
 * a FieldView's label; any other view is left untouched. Each property is applied only when the
 * layout sets it, so unset values keep the view's current styling.
 */
package app.form2

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.gardafen.members.sdk.data.Layout
import com.gardafen.members.sdk.views.FieldView
import units.DimensionUtils as DensityUtils
import units.DimensionUtils as DimensionUtils2

object LayoutTextStyler {
    /**
     * Applies a limited subset of the styles available in
     * [Layout] to the given [TextView] or [FieldView].
     *
     * @param fieldView The view to apply the styles to.
     * @param layout The layout data to apply to the view.
     */
    fun applyTextLayout(
        fieldView: View,
        layout: Layout
    ) {
        val textView = when (fieldView) {
            is TextView -> { fieldView }
            is com.gardafen.members.sdk.views.FieldView -> { fieldView.label }
            else -> { return }
        }
        layout.font?.let { textView.typeface = it.getTypeface() }
        layout.fontSize?.let { fontSize ->
            val minFontSize = fontSize.toFloat()
            // With a maximum set, the user's font scale is capped at fontSizeMax/fontSize, and a
            // maximum below fontSize is raised to fontSize, which caps the scale at 1. Example:
            // fontSize 16, fontSizeMax 20, density 2 and scaledDensity 3 give a user scale of 1.5,
            // above the cap of 1.25, so the size is 16×2×1.25 = 40 px.
            layout.fontSizeMax?.let { fontSizeMax ->
                val realFontSizeMax = if (fontSizeMax.toFloat() < minFontSize) {
                    minFontSize
                } else { fontSizeMax.toFloat() }
                val metrics = textView.context.resources.displayMetrics
                val maxFontScale = realFontSizeMax / minFontSize
                val storedFontScale = metrics.scaledDensity.div(metrics.density)
                val scale = if (storedFontScale > maxFontScale) {
                    maxFontScale
                } else {
                    storedFontScale
                }
                // The size is set in pixels so the system does not apply the user's font scale
                // again on top of the scale chosen above.
                textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    fontSize.toFloat().times(metrics.density).times(scale)
                )
            } ?: textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
        }
        layout.textAlign?.let {
            // Only these three values change gravity; any other alignment keeps the view's current
            // gravity.
            when (it) {
                TextAlignment.CENTER -> textView.gravity = Gravity.CENTER
                TextAlignment.LEFT -> textView.gravity = Gravity.LEFT
                TextAlignment.RIGHT -> textView.gravity = Gravity.RIGHT
                else -> {}
            }
        }
        layout.letterSpacing?.let { textView.letterSpacing = it.toFloat() }
        layout.lineHeight?.let {
            // lineHeight is read as dp, converted to pixels and rounded to a whole pixel.
            TextViewCompat.setLineHeight(
                textView,
                DensityUtils.roundToInt(
                    DimensionUtils2.dpToPx(it.toFloat())
                )
            )
        }
    }
}
