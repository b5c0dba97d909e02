/*
 * Acts as a TextureSurface backed by a bitmap the size of the view. The drawing side locks a
 * Canvas on the bitmap, draws, then posts the size it drew, and onDraw stretches that region to
 * fill the view. Ready callbacks fire when a listener is set after the bitmap exists, on every
 * size change and on every horizontal translation, so a new frame is requested as the menu slides.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.gardafen.members.sdk.utils.TextureSurface

/**
 * The backdrop behind the side menu: shows a half-resolution copy of the content frame, which the
 * content layout draws into it through [TextureSurface]; a new copy is asked for on each move.
 */
class MenuBackgroundView(context: Context, attrs: AttributeSet?) : View(context, attrs), TextureSurface {
    private var bitmap: Bitmap? = null
    private val drawn = Rect()
    private var readyListener: TextureSurface.TextureViewReadyListener? = null

    override fun getScaleDown() = 2f

    /**
     * Reports finished when there is no bitmap or the view is detached.
     */
    override fun isFinished() = bitmap == null || !isAttachedToWindow

    override fun lockCanvas(): Canvas? = bitmap?.let { Canvas(it) }

    override fun unlockAndPost(width: Int, height: Int) {
        // Only the top-left width x height of the bitmap counts as content. For example, 540x960
        // posted on a 1080x1920 view is stretched two times each way in onDraw.
        drawn.set(0, 0, width, height)
        postInvalidate()
    }

    override fun setOnTextureViewReadyListener(listener: TextureSurface.TextureViewReadyListener?) {
        readyListener = listener
        if (bitmap != null) listener?.onTextureViewReady()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new bitmap drops the old contents. A zero width or height leaves no bitmap, so
        // lockCanvas returns null and isFinished turns true.
        bitmap = if (w > 0 && h > 0) Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) else null
        readyListener?.onTextureViewReady()
    }

    override fun setTranslationX(translationX: Float) {
        super.setTranslationX(translationX)
        readyListener?.onTextureViewReady()
    }

    override fun onDraw(canvas: Canvas) {
        val b = bitmap ?: return
        // Nothing is drawn until the first unlockAndPost sets a non-empty region.
        if (!drawn.isEmpty) canvas.drawBitmap(b, drawn, Rect(0, 0, width, height), null)
    }
}
