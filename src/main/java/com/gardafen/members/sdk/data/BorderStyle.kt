/*
 * Turns a Layout's optional border thickness and color into a pixel-sized border, or null when
 * either is missing or would draw nothing.
 */
package com.gardafen.members.sdk.data

import android.graphics.Color
import units.DimensionUtils as DensityUtils
import units.DimensionUtils as DimensionUtils2

class BorderStyle(val thickness: Int, val color: Int) {

    companion object {
        // Returns null unless the layout has a positive thickness and a non-transparent color
        @JvmStatic
        fun fromLayoutOrNull(layout: Layout): BorderStyle? {
            // Converted with toPixels, then toPixelSize; stays null when the layout sets no
            // thickness.
            val thickness = layout.borderThickness?.run {
                DensityUtils.toPixelSize(DimensionUtils2.toPixels(this))
            }
            val thicknessValid = thickness != null && thickness > 0

            val color = layout.borderColor
            // Alpha 0 is fully transparent, so a color such as 0x00FF0000 is rejected.
            val colorValid = color != null && Color.alpha(color) != 0

            if (!thicknessValid || !colorValid) return null

            // The checks above ensure both values are non-null here, so neither !! throws.
            return BorderStyle(thickness!!, color!!)
        }
    }
}
