/*
 * A ListView that takes its row divider colour and thickness from app resources.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.ListView
import androidx.core.content.ContextCompat
import resources.ColorIds
import resources.DimenIds

/** A list whose rows are parted by a thin line in the divider colour. */
class DividerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs) {
    init {
        divider = ColorDrawable(ContextCompat.getColor(context, ColorIds.dividerColor))
        // Must follow the divider assignment, since setting a divider resets the height to the
        // drawable's intrinsic height, which a ColorDrawable lacks.
        dividerHeight = resources.getDimensionPixelSize(DimenIds.dividerHeight)
    }
}
