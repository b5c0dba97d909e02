/*
 * Builds a TextTypography, made of a font, a text size and an optional line height, either from a
 * JSON object or from an SDK Layout. Both paths return null when the font or the size is missing
 * or unusable. A missing line height only leaves that field null.
 */
package app.form2

import app.ui.Logger2
import com.gardafen.members.sdk.data.Layout
import kotlin.math.roundToInt
import org.json.JSONObject

data class TextTypography(
    val font: EffraFont,
    val textSize: Float,
    val lineHeight: Int?
) {

    companion object {
        /**
         * Parses text typography from JSON object.
         * Expected format:
         * {
         *   "font": "effra-regular",
         *   "text_size": 16,
         *   "line_height": 18 (optional)
         * }
         */
        fun parse(obj: JSONObject): TextTypography? {
            // A missing or null "font" returns null at once. A getString failure is logged and
            // gives a null font instead.
            val fontStr = if (obj.has("font") && !obj.isNull("font")) {
                try {
                    obj.getString("font")
                } catch (e: Exception) {
                    Logger2.logError(obj, e.message)
                    null
                }
            } else {
                return null
            }

            // An unknown font key also gives null, which ends the parse.
            val font = fontStr?.let { EffraFont.fromValue(it) }

            if (font == null) {
                return null
            }

            // The size is read as a double, so fractional sizes such as 14.5 are kept. A missing
            // key or a read error gives null.
            val textSize: Double = if (obj.has("text_size") && !obj.isNull("text_size")) {
                try {
                    obj.getDouble("text_size")
                } catch (e: Exception) {
                    Logger2.logError(obj, e.message)
                    null
                }
            } else {
                return null
            } ?: return null

            // Line height is optional, so a bad value is logged and dropped rather than rejecting
            // the whole typography.
            val lineHeight = if (obj.has("line_height") && !obj.isNull("line_height")) {
                try {
                    obj.getInt("line_height")
                } catch (e: Exception) {
                    Logger2.logError(obj, e.message)
                    null
                }
            } else null

            return TextTypography(
                font = font,
                textSize = textSize.toFloat(),
                lineHeight = lineHeight,
            )
        }

        /**
         * Converts Layout to TextTypography
         */
        fun fromLayout(layout: Layout?): TextTypography? {
            if (layout == null) {
                return null
            }

            val font = layout.font ?: return null
            val textSize = layout.fontSize ?: return null

            // The layout's line height is rounded to the nearest Int, so 17.6 becomes 18.
            return TextTypography(
                font = font,
                textSize = textSize,
                lineHeight = layout.lineHeight?.roundToInt()
            )
        }
    }
}
