/*
 * Redraws the checkbox's three layers as circles inside the inherited border rectangle.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.gardafen.members.sdk.data.Layout
import palette.PaletteColors

/** The radio-button form of CheckMarkButton: a round border with a filled dot when checked. */
class CircleCheckbox(context: Context, colorManager: PaletteColors? = null, layout: Layout?) :
    CheckMarkButton(context, colorManager, layout) {

    override fun drawBackground(canvas: Canvas) {
        // The paint is inherited, so its style is set to fill before each draw.
        backgroundPaint.style = Paint.Style.FILL
        canvas.drawOval(border, backgroundPaint)
    }

    override fun drawBorder(canvas: Canvas) = canvas.drawOval(border, borderPaint)

    override fun drawCheckMark(canvas: Canvas) {
        checkPaint.style = Paint.Style.FILL
        // The radius is a quarter of the border width, so the dot spans half of it: a 24-pixel
        // border gives a 6-pixel radius.
        canvas.drawCircle(border.centerX(), border.centerY(), border.width() / 4, checkPaint)
    }
}
