package palette

import android.content.Context

import androidx.annotation.ColorInt

import com.gardafen.members.sdk.data.palette.PaletteValues
import com.gardafen.members.sdk.data.palette.TDPalette

import app.palette.isNotEmptyPalette
import app.ui.ColorUtils2 as ColorUtils


/**
 * An abstract interface for providing colors from a TDPalette.
 */
interface PaletteColors {

    /**
     * Returns a string representing a color from the palette.
     * @param colorName The name of the color in the palette
     * @return Color string for the specified color name
     */
    fun colorString(colorName: PaletteValues): String

    /**
     * Returns a color from the palette.
     * @param colorName The name of the color in the palette
     * @return Color for the specified color name
     */
    fun color(colorName: PaletteValues): Int


    /** Defaults and other common values */
    companion object Defaults {
        /** Fallback color. */
        val fallbackColor = ColorUtils.parseColor("0x77F300", -1)

        /** Default brand color as a fallback when nothing else has color information. */
        val brandColor = ColorUtils.parseColor("#5B2F91", -1)


        /** Returns the palette's color string, or null when the palette is not valid. */
        fun findColorString(colorName: PaletteValues, palette: TDPalette): String? {
            // An invalid palette yields null so callers can fall back; the palette's own
            // colorString is never consulted in that case.
            return when {
                palette.isNotEmptyPalette() -> palette.colorString(colorName)
                else -> null
            }
        }

        /** Returns the palette's color, or null when the palette is not valid. */
        @ColorInt
        fun findColor(context: Context, colorName: PaletteValues, palette: TDPalette): Int? {
            // Same rule as findColorString: a valid palette answers directly, an invalid one
            // returns null and leaves the fallback to the caller.
            return when {
                palette.isNotEmptyPalette() -> palette.color(context, colorName)

                else -> null
            }
        }
    }
}
