/*
 * Creates an empty frame whose width and height come from the field's layout, then hands it to
 * attachFieldView for placement.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import app.form2.Dimension
import app.form2.DimensionUnit
import com.gardafen.members.sdk.data.Field
import units.dp

/** An empty frame sized by the field's layout, e.g. the host of a camera preview. */
class SizedFieldView(context: Context, val field: Field) : FrameLayout(context) {
    init {
        layoutParams = ViewGroup.MarginLayoutParams(size(field.layout?.width, ViewGroup.LayoutParams.MATCH_PARENT), size(field.layout?.height, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * DP amounts are cut to whole dp before scaling, so 120.7 gives 120 dp. An unknown unit or a
     * missing dimension gives the default, which is match-parent for width and wrap-content for
     * height.
     */
    private fun size(dimension: Dimension?, default: Int): Int = when (dimension?.type) {
        DimensionUnit.DP -> dimension.amount.toInt().dp
        DimensionUnit.PARENT -> ViewGroup.LayoutParams.MATCH_PARENT
        DimensionUnit.CONTENT -> ViewGroup.LayoutParams.WRAP_CONTENT
        else -> default
    }

    companion object {
        fun create(context: Context, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(context, root, index, SizedFieldView(context, field), field)
    }
}
