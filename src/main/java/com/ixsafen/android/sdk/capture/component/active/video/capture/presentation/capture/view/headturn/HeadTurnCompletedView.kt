/*
 * Draws a stroked circle with a check mark inside it, centred in the view and scaled to the view's
 * smaller side.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.headturn

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class HeadTurnCompletedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 12f }
    private val check = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        val cx = width / 2f
        val cy = height / 2f
        // The radius is pulled in by the stroke width so the 12 px stroke stays inside the view.
        canvas.drawCircle(cx, cy, size / 2 - paint.strokeWidth, paint)
        check.reset()
        // Check-mark points are fractions of the size. With size 200 centred at (100,100), they
        // are (60,100), (90,128.6) and (140,75).
        check.moveTo(cx - size / 5, cy)
        check.lineTo(cx - size / 20, cy + size / 7)
        check.lineTo(cx + size / 5, cy - size / 8)
        canvas.drawPath(check, paint)
    }
}
