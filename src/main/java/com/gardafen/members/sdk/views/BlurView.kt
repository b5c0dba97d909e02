/*
 * Fakes a blur by snapshotting the source view, shrinking the snapshot and stretching it back with
 * filtering, then shows the result here and in the companion image. Every setter re-runs the whole
 * process. Nothing happens until the source has been laid out with a non-zero size.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

/**
 * A blurred copy of a source view (the top card's background); the companion image shows the same
 * blur. Each level halves the sampling once more, so higher levels are blurrier.
 */
class BlurView(context: Context) : AppCompatImageView(context) {
    private var source: View? = null
    private var companion: ImageView? = null
    private var blurLevel = 0

    init {
        scaleType = ScaleType.FIT_XY
    }

    fun setSource(view: View?) {
        source = view
        updateBlur()
    }

    fun setCompanionImageView(view: ImageView?) {
        companion = view
        updateBlur()
    }

    fun setBlurLevel(level: Int) {
        blurLevel = level.coerceIn(0, getMaxBlurLevel())
        updateBlur()
    }

    fun getMaxBlurLevel(): Int = MAX_BLUR_LEVEL

    private fun updateBlur() {
        val view = source ?: return
        // Before layout the size is zero, and nothing re-runs when layout finishes, so a setter
        // has to be called again afterwards.
        if (view.width <= 0 || view.height <= 0) return
        val snapshot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(snapshot))
        // Level 0 shrinks by 4 and level 4 by 64; at level 2 a 400-pixel-wide source becomes 25
        // pixels wide.
        val factor = 4 shl blurLevel
        // maxOf(1, …) keeps very small views from giving a zero size, which createScaledBitmap
        // rejects.
        val small = Bitmap.createScaledBitmap(snapshot, maxOf(1, view.width / factor), maxOf(1, view.height / factor), true)
        val blurred = Bitmap.createScaledBitmap(small, view.width, view.height, true)
        setImageBitmap(blurred)
        companion?.setImageBitmap(blurred)
    }

    companion object {
        private const val MAX_BLUR_LEVEL = 4
    }
}

/** A FrameLayout that never takes a hardware or software layer: layer type changes are ignored. */
class NoLayerFrameLayout(context: Context) : android.widget.FrameLayout(context) {
    override fun setLayerType(layerType: Int, paint: android.graphics.Paint?) {}
}
