/*
 * Lays container fields side by side in a scrollable row. create attaches the carousel first, then
 * has the renderer render every container field of every field layout into it, in order. A scroll
 * view may hold one child, so every addView form sends children to the inner LinearLayout, which
 * lines them up horizontally by default.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import app.form2.FieldRenderer
import com.gardafen.members.sdk.data.Field

/** A horizontal strip that the renderer fills with the field's container fields; it scrolls sideways. */
class CarouselView2(context: Context, val field: Field) : HorizontalScrollView(context) {
    private val row = LinearLayout(context)

    init {
        isHorizontalScrollBarEnabled = false
        super.addView(row, -1, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** Children go into the inner row, since a scroll view holds one child. */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // The row itself has to go to the scroll view, since adding it to itself would fail.
        if (child === row) super.addView(child, index, params) else row.addView(child, index, params)
    }

    override fun addView(child: View) = row.addView(child)
    override fun addView(child: View, index: Int) = row.addView(child, index)
    override fun addView(child: View, params: ViewGroup.LayoutParams) = row.addView(child, params)

    companion object {
        @JvmField var tag = "carouselContainer"
        fun create(context: Context, root: ViewGroup, field: Field, index: Int, renderer: FieldRenderer): Boolean {
            val carousel = CarouselView2(context, field)
            val added = attachFieldView(context, root, index, carousel, field)
            field.fieldLayouts.flatMap { it.containerFields }.forEach { renderer.renderField(carousel, null, it) }
            // The result is the attach outcome alone, whatever the renders did.
            return added
        }
    }
}
