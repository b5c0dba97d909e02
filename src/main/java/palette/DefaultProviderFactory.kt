/*
 * Builds PaletteColors providers, each one a ColorSetPalette wrapping a new ColorSet. create takes
 * the four optional colors and the palette directly. createDefault passes only the palette.
 * fromField derives the colors from a Field's color strings and layout.
 */
package palette

import android.content.Context

import app.fields.StringFormats

import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.palette.TDPalette


/**
 * Default implementation of the ProviderFactory interface.
 */
object DefaultProviderFactory : ProviderFactory {
    override fun create(
        appContext: Context,
        fieldColor: Int?,
        fieldTextColor: Int?,
        layoutBackgroundColor: Int?,
        layoutBorderColor: Int?,
        palette: TDPalette
    ): PaletteColors {
        return ColorSetPalette(
            colorSet = ColorSet(
                fieldColor = fieldColor,
                fieldTextColor = fieldTextColor,
                layoutBackgroundColor = layoutBackgroundColor,
                layoutBorderColor = layoutBorderColor,
                palette = palette
            ),
            appContext = appContext
        )
    }

    // Creates a provider from the palette alone, leaving the other colors at their defaults.
    @JvmStatic
    fun createDefault(
        appContext: Context,
        palette: TDPalette
    ): PaletteColors {

        return create(
            appContext = appContext,
            palette = palette
        )
    }

    /**
     * Unlike ColorSet.fromField, this passes the border color without nullIfUnset and requires an
     * explicit palette. ColorSetPalette still applies nullIfUnset to the border color when it
     * reads it.
     */
    fun fromField(appContext: Context, field: Field, palette: TDPalette): PaletteColors {
        val layout = field.layout
        return create(
            appContext = appContext,
            palette = palette,
            fieldColor = StringFormats.getResourceIdOrNull(field.color, appContext),
            fieldTextColor = StringFormats.getResourceIdOrNull(field.textColor, appContext),
            layoutBackgroundColor = layout?.backgroundColor?.let {
                // Only a non-null background string is converted; a missing layout or background
                // leaves the value null.
                StringFormats.getResourceIdOrNull(it, appContext)
            },
            layoutBorderColor = layout?.borderColor
        )
    }
}
