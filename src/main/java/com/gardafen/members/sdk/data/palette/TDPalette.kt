/*
 * Turns palette slot names into colour strings. A PaletteValues key is looked up in properties. A
 * value written as palette.color is resolved through PaletteFactory into another palette. A
 * missing or blank result is logged with the available keys and replaced by DEFAULT_ERROR_COLOR.
 * color() then hands the resolved string to ColorUtils2 to get an Android colour int.
 */
package com.gardafen.members.sdk.data.palette

import android.content.Context
import app.palette.PaletteFactory
import app.ui.Logger2
import app.ui.ColorUtils2

data class TDPalette(
    val paletteId: String = DEFAULT_PALETTE_ID,
    val properties: Map<String, String>
) {

    fun color(context: Context, value: PaletteValues): Int {
        return ColorUtils2.parseColor(context, colorString(value.string))
    }

    fun colorString(value: PaletteValues): String {
        return colorString(value.string)
    }

    private fun parse(s: String): String {
        //1. check if there is a palette reference: example selectedBackground = "orange.default"
        if (s.contains(PALETTE_REFERENCE_SEPARATOR)) {
            // Only the first two pieces are used, so "orange.default.x" still looks up "default"
            // in palette "orange".
            val splitStrings = s.split(PALETTE_REFERENCE_SEPARATOR)
            val paletteName = splitStrings[0]
            val colorName = splitStrings[1]
            //2. get the palette=orange
            val colorPalette = PaletteFactory.getPalette(paletteName)
            //3. get the color with the name = default from orange palette
            return colorPalette.colorString(colorName)
        }
        //4. if not, just return the value as is
        return s
    }

    private fun colorString(s: String): String {
        val hexValue = properties[s]
        val colorValue = if (hexValue != null) {
            // A blank stored value, or a blank resolved reference, is treated the same as a
            // missing key.
            parse(hexValue).takeIf { it.isNotBlank() }
        } else null
        if (colorValue == null) {
            Logger2.logInfo(
                this, "No property found with key=[$s] " +
                        "in palette [${paletteId}]. Available keys=${properties.keys}"
            )
        }
        return colorValue ?: DEFAULT_ERROR_COLOR
    }

    companion object {
        private const val DEFAULT_PALETTE_ID = "defaultPalette"
        private const val PALETTE_REFERENCE_SEPARATOR = "."
        const val DEFAULT_ERROR_COLOR = "0x77F300"
        /**
         * Has no properties, so every lookup on it logs and returns DEFAULT_ERROR_COLOR.
         */
        val DEFAULT = TDPalette(
            properties = emptyMap()
        )
    }
}
