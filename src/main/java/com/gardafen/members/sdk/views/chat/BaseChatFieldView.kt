/*
 * Forms the base of chat bubbles built from a field. It reads the message, sender and formatted
 * time when created, inflates the shared bubble layout, and waits until the view first attaches to
 * a window before filling it in. Subclasses hook in through onLayoutReady and restyle through
 * refresh. The file also holds an attachment image view that loads a message's first attachment
 * and sets an accessibility delegate once the sender and time are known, plus a helper that picks
 * the attachment's spoken name.
 */
package com.gardafen.members.sdk.views.chat

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import app.accessibility2.ExtendedAttachmentAccessibilityDelegate
import app.core.LayoutIds
import app.core.ResourceIds
import app.image.ImageLoader
import app.screens2.BaseScreen
import app.ui.DateFormatter
import app.ui.FontStyles
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.TDFont
import com.gardafen.members.sdk.data.message.AttachmentData
import com.gardafen.members.sdk.data.message.ChatMessage
import com.gardafen.members.sdk.data.message.ChatMessageData
import com.gardafen.members.sdk.data.message.ChatParticipant
import com.gardafen.members.sdk.data.palette.PaletteValues
import palette.PaletteColors

/**
 * A messaging bubble built from a field: inflates the bubble layout, and once in a window lets the
 * subclass fill it in (onLayoutReady), with the sender and time on the details line.
 */
abstract class BaseChatFieldView(
    context: Context,
    val field: Field,
    val colorManager: PaletteColors,
    val controller: BaseScreen
) : LinearLayout(context), ChatItemView {
    /**
     * The renamed getter keeps this property from clashing with the getChatMessage override below,
     * which returns the same object.
     */
    @get:JvmName("chatMessageValue")
    val chatMessage: ChatMessage = ChatMessage.fromField(field)
    val messageParticipant: ChatParticipant? = field.data["participant"] as? ChatParticipant
    /**
     * If the formatter returns null, the time is empty and the details line shows only the sender.
     */
    val formattedTimestamp: String = DateFormatter.parseAndFormatDate(chatMessage.data.timestamp, "yyyy-MM-dd'T'HH:mm:ssZ") ?: ""
    var tvDetails: TextView? = null
        private set
    private var layoutReady = false

    init {
        orientation = VERTICAL
        field.view = this
        inflate(context, LayoutIds.chatMessageField, this)
        // Messages the member sent are right-aligned bubbles.
        gravity = if (isUserMessage()) Gravity.END else Gravity.START
    }

    /**
     * A message counts as the member's own only when the field's params contain the right-side
     * option; null params give false.
     */
    fun isUserMessage(): Boolean = field.params?.contains("TDFieldOptionRight") == true

    protected open fun onLayoutReady() {
        // The details view may be missing from the inflated layout, which leaves tvDetails null
        // and makes refresh skip it.
        tvDetails = findViewById<TextView>(ResourceIds.messageDetails)?.also {
            it.text = joinNonEmpty(messageParticipant?.formattedName, formattedTimestamp)
            it.setTextColor(colorManager.color(PaletteValues.TIMESTAMP))
            // Aligns the details text with the bubble side chosen in init.
            it.gravity = gravity
        }
        refresh()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The flag makes setup run only on the first attach, so detaching and attaching again does
        // not fill the bubble a second time.
        if (!layoutReady) {
            layoutReady = true
            onLayoutReady()
        }
    }

    open fun refresh() {
        // Subclasses that override this keep the detail font only if they call the base method.
        tvDetails?.let { TDFont.setFont(it, FontStyles.detailFont()) }
    }

    override fun getChatMessage(): ChatMessage = chatMessage

    override fun getViewField(): Field = field

    // These bubbles have no avatar view.
    override fun setAvatarImage(p0: ChatParticipant?) {}

    override fun setAvatarImage(s0: String?) {}
}

/** The preview image of a message's first attachment; a tap runs the attachment's action. */
class AttachmentImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs), ChatActionListener {
    private var chatMessage: ChatMessage? = null

    /**
     * Keeps the message for onValueChanged, loads the first attachment only when its URL is not
     * blank, and ties the tap to that attachment's action, which is null when there is no
     * attachment.
     */
    override fun onChatAction(field: Field, message: ChatMessage, isOutgoing: Boolean, controller: BaseScreen, colors: PaletteColors) {
        chatMessage = message
        adjustViewBounds = true
        val attachment = message.attachmentData?.firstOrNull()
        attachment?.url?.takeIf { it.isNotBlank() }?.let { ImageLoader.loadImage(context, it, this, null, false) }
        setOnClickListener { controller.performAction(attachment?.action, null) }
    }

    override fun onValueChanged(senderName: String?, timeStamp: String?) {
        // Does nothing until onChatAction has stored a message, so onChatAction must be called
        // before this.
        val message = chatMessage ?: return
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        // A message without attachments passes an empty array to the delegate.
        ViewCompat.setAccessibilityDelegate(this, ExtendedAttachmentAccessibilityDelegate(
            this, senderName, resolveDescription(message.data), message.attachmentData ?: arrayOf<AttachmentData>(), timeStamp))
    }
}

/** The name shown for a message's attachment: its display name, else its description, else the message text. */
fun resolveDescription(data: ChatMessageData): String {
    val attachment = data.getAttachmentData()?.firstOrNull()
    // A blank display name with the description "Lab report" gives "Lab report"; with neither, the
    // result is the field's text, or an empty string.
    return attachment?.displayName?.takeIf { it.isNotBlank() }
        ?: attachment?.description?.takeIf { it.isNotBlank() }
        ?: data.field.text ?: ""
}
