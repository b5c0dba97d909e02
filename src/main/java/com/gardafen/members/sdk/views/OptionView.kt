/*
 * Shows a field's options as vertically stacked outlined chips in the theme primary colour. A chip
 * tap, or typed text matched by containsText, goes through answer. There the field's click
 * listener wins when set; otherwise the video-visit listener gets the option's own action or,
 * failing that, the field's action. create binds the view through attachFieldView.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.fields.applyTypography
import app.form2.FieldStyle
import app.screens.VideoVisitListener
import app.ui.ColorUtils2
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.FieldOption
import units.dp

/** Suggestion chips of a chat question: a tap answers with that option's action. */
class OptionView(context: Context, val field: Field, private val listener: VideoVisitListener) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val color = ColorUtils2.getPrimaryColor(context)
        field.options.forEach { option ->
            addView(TextView(context).apply {
                text = option.text
                applyTypography(FieldStyle.TEXT)
                setTextColor(color)
                setPadding(16.dp, 8.dp, 16.dp, 8.dp)
                // Chips have an 18dp corner radius and a 1dp primary outline, with no fill colour
                // set.
                background = GradientDrawable().apply { cornerRadius = 18f.dp; setStroke(1.dp, color) }
                setOnClickListener { answer(option) }
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = 8.dp })
        }
    }

    private fun answer(option: FieldOption) {
        val listener = field.clickActionListener
        // The click listener receives only the field, not which option was chosen.
        if (listener != null) listener.onClick(field) else this.listener.onAction(option.action ?: field.action, field)
    }

    fun setPaddingValues(left: Int, top: Int, right: Int, bottom: Int) = setPadding(left, top, right, bottom)

    /** True when [text] is one of the options, which is then answered as if tapped. */
    fun containsText(text: String): Boolean {
        // Both sides are trimmed and compared case-insensitively, so " yes " matches the option
        // "Yes". With duplicate options, the first match is answered.
        val option = field.options.firstOrNull { it.text.trim().equals(text.trim(), true) } ?: return false
        answer(option)
        return true
    }

    companion object {
        fun create(context: Context, root: ViewGroup, field: Field, index: Int, listener: VideoVisitListener): Boolean =
            attachFieldView(context, root, index, OptionView(context, field, listener), field)
    }
}
