/*
 * Reads a form field's colors, layout, padding and option flags once, at construction, into
 * properties that subclasses and views read. A null field gives the fallback text color, null for
 * every layout-derived value and false for every flag.
 */
package app.form.field

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Layout
import com.gardafen.members.sdk.views.Padding as InnerPadding
import app.ui.ColorUtils2 as ColorUtils

abstract class FieldStyle(
    context: Context,
    field: Field?
) {
    @ColorInt
    var textColor: Int

    @ColorInt
    var backgroundColor: Int? = null
        private set

    var cornerRadius: Float? = null
        private set

    var layout: Layout? = null
        private set

    var innerPadding: InnerPadding? = null
        private set

    val singleLine: Boolean
    val sameLine: Boolean
    val rightAligned: Boolean

    init {
        // A missing or blank color string falls back to the fixed rgb(24, 25, 25), so textColor
        // always has a value.
        textColor = field?.textColor?.takeIf { it.isNotBlank() }?.let {
            ColorUtils.parseColor(context, it)
        } ?: Color.rgb(24, 25, 25)

        backgroundColor = field?.layout?.backgroundColor?.takeIf { it.isNotBlank() }?.let {
            ColorUtils.parseColor(context, it)
        }

        cornerRadius = field?.layout?.cornerRadius

        layout = field?.layout
        innerPadding = field?.layout?.innerPadding

        // Each flag is true only when the params contain that option; a null field or null params
        // yields false.
        singleLine = field?.params?.contains("TDFieldOptionSingleLine") == true
        sameLine = field?.params?.contains("TDFieldOptionSameLine") == true
        rightAligned = field?.params?.contains("TDFieldOptionRight") == true
    }
}
