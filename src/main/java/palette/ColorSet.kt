package palette

import android.content.Context

import app.fields.StringFormats
import app.fields.nullIfUnset

import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.palette.TDPalette

import app.palette.PaletteFactory
import app.palette.getPaletteId

/**
 * A set of Android-style colors provided to ColorSetPalette for that class to process.
 * @property fieldColor Color for a field.
 * @property fieldTextColor Text color for text-oriented fields.
 * @property layoutBackgroundColor Background color for a field's layout.
 * @property layoutBorderColor Border color for a field's layout.
 * @property palette Palette that provides the colors
 */
data class ColorSet(
    val fieldColor: Int? = null,
    val fieldTextColor: Int? = null,
    val layoutBackgroundColor: Int? = null,
    val layoutBorderColor: Int? = null,
    val palette: TDPalette
) {

    /**
     * The default palette argument is looked up by the field's palette name, or by an empty name
     * when there is no field.
     */
    companion object Factory {

        /**
         * Creates a ColorSet matching the specified field.
         * @param context Android context for formatting resource strings into color values.
         * @param field tdChat field that is requesting an Android-specific palette.
         * @param palette TDPalette themes and other values colorizing a set of fields.
         * @return ColorSet ready for use by ColorSetPalette.
         */
        fun fromField(
            context: Context,
            field: Field? = null,
            palette: TDPalette = PaletteFactory.getPalette(field?.getPaletteId() ?: "")
        ): ColorSet {
            // With no field every color stays null, so ColorSetPalette answers from the palette or
            // the brand color alone.
            return when {
                (field != null) -> {
                    // Color strings are resolved against the context here, once, so ColorSet holds
                    // plain Int values or null when a string does not resolve.
                    val fieldColor = StringFormats.getResourceIdOrNull(field.color, context)
                    val fieldTextColor = StringFormats.getResourceIdOrNull(field.textColor, context)
                    // Layout is optional; a missing layout or background color leaves this null
                    // rather than failing.
                    val layoutBackgroundColor = field.layout?.backgroundColor?.let { backgroundColor ->
                        StringFormats.getResourceIdOrNull(backgroundColor, context)
                    }
                    // The border color is taken as is, not resolved through resources; an unset
                    // value becomes null so the palette falls back to fieldColor.
                    val layoutBorderColor = field.layout?.borderColor?.nullIfUnset
                    ColorSet(
                        fieldColor = fieldColor,
                        fieldTextColor = fieldTextColor,
                        layoutBackgroundColor = layoutBackgroundColor,
                        layoutBorderColor = layoutBorderColor,
                        palette = palette
                    )
                }

                else -> ColorSet(palette = palette)
            }
        }
    }
}
