/*
 * Displays a chat attachment as a horizontal row holding a description text and a document icon.
 * onChatAction binds the message: it writes the description, adds the icon, and makes a tap run
 * the first attachment's action through the screen. onValueChanged then installs an accessibility
 * delegate built from the same message. It relies on the lateinit chatMessage, so it must run only
 * after onChatAction.
 */
package com.gardafen.members.sdk.views.chat

import res.DimenIds
import res.DrawableIds
import res.LayoutIds
import res.ResourceIds

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.ViewCompat

import app.accessibility2.ExtendedAttachmentAccessibilityDelegate
import app.fields.formatFileSize
import app.screens2.BaseScreen
import app.ui.FontStyles

import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.TDFont
import com.gardafen.members.sdk.data.message.ChatMessage
import com.gardafen.members.sdk.data.palette.PaletteValues
import com.gardafen.members.sdk.views.TDTextView

import palette.PaletteColors

@SuppressLint("ViewConstructor")
class AttachmentDocumentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), ChatActionListener {

    /**
     * Resolved lazily because the view exists only after init has inflated the layout into this.
     */
    private val descriptionTextView: TDTextView by lazy { findViewById<TDTextView>(ResourceIds.attachmentDescription) }

    /**
     * Set in onChatAction, and read by buildDescription and createAccessibilityDelegate.
     */
    private lateinit var chatMessage: ChatMessage
    private var isOutgoing = false
    private lateinit var currentField: Field

    init {
        View.inflate(context, LayoutIds.attachmentDocument, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val horizontalPadding = resources.getDimension(DimenIds.attachmentSpacing).toInt()
        // Only the left and right padding are replaced, while the top and bottom padding from the
        // layout stay as they are.
        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
    }

    /**
     * Builds the text and, on a second line, the first attachment's extension. For text "Report"
     * with extension "pdf" and a positive size, the result is "Report", a newline, "pdf | " and
     * the formatted size.
     */
    private fun buildDescription(text: String): String {
        val format = chatMessage.attachmentData?.get(0)?.attachmentExtension
        val builder = StringBuilder()
        builder.append(text).append("\n").append(format)
        val sizeBytes = chatMessage.attachmentData?.get(0)?.fileSizeBytes
        // A null or zero size leaves out the separator and the size part.
        if (sizeBytes != null && sizeBytes > 0) {
            builder.append(" | ").append(sizeBytes.formatFileSize)
        }
        return builder.toString()
    }

    private fun addIconView() {
        val iconView = ImageView(context)
        val spacing = resources.getDimensionPixelSize(DimenIds.attachmentSpacing)
        iconView.setImageResource(DrawableIds.documentIcon)
        val padding = resources.getDimensionPixelSize(DimenIds.attachmentIconPadding)
        iconView.setPadding(padding, padding, padding, padding)
        iconView.setBackgroundResource(DrawableIds.attachmentBackground)
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val index: Int
        // Outgoing messages put the icon first with its gap after it. Incoming messages append the
        // icon after the text with the gap before it.
        if (isOutgoing) {
            layoutParams.marginEnd = spacing
            index = 0
        } else {
            index = childCount
            layoutParams.marginStart = spacing
        }
        iconView.layoutParams = layoutParams
        addView(iconView, index)
        if(SdkCore.enabled) {
            iconView.contentDescription = "DocumentMessageView"
        }
    }

    private fun setOtherDescription(text: String) {
        TDFont.setFont(descriptionTextView, FontStyles.regularFont())
        descriptionTextView.text = buildDescription(text)
    }

    /**
     * Fields are stored before the helpers run, because buildDescription reads chatMessage.
     */
    override fun onChatAction(field: Field, chatMessage: ChatMessage, isOutgoing: Boolean, controller: BaseScreen, colorManager: PaletteColors) {
        currentField = field
        this.chatMessage = chatMessage
        this.isOutgoing = isOutgoing
        val description = resolveDescription(chatMessage.data)
        setOtherDescription(description)
        descriptionTextView.setTextColor(colorManager.color(PaletteValues.TEXT))
        addIconView()
        // The tap always performs the action of the first attachment only.
        setOnClickListener { controller.performAction(chatMessage.attachmentData?.get(0)?.action, null) }
    }

    private fun createAccessibilityDelegate(tag: String?, id: String?): ExtendedAttachmentAccessibilityDelegate {
        val description = resolveDescription(chatMessage.data)

        return ExtendedAttachmentAccessibilityDelegate(this, tag, description, chatMessage.attachmentData ?: arrayOf(), id)
    }

    /**
     * Marks the row important for accessibility so the delegate built from tag, id and the
     * message's attachments is used.
     */
    override fun onValueChanged(tag: String?, id: String?) {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        ViewCompat.setAccessibilityDelegate(this, createAccessibilityDelegate(tag, id))
    }
}
