/*
 * Each top-level key becomes a palette id, and an entry that is not an object is skipped. Every
 * property value is read with optString, so a non-string value becomes its text.
 */
package app.palette.parser

import com.gardafen.members.sdk.data.palette.TDPalette
import org.json.JSONObject

/** Reads {"paletteId": {"key": "colour", ...}, ...} into palettes. */
class PaletteParser {
    fun parse(json: JSONObject): List<TDPalette> = json.keys().asSequence().mapNotNull { id ->
        json.optJSONObject(id)?.let { props ->
            TDPalette(id, props.keys().asSequence().associateWithTo(HashMap()) { props.optString(it) })
        }
    }.toList()
}
