/*
 * Shows a document attachment inside a chat message once the base chat view reports its layout is
 * ready. It unhides the document container and passes the field, the message and the sender side
 * to the attachment view. It then gives the attachment a focus-aware background tint and, last,
 * passes the sender's name and timestamp.
 */
package com.gardafen.members.sdk.views.chat

import resources.ResourceIds
import android.content.Context
import android.os.Build
import android.view.View
import app.gl.LightnessUtils as ColorUtils
import app.screens2.BaseScreen
import app.ui.focusColorStateList
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.palette.PaletteValues
import palette.PaletteColors

class DocumentMessageView(
    context: Context,
    field: Field,
    colorManager: PaletteColors,
    controller: BaseScreen
) : BaseChatFieldView(context, field, colorManager, controller), ChatItemView {

    override fun onLayoutReady() {
        super.onLayoutReady()

        val attachmentView = findViewById<View>(ResourceIds.documentMessageView).also {
            it.visibility = View.VISIBLE
        }

        val documentView = attachmentView.findViewById<AttachmentDocumentView>(ResourceIds.attachmentDocument).also {
            it.onChatAction(field, chatMessage, isUserMessage(), controller, colorManager)

            val attachmentBackground = colorManager.color(PaletteValues.BACKGROUND)
            // The tint is built from the palette background and a copy of it with lightness
            // adjusted by 0.8, which focusColorStateList applies by focus state.
            it.backgroundTintList = focusColorStateList(attachmentBackground, ColorUtils.adjustLightness(attachmentBackground, 0.8f))

            // defaultFocusHighlightEnabled exists only from API 26; turning it off leaves the tint
            // as the only focus cue.
            if (Build.VERSION.SDK_INT >= 26) {
                it.defaultFocusHighlightEnabled = false
            }
        }

        // The name is null when the message has no participant.
        documentView.onValueChanged(messageParticipant?.formattedName, formattedTimestamp)
    }
}
