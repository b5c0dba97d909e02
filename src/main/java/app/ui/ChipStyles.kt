/*
 * Styling helpers for selectable chips: state drawables and color lists keyed on selection, a
 * palette with chip-specific fallback colors, and loading of chip options from a field's "options"
 * value.
 */
package app.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import com.gardafen.members.sdk.data.ChipData
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.palette.PaletteValues
import app.json.fromJsonOrNull
import org.json.JSONArray
import org.json.JSONObject
import palette.ColorSet
import palette.ColorSetPalette
import palette.PaletteColors

object ChipStyles {
    val borderGray = Color.parseColor("#E5E8E8")

    /**
     * StateListDrawable uses the first entry whose states match, so the selected entry must come
     * before the empty catch-all. In the other order, the catch-all would always win.
     */
    fun stateDrawable(cornerRadius: Float, strokeWidth: Int, selectedStrokeColor: Int, selectedFillColor: Int, strokeColor: Int, fillColor: Int): Drawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_selected), gradientDrawable(cornerRadius, strokeWidth, selectedStrokeColor, selectedFillColor))
        addState(intArrayOf(), gradientDrawable(cornerRadius, strokeWidth, strokeColor, fillColor))
    }

    private fun gradientDrawable(cornerRadius: Float, strokeWidth: Int, strokeColor: Int, fillColor: Int): Drawable = GradientDrawable().apply {
        this.cornerRadius = cornerRadius
        setStroke(strokeWidth, strokeColor)
        setColor(fillColor)
    }

    /**
     * Selected and focused both map to activeColor. The empty state set comes last so that it
     * catches every other state.
     */
    fun colorStateList(activeColor: Int, inactiveColor: Int): ColorStateList =
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_focused),
                intArrayOf()
            ),
            intArrayOf(
                activeColor,
                activeColor,
                inactiveColor
            )
        )

    fun createPalette(context: Context, field: Field): PaletteColors {
        val colorSet = ColorSet.Factory.fromField(context, field)
        return object : ColorSetPalette(colorSet, context) {
            // A color found by PaletteColors.Defaults always wins. The fixed values below apply
            // only when it returns null, and border and background first try the field's layout
            // colors.
            override fun color(colorName: PaletteValues): Int = PaletteColors.Defaults.findColor(context, colorName, palette) ?: when (colorName) {
                PaletteValues.SELECTED_BORDER, PaletteValues.ACTIVE -> 0xFF0060FC.toInt()
                PaletteValues.BORDER -> colorSet.layoutBorderColor ?: borderGray
                PaletteValues.SELECTED_BACKGROUND -> 0xFFE2F3FF.toInt()
                PaletteValues.BACKGROUND -> colorSet.layoutBackgroundColor ?: 0xFFFFFFFF.toInt()
                PaletteValues.DEFAULT -> 0xFF565757.toInt()
                else -> super.color(colorName)
            }
        }
    }

    /**
     * Returns an empty list when the options are missing, cannot be read as an array, or
     * ChipData.Factory.fromJson returns null.
     */
    fun loadChips(field: Field) = SdkUtils.getFieldDataValue(field, "options").let {
        // Options may be a JSONArray already or a JSONObject that fromJsonOrNull converts. Any
        // other value becomes null.
        val optionsJson = if (it is JSONObject) it.fromJsonOrNull<JSONArray>() ?: it as? JSONArray else it as? JSONArray
        optionsJson?.let(ChipData.Factory::fromJson)
    } ?: emptyList()
}
