/*
 * Turns a TextTypography into an SDK TDFont, converting its text size from dp to pixels.
 */
package app.form2

import units.dpToPx
import com.gardafen.members.sdk.data.TDFont

fun TextTypography.toTdFont(): TDFont {
    return TDFont(font.getTypeface(), textSize.dpToPx())
}
