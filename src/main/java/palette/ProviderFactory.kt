/*
 * Every colour except the palette defaults to null, so callers pass only the colours they have and
 * get PaletteColors back.
 */
package palette

import android.content.Context
import com.gardafen.members.sdk.data.palette.TDPalette

/** Builds the colours of a field from its own colours and its palette. */
interface ProviderFactory {
    fun create(
        appContext: Context,
        fieldColor: Int? = null,
        fieldTextColor: Int? = null,
        layoutBackgroundColor: Int? = null,
        layoutBorderColor: Int? = null,
        palette: TDPalette
    ): PaletteColors
}
