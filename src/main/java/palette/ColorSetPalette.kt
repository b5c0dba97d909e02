/*
 * Resolves colors for a TDPalette first and a ColorSet second. Both methods first ask
 * PaletteColors.Defaults whether the palette has an entry. colorString stops there, while color
 * falls through to a choice among the set's field, text, background and border colors, and finally
 * to Defaults.brandColor.
 */
package palette

import android.content.Context

import androidx.annotation.CallSuper
import androidx.annotation.ColorInt

import app.fields.nullIfUnset
import app.ui.ColorUtils2 as ColorUtils

import com.gardafen.members.sdk.data.palette.PaletteValues
import com.gardafen.members.sdk.data.palette.PaletteValues.*
import com.gardafen.members.sdk.data.palette.TDPalette

/**
 * PaletteColors backed by a ColorSet; the palette's own colors take precedence.
 * @see PaletteColors for details.
 */
open class ColorSetPalette(
    protected val colorSet: ColorSet,
    protected val appContext: Context
) : PaletteColors {

    /**
     * Computed on first access from the set's val palette, so it stays equal to colorSet.palette.
     */
    protected val palette: TDPalette by lazy { colorSet.palette }


    @CallSuper
    override fun colorString(colorName: PaletteValues): String {
        // Yields an empty string whenever findColorString returns null, which happens when
        // isNotEmptyPalette is false.
        return PaletteColors.Defaults.findColorString(colorName, palette) ?: ""
    }


    // A color from the palette is used as is; otherwise the color set supplies one,
    // and the brand color is the last resort.
    @ColorInt
    @CallSuper
    override fun color(colorName: PaletteValues): Int {

        // A non-null palette color returns here, so the color set is consulted only when the
        // palette lookup gives null.
        PaletteColors.Defaults.findColor(appContext, colorName, palette)?.let { return it }
        // This when expression has no else branch, so it must cover every PaletteValues value. A
        // new value fails to compile until a branch is added.
        val color = when (colorName) {
                    // The three theme slots try the app-level colors from ColorUtils before the
                    // field color. For example, PRIMARY with no app primary but a fieldColor set
                    // gives fieldColor.
                    PRIMARY -> ColorUtils.getPrimaryColor(appContext).nullIfUnset ?: colorSet.fieldColor
                    SECONDARY -> ColorUtils.secondaryColor(appContext).nullIfUnset ?: colorSet.fieldColor
                    TERTIARY -> ColorUtils.tertiaryColor(appContext).nullIfUnset ?: colorSet.fieldColor

                    // Each branch ends in fieldColor, which may itself be null.
                    BACKGROUND, SELECTED_BACKGROUND ->
                        colorSet.layoutBackgroundColor?.nullIfUnset ?: colorSet.fieldColor
                    BORDER, SELECTED_BORDER -> colorSet.layoutBorderColor?.nullIfUnset ?: colorSet.fieldColor

                    TIMESTAMP, TEXT, ACTION_TEXT, ACTION_DISABLE_TEXT ->
                        colorSet.fieldTextColor?.nullIfUnset ?: colorSet.fieldColor

                    SEPARATOR, ACTIVE, DISABLED, DEFAULT, OUTLINE -> colorSet.fieldColor

                    TEXT_INPUT -> colorSet.fieldTextColor?.nullIfUnset ?: colorSet.fieldColor
                    TEXT_INPUT_OUTLINE -> colorSet.fieldColor

                    AVATAR_BACKGROUND -> colorSet.layoutBackgroundColor?.nullIfUnset ?: colorSet.fieldColor
                    AVATAR_TEXT -> colorSet.fieldTextColor?.nullIfUnset ?: colorSet.fieldColor

                    FAST_SCROLL -> colorSet.fieldColor
                    ARROW -> colorSet.fieldColor
                    NEW_MESSAGE -> colorSet.fieldColor
                }

        // A null or unset result becomes brandColor; fallbackColor is not used on this path.
        return color?.nullIfUnset ?: PaletteColors.Defaults.brandColor
    }
}
