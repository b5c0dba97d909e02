package com.gardafen.members.sdk.views.chat

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.form2.FieldRenderer
import app.screens.VideoVisitListener
import app.ui.FontStyles
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.TDFont

/** A label centred across a chat, such as the date between the days of its messages ("dateDelimiter"). */
class CenteredChatLabelView(context: Context, val field: Field?) : AppCompatTextView(context) {
    init {
        gravity = Gravity.CENTER
        text = field?.title
        setTextColor(0xFF565757.toInt())
        TDFont.setFont(this, FontStyles.messageThreadDateFont())
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        field?.view = this
    }

    companion object {
        fun create(activity: MainActivity, root: ViewGroup, field: Field, index: Int, controller: VideoVisitListener): Boolean =
            FieldRenderer.addToGroup(activity, root, index, CenteredChatLabelView(activity, field), field)
    }
}
