/*
 * Builds state-aware button backgrounds. resolveButtonType sorts a fill color and optional border
 * layout into PRIMARY, SECONDARY or OTHER. buildBorder then picks the fill and stroke for each
 * DrawState of an AnimatedStateDrawable from that type. The default state always keeps the
 * caller's fill and the layout's border.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import app.ui.AnimatedStateDrawable.DrawState
import app.ui.AnimatedStateDrawable.ViewState
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.BorderStyle
import com.gardafen.members.sdk.data.Layout

internal object BorderStyles {
    @JvmStatic fun buildDefault(@ColorInt fillColor: Int, cornerRadius: Float) = buildBorder(fillColor, cornerRadius)
    /**
     * cornerRadius defaults to SdkCore's dimension pixel size. A null or unparseable borderStyle
     * gives stroke color 0 and width 0F.
     */
    fun buildBorder(@ColorInt fillColor: Int, cornerRadius: Float = SdkCore.getDimensionPixelSize().toFloat(), borderStyle: Layout? = null): AnimatedStateDrawable {
        val border = borderStyle?.let(BorderStyle::fromLayoutOrNull)
        val type = resolveButtonType(fillColor, borderStyle)
        val primary = type == ContactType.PRIMARY
        val secondary = type == ContactType.SECONDARY
        // Primary and secondary buttons share one fixed color for focused and pressed strokes;
        // other buttons use a darkened copy of their fill.
        val otherButtonColor = if (primary || secondary) 0xFF3E267F.toInt() else ColorUtils2.darken(fillColor)
        val borderWidth = border?.thickness?.toFloat() ?: 0F
        return AnimatedStateDrawable().apply {
            setViewState(DrawState.DEFAULT, ViewState(fillColor, border?.color ?: 0, borderWidth, cornerRadius))
            setViewState(DrawState.FOCUSED, ViewState(if (primary || secondary) 0xFFF0E6F4.toInt() else otherButtonColor, otherButtonColor, borderWidth, cornerRadius))
            // Secondary buttons keep their own fill when pressed or disabled, so only the stroke
            // changes.
            setViewState(DrawState.PRESSED, ViewState(if (secondary) fillColor else otherButtonColor, otherButtonColor, borderWidth, cornerRadius))
            setViewState(DrawState.DISABLED, ViewState(if (secondary) fillColor else 0xFFE5E8E8.toInt(), 0xFFB1B3B3.toInt(), borderWidth, cornerRadius))
        }
    }

    fun resolveButtonType(@ColorInt fillColor: Int, borderStyle: Layout?): ContactType {
        // Outside the host app every button is OTHER. Inside it, the primary-color check runs
        // first, so a white fill equal to the primary color is PRIMARY even with a border. A white
        // fill with a parseable border is SECONDARY; without one it is OTHER.
        return if (!SdkUtils.isOwnApp(SdkCore.getContext())) {
            ContactType.OTHER
        } else when {
            fillColor == ColorUtils2.getPrimaryColor(SdkCore.getContext()) -> ContactType.PRIMARY
            fillColor == Color.WHITE && borderStyle?.let(BorderStyle::fromLayoutOrNull) != null -> ContactType.SECONDARY
            else -> ContactType.OTHER
        }
    }
}
