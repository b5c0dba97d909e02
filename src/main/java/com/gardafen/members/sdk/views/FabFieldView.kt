/*
 * Builds a round floating action button for a field and pins it to the bottom end of a container.
 * The constructor takes the fill color, icon, elevation and spoken label from the field and wires
 * the tap. create then picks layout params that suit the container type, registers the button as
 * the field's view and adds it. A tap goes to the field's own click listener when one is set, and
 * otherwise to the video-visit listener with the field's action.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.screens.VideoVisitListener
import app.ui.ColorUtils2
import app.ui.SdkUtils
import com.gardafen.members.sdk.data.Field
import units.dp

/** A round floating button at the bottom end of its parent; a tap runs the field's action. */
class FabFieldView(context: Context, val field: Field, private val listener: VideoVisitListener) : AppCompatImageButton(context) {
    init {
        // A null or blank color string falls back to the theme primary color and is not parsed.
        val color = if (field.color.isNullOrBlank()) ColorUtils2.getPrimaryColor(context) else ColorUtils2.parseColor(context, field.color)
        background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(color) }
        // A resource id of 0 means no drawable matched the image name, so the button is left
        // without an image.
        SdkUtils.getDrawableResId(context, field.image ?: "").takeIf { it != 0 }?.let { setImageResource(it) }
        elevation = 6f.dp
        // An empty accessibility label counts as missing, so the title is read out instead.
        contentDescription = field.accessibilityLabel?.takeIf { it.isNotEmpty() } ?: field.title
        setOnClickListener {
            val click = field.clickActionListener
            if (click != null) click.onClick(field) else listener.onAction(field.action, field)
        }
    }

    companion object {
        fun create(context: Context, root: ViewGroup, field: Field, listener: VideoVisitListener): Boolean {
            val fab = FabFieldView(context, field, listener)
            val size = 56.dp
            // Only ConstraintLayout and FrameLayout get bottom-end placement and 16dp margins. Any
            // other container gets plain 56dp margin params with no position, so the button lands
            // wherever that container puts it.
            fab.layoutParams = when (root) {
                is ConstraintLayout -> ConstraintLayout.LayoutParams(size, size).apply {
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    setMargins(16.dp, 16.dp, 16.dp, 16.dp)
                }
                is FrameLayout -> FrameLayout.LayoutParams(size, size, Gravity.BOTTOM or Gravity.END).apply { setMargins(16.dp, 16.dp, 16.dp, 16.dp) }
                else -> ViewGroup.MarginLayoutParams(size, size)
            }
            field.view = fab
            root.addView(fab)
            // Always reports true, even for containers that get no positioning.
            return true
        }
    }
}
