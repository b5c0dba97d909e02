/*
 * Builds a circular avatar for a field: a square frame sized from the field's layout width and
 * clipped to an oval. An initials view fills the frame, and when the field has an image, an image
 * view is stacked above it for the image loader to fill. The finished view is placed on the screen
 * through attachFieldView.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import app.form2.DimensionUnit
import app.image.ImageLoader
import com.gardafen.members.sdk.data.Field
import units.dp

/** A round thumbnail of a person: initials of the title, covered by the field image once it loads. */
class PersonThumbnailView(context: Context, val field: Field) : FrameLayout(context) {
    init {
        // Only a width given in DP is used, so a DP width of 56 gives a 56 dp square; any other
        // unit, or no layout at all, falls back to 40 dp.
        val size = field.layout?.width?.takeIf { it.type == DimensionUnit.DP }?.amount?.toInt()?.dp ?: 40.dp
        layoutParams = ViewGroup.MarginLayoutParams(size, size)
        // The oval follows the view's current size, and clipToOutline then keeps both children
        // inside the circle.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setOval(0, 0, view.width, view.height)
        }
        clipToOutline = true
        // Added first, so the image view added after it draws on top and covers the initials once
        // a bitmap arrives.
        addView(TdAvatarInitials(context, null).apply { setInitials(field.title) }, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (!field.image.isNullOrBlank()) {
            val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            addView(image, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            ImageLoader.loadImage(context, field.image, image, null, field.image.startsWith("http"))
        }
        // An empty accessibility label counts as absent, so screen readers fall back to the title.
        contentDescription = field.accessibilityLabel?.takeIf { it.isNotEmpty() } ?: field.title
    }

    companion object {
        fun create(context: Context, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(context, root, index, PersonThumbnailView(context, field), field)
    }
}
