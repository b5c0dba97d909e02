/*
 * Makes a rounded GradientDrawable with the radius converted from dp to pixels; a null color
 * leaves the fill unset.
 */
package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

internal object RoundedDrawableFactory {
    fun create(context: Context, radiusDp: Float, color: Int?): Drawable {
        return GradientDrawable().apply {
            cornerRadius = ResourceUtils.dpToPixels(context, radiusDp).toFloat()
            color?.let { setColor(it) }
        }
    }
}
