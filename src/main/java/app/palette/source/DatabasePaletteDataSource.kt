/*
 * A PaletteDataSource backed by ScreenDatabase. Loading casts the database's palettes to TDPalette
 * without a check, and saving writes each palette in list order with one savePalette call.
 */
package app.palette.source

import com.gardafen.members.sdk.ScreenDatabase
import com.gardafen.members.sdk.data.palette.TDPalette

/** Palettes kept in the screen database's palette_property rows. */
class DatabasePaletteDataSource(private val database: ScreenDatabase) : PaletteDataSource {
    @Suppress("UNCHECKED_CAST")
    override fun loadPalettes(): Collection<TDPalette> = database.palettes as Collection<TDPalette>

    override fun savePalettes(palettes: List<TDPalette>) = palettes.forEach(database::savePalette)
}
