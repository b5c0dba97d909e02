/*
 * Two operations: read all stored palettes, and store a given list of them.
 */
package app.palette.source

import com.gardafen.members.sdk.data.palette.TDPalette

/** Where PaletteFactory keeps its palettes between loads. */
interface PaletteDataSource {
    fun loadPalettes(): Collection<TDPalette>
    fun savePalettes(palettes: List<TDPalette>)
}
