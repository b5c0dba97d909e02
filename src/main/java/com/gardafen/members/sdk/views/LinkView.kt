/*
 * Builds an underlined text link for a field, titled from the field and coloured by the field or
 * the theme primary, with a 48dp minimum height. A tap goes to the field's click listener when one
 * is set and otherwise runs the field's action on the screen. With neither set, the tap does
 * nothing. create binds the link through attachFieldView.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.graphics.Paint
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.fields.applyTypography
import app.form2.FieldStyle
import app.screens2.BaseScreen
import app.ui.ColorUtils2
import com.gardafen.members.sdk.data.Field
import units.dp

/** An underlined text link; a tap runs the field's action on the screen, or its click listener. */
class LinkView(context: Context, val field: Field, private val controller: BaseScreen) : AppCompatTextView(context) {
    init {
        text = field.title
        applyTypography(FieldStyle.TEXT)
        // OR-ing keeps the existing paint flags and adds the underline.
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        setTextColor(if (field.color.isNullOrBlank()) ColorUtils2.getPrimaryColor(context) else ColorUtils2.parseColor(context, field.color))
        minHeight = 48.dp
        setOnClickListener {
            val listener = field.clickActionListener
            if (listener != null) listener.onClick(field) else field.action?.let { controller.performAction(it, field) }
        }
    }

    companion object {
        @JvmField var typeName = "link"
        fun create(context: Context, root: ViewGroup, field: Field, index: Int, controller: BaseScreen): Boolean =
            attachFieldView(context, root, index, LinkView(context, field, controller), field)
    }
}
