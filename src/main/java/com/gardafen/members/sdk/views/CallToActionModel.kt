/*
 * Derives everything a call-to-action button shows from its field and the palette. Colours are
 * read from the palette on every access. Fonts, icons and data values are fixed at construction.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import app.form2.EffraFont
import app.form2.FieldStyle
import app.form2.TextAlignment
import app.form2.TextTypography
import app.ui.BorderStyles
import app.ui.ColorUtils2
import app.ui.ContactType
import app.ui.SdkUtils
import app.ui.getFieldData
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.palette.PaletteValues
import org.json.JSONObject
import palette.PaletteColors
import units.dpx

/** What a call-to-action [FieldView] shows, read from its field and palette. */
class CallToActionModel(private val context: Context, private val tdField: Field, private val colors: PaletteColors) {
    var text: String = tdField.title ?: ""
    /**
     * Splits at the first newline: "Call us\nOpen 24h" gives "Call us" with subtitle "Open 24h".
     * Text without a newline has no subtitle. Both follow later changes to text.
     */
    val firstLine: String? get() = text.substringBefore('\n')
    val subtitle: String? get() = if (text.contains('\n')) text.substringAfter('\n') else null

    private val bold = tdField.params.contains("TDFieldOptionBold")
    /**
     * A typography from the layout wins; otherwise the bold flag picks medium 16, else the regular
     * button style.
     */
    val font: TextTypography = TextTypography.fromLayout(tdField.layout)
        ?: if (bold) TextTypography(EffraFont.EFFRA_MEDIUM, 16f, null) else FieldStyle.buttonRegular
    val secondaryFont: TextTypography = FieldStyle.LABEL

    val textColor: Int get() = colors.color(PaletteValues.TEXT)
    val textColorValue: Int get() = colors.color(PaletteValues.TEXT)
    /**
     * Starts as the palette's background colour and is passed to resolveButtonType each time
     * background is read.
     */
    var selectedIndex: Int = colors.color(PaletteValues.BACKGROUND)
    val background: ContactType get() = BorderStyles.resolveButtonType(selectedIndex, tdField.layout)

    /**
     * An empty image name, or a lookup returning 0, leaves no image.
     */
    private val imageRes: Int? = tdField.image?.takeIf { it.isNotEmpty() }
        ?.let { SdkUtils.getDrawableResId(context, it) }?.takeIf { it != 0 }
    private val iconLeft = tdField.params.contains("TDFieldOptionIconLeft")
    /**
     * With the icon-left flag the image becomes buttonIcon, otherwise iconRes, so at most one of
     * them is set.
     */
    val iconRes: Int? get() = if (iconLeft) null else imageRes
    val buttonIcon: Int? get() = if (iconLeft) imageRes else null

    private val data: JSONObject? = tdField.getFieldData()
    val tintColor: Int? = data?.optString("iconColor")?.takeIf { it.isNotEmpty() }?.let { ColorUtils2.parseColor(context, it) }
    val rotation: Float = data?.optDouble("icon_rotation", 0.0)?.toFloat() ?: 0f
    /**
     * The whole data object, only when it has an enable_timestamp key.
     */
    val uiTimerValues: JSONObject? = data?.takeIf { it.has("enable_timestamp") }

    val isInactive: Boolean = tdField.params.contains("TDFieldOptionIsInactive")
    val elevation: Float? = tdField.layout?.elevation?.dpx
    val textAlign: TextAlignment? = tdField.layout?.textAlign
    val callToActionName: String? = tdField.name?.takeIf { it.isNotEmpty() }
}
