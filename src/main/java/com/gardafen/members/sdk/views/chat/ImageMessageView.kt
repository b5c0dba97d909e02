/*
 * Shows an image attachment inside a chat message once the base chat view reports its layout is
 * ready. The image view is made visible and given a focus-aware background tint first, and only
 * then receives the field, message and sender side. Last, it gets the sender's name and timestamp.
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

class ImageMessageView(
    context: Context,
    field: Field,
    colorManager: PaletteColors,
    controller: BaseScreen
) : BaseChatFieldView(context, field, colorManager, controller), ChatItemView {

    override fun onLayoutReady() {
        super.onLayoutReady()

        val imageView =
            findViewById<AttachmentImageView>(ResourceIds.imageMessageView).also {
                it.visibility = View.VISIBLE

                val attachmentBackground = colorManager.color(PaletteValues.BACKGROUND)
                // The tint pairs the palette background with a copy of it at lightness factor 0.8,
                // applied by focus state through focusColorStateList.
                it.backgroundTintList = focusColorStateList(attachmentBackground, ColorUtils.adjustLightness(attachmentBackground, 0.8f))

                // The platform focus highlight can only be switched off from API 26, so it is
                // turned off only on those versions.
                if (Build.VERSION.SDK_INT >= 26) {
                    it.defaultFocusHighlightEnabled = false
                }

                it.onChatAction(field, chatMessage, isUserMessage(), controller, colorManager)
            }

        // The participant may be absent, in which case a null name is passed.
        imageView.onValueChanged(
            messageParticipant?.formattedName,
            formattedTimestamp
        )
    }
}
