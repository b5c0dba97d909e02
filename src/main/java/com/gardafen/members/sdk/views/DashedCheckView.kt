/*
 * Draws a fixed three-point check mark in a 24dp square and animates it being stroked from its
 * start to its end over 300 ms.
 */
package com.gardafen.members.sdk.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import kotlin.math.roundToInt
import units.dpToPx

/** A check mark that draws itself stroke by stroke when startDashAnimation runs. */
class DashedCheckView(context: Context) : android.view.View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f.dpToPx()
        strokeCap = Paint.Cap.ROUND
        color = 0XFF0060FC.toInt()
    }
    private val path = Path().apply {
        moveTo(8.75f.dpToPx(), 13.6f.dpToPx())
        lineTo(11.9f.dpToPx(), 16.1f.dpToPx())
        lineTo(16.63f.dpToPx(), 9.5f.dpToPx())
    }
    private val length = android.graphics.PathMeasure(path, false).length
    /**
     * Until the first animation, phase is 0, so the full mark shows.
     */
    private var phase = 0f

    fun startDashAnimation() {
        visibility = VISIBLE
        ValueAnimator.ofFloat(length, 0f).apply {
            duration = 300
            addUpdateListener { phase = it.animatedValue as Float; invalidate() }
        }.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = 24f.dpToPx().roundToInt()
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        // One dash and one gap, each the path's length. At phase equal to the length only the gap
        // covers the path, at half the length the first half is drawn, and at 0 all of it.
        paint.pathEffect = android.graphics.DashPathEffect(floatArrayOf(length, length), phase)
        canvas.drawPath(path, paint)
    }
}
