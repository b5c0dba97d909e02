/*
 * A ConstraintLayout that inflates a layout holding a frame for one full-screen preview view, a
 * text label and a no-video icon, and keeps the label's icons and accessibility text in step with
 * a few flags. Each public setter stores its flag and then calls updateIcons and/or
 * updateContentDescription. Those methods rebuild their output from all fields every time, so
 * setters can be called in any order. setPreviewView moves the given view out of any earlier
 * parent into the frame, replacing whatever it held.
 */
package com.gardafen.videocallui.internal

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import uk.DialogLayouts
import uk.DialogResIds
import uk.Drawables

internal class MainPreviewContainer : ConstraintLayout {

    private var label: String? = null

    // true while the no-audio icon is hidden
    private var muted: Boolean = false
    private var videoOn: Boolean = false
    private var screenSharing: Boolean = false
    private var speaking = false

    /**
     * Inflating with attachToRoot true makes the layout's views children of this container, so the
     * findViewById calls below can find them; the lateinit fields are set only here.
     */
    constructor(context: Context, attributes: AttributeSet?) : super(context, attributes) {
        LayoutInflater.from(context).inflate(DialogLayouts.vct_main_preview_container, this, true)
        container = findViewById(DialogResIds.fullScreenPreviewContainer)
        labelView = findViewById(DialogResIds.cameraLabel)
        noVideoIcon = findViewById(DialogResIds.noVideoIcon)
    }

    private fun updateContentDescription() {
        // Rebuilt from the stored fields on each call; for example, label "Ann" with screenSharing
        // false and muted true gives "Ann Video. Microphone unmute". A null label gives an empty
        // name, so the text starts with a space.
        labelView.contentDescription =
            "${label ?: ""} ${if (screenSharing) "Screen Sharing" else "Video"}. Microphone ${if (muted) "unmute" else "mute"}"
    }

    private fun updateIcons() {
        val drawableStart = when {
            screenSharing -> Drawables.screenSharingIcon
            else -> 0
        }
        // The first true branch wins: the no-audio icon shows whenever muted is false, so the
        // speaking icon can appear only when muted is true; 0 leaves that drawable slot empty.
        val drawableEnd = when {
            muted.not() -> Drawables.noAudioIcon
            speaking -> Drawables.speakingIcon
            else -> 0
        }
        labelView.setCompoundDrawablesWithIntrinsicBounds(drawableStart, 0, drawableEnd, 0)
    }

    fun clear() {
        container.removeAllViews()
    }

    private lateinit var container: FrameLayout
    private lateinit var labelView: TextView
    private lateinit var noVideoIcon: ImageView

    fun setPreviewView(view: View, isScreenSharing: Boolean) {
        screenSharing = isScreenSharing
        // A view that is already the frame's child is left in place. Otherwise it is detached
        // first, because a View can have only one parent and addView would throw. Icons and the
        // description are refreshed either way, since the screen-sharing flag may have changed.
        if (container.indexOfChild(view) == -1) {
            (view.parent as? ViewGroup)?.removeView(view)
            container.apply {
                removeAllViews()
                addView(view)
            }
        }
        updateIcons()
        updateContentDescription()
    }

    fun setFont(typeface: Typeface) {
        labelView.typeface = typeface
    }

    fun setLabel(content: String?) {
        label = content
        labelView.text = content
        updateContentDescription()
    }

    fun setNoAudioIconVisible(visible: Boolean) {
        // The flag is stored inverted, so passing true (icon visible) sets muted to false.
        muted = visible.not()
        updateIcons()
        updateContentDescription()
    }

    fun setNoVideoIconVisible(visible: Boolean) {
        videoOn = visible.not()
        noVideoIcon.visibility = if (visible) VISIBLE else GONE
        updateContentDescription()
    }

    fun setSpeaking(isSpeaking: Boolean) {
        speaking = isSpeaking
        updateIcons()
    }
}
