/*
 * Image button that paints a filled circle behind its icon. While a touch is down it swaps the
 * circle and icon to their pressed colors, then restores them and fires the click when the touch
 * lifts.
 */
package com.gardafen.videocallui.internal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class CircleButton(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val paint: Paint
    var buttonColor = Color.TRANSPARENT
        set(value) {
            paint.color = value
            field = value
        }

    /**
     * The pressed colors are read only in onTouchEvent, so changing them shows no effect until the
     * next touch.
     */
    var buttonColorPressed = Color.LTGRAY
    var iconColor = Color.WHITE
        set(value) {
            setColorFilter(value)
            field = value
        }

    var iconColorPressed = Color.LTGRAY
    override fun onDraw(canvas: Canvas) {
        val x = width / 2.0f
        // The centre and the radius all use half the width, so the circle fills the view only when
        // the view is square.
        canvas.drawCircle(x, x, x, paint)
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a click listener the touch is not consumed and no pressed colors appear.
        if (!hasOnClickListeners()) {
            return false
        }

        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            paint.color = buttonColorPressed
            setColorFilter(iconColorPressed)
        } else {
            paint.color = buttonColor
            setColorFilter(iconColor)
        }

        if (event.action == MotionEvent.ACTION_UP) {
            callOnClick()
            paint.color = buttonColor
            setColorFilter(iconColor)
        }

        return true
    }

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = buttonColor
        setColorFilter(iconColor)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        scaleType = ImageView.ScaleType.CENTER
    }
}
