/*
 * Card that fades in a bottom message, announces it for accessibility, and fades it out by itself
 * after five seconds. show acts only while the view is GONE and more than ten seconds after the
 * previous show. fadeOut acts only while the view is VISIBLE. hideRunnable is the pending
 * auto-hide; it is removed on a fade-out and on detach.
 */
package com.gardafen.videocallui.internal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import uk.DialogLayouts
import uk.DialogResIds

class BottomWarningView(context: Context, attrs: AttributeSet?) : MaterialCardView(context, attrs) {
    private var lastShownTime: Long = 0
    private val hideRunnable = Runnable { fadeOut() }
    private val messageView: TextView

    fun fadeOut() {
        // 0 is View.VISIBLE, so a card that is already GONE or INVISIBLE is left alone.
        if (this.visibility != 0) {
            return
        }
        removeCallbacks(hideRunnable)
        animate()
            .setDuration(ANIMATION_DEFAULT_DURATION)
            .alpha(0f)
            .withEndAction { this.visibility = GONE }
            .start()
    }

    fun show() {
        // 8 is View.GONE. A show at t=3000 ms blocks further shows until after t=13000 ms, even if
        // the message was dismissed earlier.
        if (this.visibility != 8 || System.currentTimeMillis() <= lastShownTime + NOT_SHOWN_AFTER_MILLIS) {
            return
        }
        lastShownTime = System.currentTimeMillis()
        val textVal = messageView.text
        if (textVal != null) {
            announceForAccessibility(textVal)
        }
        setAlpha(0f)
        animate()
            .setDuration(ANIMATION_DEFAULT_DURATION)
            .alpha(1f)
            .withStartAction {
                this.visibility = View.VISIBLE
                // The timer starts when the fade-in begins, so the message is fully opaque for
                // about 5000 - 250 ms.
                postDelayed(hideRunnable, HIDE_AFTER_MILLIS)
            }
            .start()
    }

    init {
        View.inflate(getContext(), DialogLayouts.bottomWarning, this)
        if (!isInEditMode) {
            this.visibility = View.GONE
        }
        messageView = findViewById(DialogResIds.messageText)
    }

    override fun onDetachedFromWindow() {
        // Resetting to GONE and dropping the timer lets a reattached card pass show's GONE check
        // again.
        this.visibility = View.GONE
        removeCallbacks(hideRunnable)
        super.onDetachedFromWindow()
    }

    fun setText(str: String?) {
        messageView.text = str
    }

    companion object {
        private const val ANIMATION_DEFAULT_DURATION = 250L
        private const val HIDE_AFTER_MILLIS = 5000L
        private const val NOT_SHOWN_AFTER_MILLIS = 10000L
    }
}
