package com.gardafen.members.sdk.views

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.form2.FieldRenderer
import app.ui.FontStyles
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.TDFont

/** The marker above the first unread message of a thread ("unread_message"), showing the field's title. */
class UnreadMessageView(context: Context, val field: Field) : AppCompatTextView(context) {
    init {
        gravity = Gravity.CENTER
        text = field.title
        setTextColor(0xFF0060FC.toInt())
        TDFont.setFont(this, FontStyles.messageThreadDateFont())
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        field.view = this
    }

    companion object {
        fun create(activity: MainActivity, root: ViewGroup, field: Field, index: Int): Boolean =
            FieldRenderer.addToGroup(activity, root, index, UnreadMessageView(activity, field), field)
    }
}

/** A system service message in a chat ("systemServiceMessage"): the field's text, centred, at the end of the chat. */
class ChatTextView(context: Context, val field: Field) : AppCompatTextView(context) {
    init {
        gravity = Gravity.CENTER
        text = field.text.takeUnless { it.isNullOrEmpty() } ?: field.title
        TDFont.setFont(this, FontStyles.messageBodyFont())
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        field.view = this
    }

    companion object {
        fun create(activity: MainActivity, root: ViewGroup, field: Field): Boolean =
            FieldRenderer.addToGroup(activity, root, -1, ChatTextView(activity, field), field)
    }
}
