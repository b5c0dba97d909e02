/*
 * A rounded thumbnail tile that inflates a layout with a frame for one preview view, a label, a
 * no-video icon and a separate speaking-indicator view. Both constructors run the same setup: they
 * inflate the layout, find the views and clip the frame to rounded corners. Setters store flags
 * and then refresh the label drawables, the indicator or the content description, and each refresh
 * is rebuilt from all fields. Speaking is shown through the indicator view, which is visible only
 * while speaking and muted are both true. The no-audio label icon shows whenever muted is false.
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

import units.DimensionUtils as DimensionUtils2

import uk.DialogLayouts
import uk.DialogResIds
import uk.Drawables

import videocall.OutlineProviders

internal class ThumbnailContainer : ConstraintLayout {

    private var label: String? = null

    // true while the no-audio icon is hidden
    private var muted: Boolean = false
    private var videoOn: Boolean = false
    private var screenSharing: Boolean = false
    private var speaking = false

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(DialogLayouts.vct_thumbnail_container, this, true)
        container = findViewById(DialogResIds.containerThumbnail)
        labelView = findViewById(DialogResIds.label)
        noVideoIcon = findViewById(DialogResIds.thumbnailNoVideoIcon)
        speakingIndicator = findViewById(DialogResIds.speakingIndicator)
        // The outline provider together with clipToOutline clips the preview child to corners of
        // 5dp radius, converted to pixels. Both constructors must keep this setup identical.
        container.outlineProvider = OutlineProviders.roundedCorners(DimensionUtils2.dpToPx(5f))
        container.clipToOutline = true
    }

    constructor(context: Context, attributes: AttributeSet?) : super(context, attributes) {
        LayoutInflater.from(context).inflate(DialogLayouts.vct_thumbnail_container, this, true)
        container = findViewById(DialogResIds.containerThumbnail)
        labelView = findViewById(DialogResIds.label)
        noVideoIcon = findViewById(DialogResIds.thumbnailNoVideoIcon)
        speakingIndicator = findViewById(DialogResIds.speakingIndicator)
        container.outlineProvider = OutlineProviders.roundedCorners(DimensionUtils2.dpToPx(5f))
        container.clipToOutline = true
    }

    private fun updateContentDescription() {
        labelView.contentDescription =
            "${label ?: ""} ${if (screenSharing) "Screen Sharing" else "Video"}. Microphone ${if (muted) "unmute" else "mute"}"
    }

    private fun updateIcons() {
        val drawableStart = when {
            screenSharing -> Drawables.screenSharingIcon
            else -> 0
        }
        // Unlike the main preview, the end slot never shows a speaking icon; it holds either the
        // no-audio icon or nothing.
        val drawableEnd = when {
            muted.not() -> Drawables.noAudioIcon
            else -> 0
        }
        labelView.setCompoundDrawablesWithIntrinsicBounds(drawableStart, 0, drawableEnd, 0)
    }

    private fun updateSpeakingIndicator() {
        // For example, speaking true with muted false (no-audio icon shown) gives GONE, and
        // speaking true with muted true gives VISIBLE.
        speakingIndicator.visibility = if (speaking && muted) VISIBLE else GONE
    }

    fun clear() {
        container.removeAllViews()
    }

    private lateinit var container: FrameLayout
    private lateinit var labelView: TextView
    private lateinit var noVideoIcon: ImageView
    private lateinit var speakingIndicator: View

    fun setFont(typeface: Typeface) {
        labelView.typeface = typeface
    }

    fun setLabel(content: String?) {
        label = content
        labelView.apply {
            text = content
            // The label is forced visible each time it is set, even when content is null.
            visibility = View.VISIBLE
        }
        updateContentDescription()
    }

    fun setNoAudioIconVisible(visible: Boolean) {
        muted = visible.not()
        updateIcons()
        // The indicator depends on muted as well as on speaking, so it is refreshed here too and
        // not only in setSpeaking.
        updateSpeakingIndicator()
        updateContentDescription()
    }

    fun setNoVideoIconVisible(visible: Boolean) {
        videoOn = visible.not()
        noVideoIcon.visibility = if (visible) VISIBLE else GONE
        updateContentDescription()
    }

    fun setSpeaking(isSpeaking: Boolean) {
        speaking = isSpeaking
        // Only the indicator is refreshed, because the label drawables do not depend on speaking.
        updateSpeakingIndicator()
    }

    fun setPreviewView(view: View, isScreenSharing: Boolean) {
        screenSharing = isScreenSharing
        // A view that is already the frame's child is kept as it is. Any other view is removed
        // from its current parent before being added, since a View can have only one parent.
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

    companion object
}
