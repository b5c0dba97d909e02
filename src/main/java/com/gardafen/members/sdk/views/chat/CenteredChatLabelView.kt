/*
 * Shows a field's title as a centred, padded label in a fixed text colour. It is added through
 * FieldRenderer instead of attachFieldView, and the field's margins are applied afterwards.
 */
package com.gardafen.members.sdk.views.chat

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import app.fields.applyTypography
import app.form2.FieldStyle
import app.form2.FieldRenderer
import app.screens.VideoVisitListener
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView
import units.dp

/** A centred label between chat messages, e.g. the day of the messages below it. */
class CenteredChatLabelView(context: Context, field: Field) : FormTextLabelTextView(context, field) {
    init {
        text = field.title
        gravity = Gravity.CENTER
        applyTypography(FieldStyle.ERROR)
        setTextColor(-7697782)
        setPadding(16.dp, 8.dp, 16.dp, 8.dp)
    }

    companion object {
        fun create(context: Context, root: ViewGroup, field: Field, index: Int, listener: VideoVisitListener): Boolean {
            val view = CenteredChatLabelView(context, field)
            val added = FieldRenderer.addToGroup(context, root, index, view, field)
            // Runs after the add, whatever the add returned; that add result is what the caller
            // gets.
            FieldRenderer.applyFieldMargins(context, field)
            return added
        }
    }
}
