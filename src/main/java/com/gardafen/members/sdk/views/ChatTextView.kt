/*
 * Builds a centred, padded, message-style text line from a field and adds it to the root.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.fields.applyTypography
import app.form2.FieldStyle
import com.gardafen.members.sdk.data.Field
import units.dp

/** A system or service line in a chat, centred in grey; always appended. */
class ChatTextView(context: Context, val field: Field) : AppCompatTextView(context) {
    init {
        // Uses the title when the field's text is null or empty.
        text = field.text?.takeIf { it.isNotEmpty() } ?: field.title
        gravity = Gravity.CENTER
        applyTypography(FieldStyle.MESSAGE)
        setTextColor(-7697782)
        setPadding(16.dp, 4.dp, 16.dp, 4.dp)
    }

    companion object {
        fun create(context: Context, root: ViewGroup, field: Field): Boolean =
            attachFieldView(context, root, -1, ChatTextView(context, field), field)
    }
}
