/*
 * A float rectangle with derived size and centre. The Int constructor anchors it at the origin, so
 * IxsafenRectF(4, 2) has its centre at (2, 1).
 */
package com.ixsafen.android.sdk.capture.internal.util

data class IxsafenRectF(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    constructor(width: Int, height: Int) : this(0f, 0f, width.toFloat(), height.toFloat())

    val width: Float get() = right - left
    val height: Float get() = bottom - top
    val centerX: Float get() = (left + right) / 2
    val centerY: Float get() = (top + bottom) / 2
}
