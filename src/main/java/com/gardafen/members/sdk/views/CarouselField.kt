/*
 * Builds a carousel whose pages are centred, padded text views, one per option, and attaches it at
 * the given index.
 */
package com.gardafen.members.sdk.views

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import app.fields.applyTypography
import app.form2.FieldStyle
import com.gardafen.members.sdk.data.Field
import units.dp

/** A swipe carousel with one text page per option of the field. */
class CarouselField(activity: Activity, field: Field) : CarouselFieldView(activity, field) {
    init {
        // Passes the option count as it stands at construction.
        setUpCarousel(field.options.size)
    }

    override fun createPages(): ArrayList<*> = ArrayList(field.options.map { option ->
        TextView(activity).apply {
            text = option.text
            gravity = Gravity.CENTER
            applyTypography(FieldStyle.TEXT)
            setPadding(16.dp, 16.dp, 16.dp, 16.dp)
            // Falls back to the option's own text when its accessibility label is null or empty.
            contentDescription = option.accessibilityLabel?.takeIf { it.isNotEmpty() } ?: option.text
        }
    })

    /**
     * Refreshing does nothing here.
     */
    override fun refresh() {}

    companion object {
        @JvmField var viewType = "carousel"
        fun create(activity: Activity, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(activity, root, index, CarouselField(activity, field), field)
    }
}
