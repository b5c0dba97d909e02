/*
 * Holds a float point and builds a rectangle centered on it; the companion extension converts an
 * Android PointF.
 */
package com.ixsafen.android.sdk.capture.internal.util

import android.graphics.PointF

internal data class IxsafenPointF(val x: Float, val y: Float) {

    /**
     * Example: point (10, 20) with width 4 gives left 8, top 18, right 12, bottom 22.
     */
    fun convertToRectF(width: Float, height: Float = width) =
        IxsafenRectF(x - width / 2, y - height / 2, x + width / 2, y + height / 2)

    companion object {
        fun PointF.toIxsafenPointF() = IxsafenPointF(x, y)
    }
}
