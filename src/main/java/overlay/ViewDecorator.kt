/*
 * Draws a view's decoration from a Layout. bindLayout sets the paints, radius and style and clears
 * the cached bounds; drawBackground and drawBorder then draw into a rectangle computed on first
 * use. Call bindLayout before drawing so the paints hold the layout's colours.
 */
package overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import app.form2.DecorationType
import app.ui.ColorUtils2
import com.gardafen.members.sdk.data.Layout
import units.dpToPx

/** Draws a view's layout background, border and drop shadow. */
class ViewDecorator(private val view: View) {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val bounds = RectF()
    private var style: DecorationType? = null
    private var radius = 0f

    fun bindLayout(layout: Layout, redraw: Boolean) {
        style = layout.backgroundStyle
        // A null or blank background colour means transparent, which later makes drawBackground
        // skip the fill.
        fill.color = layout.backgroundColor?.takeIf { it.isNotBlank() }?.let { ColorUtils2.parseColor(view.context, it) } ?: Color.TRANSPARENT
        stroke.color = layout.borderColor ?: Color.TRANSPARENT
        stroke.strokeWidth = (layout.borderThickness ?: 0f).dpToPx()
        stroke.pathEffect = if (style == DecorationType.DASHED_BORDER) DashPathEffect(floatArrayOf(4f.dpToPx(), 4f.dpToPx()), 0f) else null
        radius = (layout.cornerRadius ?: 0f).dpToPx()
        // The shadow sits on the fill paint, so it is drawn only together with a visible
        // background.
        if (isDropShadow()) fill.setShadowLayer(getShadowInset(), 0f, getShadowInset() / 2, 0x40000000)
        else fill.clearShadowLayer()
        clearBounds()
        if (redraw) view.invalidate()
    }

    fun getCornerRadius(): Float = radius

    fun getShadowInset(): Float = if (isDropShadow()) 4f.dpToPx() else 0f

    fun isDropShadow(): Boolean = style == DecorationType.DROP_SHADOW

    fun clearBounds() = bounds.setEmpty()

    private fun bounds(): RectF {
        // The bounds stay cached until bindLayout or clearBounds runs, so call clearBounds after a
        // size change.
        if (bounds.isEmpty) {
            val inset = stroke.strokeWidth / 2
            // Half the stroke is inset so the border is not clipped, and the shadow inset is cut
            // from the bottom. For example, a 100 by 50 view with a 2 px stroke and no shadow
            // gives 1, 1, 99, 49.
            bounds.set(inset, inset, view.width - inset, view.height - inset - getShadowInset())
        }
        return bounds
    }

    fun drawBackground(canvas: Canvas) {
        if (fill.color != Color.TRANSPARENT) canvas.drawRoundRect(bounds(), radius, radius, fill)
    }

    fun drawBorder(canvas: Canvas) {
        if (stroke.strokeWidth <= 0f || stroke.color == Color.TRANSPARENT) return
        val b = bounds()
        when (style) {
            DecorationType.DASHED_LINE_VERTICAL -> canvas.drawLine(b.centerX(), b.top, b.centerX(), b.bottom, stroke)
            DecorationType.DASHED_LINE_HORIZONTAL -> canvas.drawLine(b.left, b.centerY(), b.right, b.centerY(), stroke)
            else -> canvas.drawRoundRect(b, radius, radius, stroke)
        }
    }
}
