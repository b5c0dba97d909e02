/*
 * Draws a column of texts from a WheelStyle centred on the selected index, and turns vertical
 * drags into one-step selection changes that it reports to the ValueChangedListener. The selection
 * is an absolute style index kept within minIndex..maxIndex, with optional wrapping at the ends,
 * while scrollOffset holds drag distance not yet turned into steps. After changing the style or
 * the bounds, call rebuild to clamp the selection and lay out again.
 */
package com.gardafen.members.sdk.views.timepicker.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/** A vertical wheel of values between minIndex and maxIndex; dragging moves the selection. */
class WheelPicker(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var style: WheelStyle? = null
    private var listener: ValueChangedListener? = null
    private var selectedIndex = 0
    /**
     * Pixels dragged but not yet turned into steps; after each move event its size stays below one
     * row height.
     */
    private var scrollOffset = 0f
    private var lastY = 0f

    var minIndex = 0
    var maxIndex = 0
    var wheelItemCount = 5
    var wrapSelectorWheel = false
    var textSize = 20
        set(value) {
            field = value
            // Converts sp to pixels and asks for layout again, because row height and measured
            // size follow the text size.
            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), resources.displayMetrics)
            requestLayout()
        }

    /**
     * Twice the pixel text size, truncated: 20sp at a font scale of 2.0 gives 40px text and 80px
     * rows.
     */
    val itemHeight: Int get() = (paint.textSize * 2).toInt()

    val currentValue: String get() = style?.valueAt(selectedIndex) ?: ""

    var value: String
        get() = currentValue
        set(v) {
            val s = style ?: return
            // An unknown value falls back to the style's default, the index is clamped and no
            // listener is told; minIndex must not exceed maxIndex, or coerceIn throws.
            selectedIndex = (runCatching { s.indexOf(v) }.getOrNull() ?: s.indexOf(s.defaultValue())).coerceIn(minIndex, maxIndex)
            invalidate()
        }

    init {
        // Assigning goes through the setter so the paint gets the scaled size, which the property
        // initializer alone does not do.
        textSize = 20
    }

    fun applyStyle(style: WheelStyle) {
        this.style = style
    }

    fun setOnValueChangedListener(listener: ValueChangedListener) {
        this.listener = listener
    }

    fun isWrapping(): Boolean = wrapSelectorWheel

    fun rebuild() {
        selectedIndex = selectedIndex.coerceIn(minIndex, maxIndex)
        scrollOffset = 0f
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (paint.measureText("00") * 2).toInt() + paddingLeft + paddingRight
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * wheelItemCount, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val s = style ?: return
        val half = wheelItemCount / 2
        val count = maxIndex - minIndex + 1
        // Draws one extra row above and one below the visible rows, so rows sliding in during a
        // drag are already drawn.
        for (i in -half - 1..half + 1) {
            var index = selectedIndex + i
            if (index !in minIndex..maxIndex) {
                if (!wrapSelectorWheel) continue
                // Wraps around the range: with bounds 0..59 and selection 0, the row above shows
                // index 59.
                index = minIndex + Math.floorMod(index - minIndex, count)
            }
            // Row i sits in slot half + i, so the selection lands in the middle slot, shifted by
            // the live drag.
            val y = (half + i) * itemHeight + scrollOffset
            paint.color = if (i == 0) Color.BLACK else Color.GRAY
            canvas.drawText(s.valueAt(index), width / 2f, y + (itemHeight + paint.textSize) / 2 - paint.descent() / 2, paint)
        }
    }

    private fun step(delta: Int) {
        val old = currentValue
        var next = selectedIndex + delta
        if (next !in minIndex..maxIndex) {
            if (!wrapSelectorWheel) return
            // With wrapping on, the step jumps to the opposite end; with it off, the step is
            // dropped and nobody is notified.
            next = if (next > maxIndex) minIndex else maxIndex
        }
        selectedIndex = next
        listener?.onValueChanged(this, old, currentValue)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y
                // Stops scrolling parents from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                scrollOffset += event.y - lastY
                lastY = event.y
                // Turns whole rows of drag into steps, and a downward drag selects earlier
                // indexes: 170px of drag with 80px rows gives two steps back and leaves 10px.
                while (abs(scrollOffset) >= itemHeight) {
                    val down = scrollOffset > 0
                    val before = selectedIndex
                    step(if (down) -1 else 1)
                    // At an end with wrapping off, the leftover drag is dropped so the loop cannot
                    // spin.
                    if (before == selectedIndex) { scrollOffset = 0f; break }
                    scrollOffset += if (down) -itemHeight else itemHeight
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // On release, more than half a row counts as one more step: 50px of drag with 80px
                // rows steps back once.
                if (abs(scrollOffset) > itemHeight / 2) step(if (scrollOffset > 0) -1 else 1)
                scrollOffset = 0f
            }
        }
        invalidate()
        return true
    }
}
