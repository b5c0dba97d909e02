/*
 * Shows a centred, padded line of text in the primary colour, using the field's title, or a
 * localized default when the title is empty.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.fields.applyTypography
import app.fields.localize
import app.form2.FieldStyle
import app.ui.ColorUtils2
import com.gardafen.members.sdk.data.Field
import units.dp

/** The marker above the first unread chat message. */
class UnreadMessageView(context: Context, val field: Field) : AppCompatTextView(context) {
    init {
        text = field.title?.takeIf { it.isNotEmpty() } ?: localize("Unread messages")
        gravity = Gravity.CENTER
        // Takes the error text style, whose colour the next line replaces with the primary colour.
        applyTypography(FieldStyle.ERROR)
        setTextColor(ColorUtils2.getPrimaryColor(context))
        setPadding(0, 8.dp, 0, 8.dp)
    }

    companion object {
        fun create(context: Context, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(context, root, index, UnreadMessageView(context, field), field)
    }
}
