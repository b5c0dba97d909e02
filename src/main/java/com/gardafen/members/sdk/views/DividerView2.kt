/*
 * Builds a full-width line at the resource divider height and inserts it into the root at the
 * given index.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.ui.ColorUtils2
import com.gardafen.members.sdk.data.Field
import resources.ColorIds
import resources.DimenIds

/** A thin horizontal line in the field's colour, or the divider colour when it has none. */
class DividerView2(context: Context, val field: Field) : View(context) {
    init {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(DimenIds.dividerHeight))
        // A null, empty or whitespace-only colour falls back to the resource colour; any other
        // value goes to ColorUtils2.parseColor.
        setBackgroundColor(if (field.color.isNullOrBlank()) ContextCompat.getColor(context, ColorIds.dividerColor)
            else ColorUtils2.parseColor(context, field.color))
        // Screen readers skip it, since it carries no content.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    companion object {
        @JvmField var dividerType = "divider"
        fun addTo(context: Context, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(context, root, index, DividerView2(context, field), field)
    }
}
