package app.palette

import app.ui.getFieldData
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.palette.TDPalette

/**
 * @return The palette mapped to this [Field].
 */
fun Field.getFieldPalette(): TDPalette {
    // A field with no data looks up the empty id.
    return PaletteFactory.getPalette(getPaletteId() ?: "")
}

/**
 * @return The palette id of a [TDPalette] mapped to this [Field], null if one is not
 * found.
 */
fun Field.getPaletteId(): String? {
    val data = getFieldData() ?: return null
    // optString yields "" for a missing key, so null comes only from absent field data.
    return data.optString("paletteId")
}

/**
 * @return true if this is not null and has no properties, false otherwise.
 */
fun TDPalette?.isEmptyPalette(): Boolean = this?.properties?.isEmpty() == true

/**
 * @return opposite of [isEmptyPalette]
 */
fun TDPalette?.isNotEmptyPalette() = !isEmptyPalette()
