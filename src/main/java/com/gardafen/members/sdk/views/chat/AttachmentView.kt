/*
 * Renders a chat message as a rounded, bordered bubble that holds its text, a separator and button
 * for each chat action, and at most one attachment view chosen from the first attachment's type.
 * onLayoutReady builds these in order: text, actions, attachment, then the accessibility delegate,
 * which reads the buttons created just before it. actionButtonsList is the shared state. Each
 * button is appended to it when created, and the public enable, disable and updateActions methods
 * only toggle those existing buttons; they never add or remove any. A click goes from a button to
 * handleActionClick, which informs the optional listener and then the controller.
 */
package com.gardafen.members.sdk.views.chat

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import app.accessibility2.MessageAccessibilityDelegate
import res.ColorIds
import app.core.DimenIds
import app.core.ResourceIds
import app.fields.getResourceIdOrNull
import app.fields.getActionEventStates
import app.screens2.BaseScreen
import app.ui.FontStyles
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.TDFont
import com.gardafen.members.sdk.data.field.FieldActionEvent
import com.gardafen.members.sdk.data.message.ChatActionData
import com.gardafen.members.sdk.data.message.ChatMessage
import com.gardafen.members.sdk.data.palette.PaletteValues
import palette.ColorSet
import palette.ColorSetPalette
import palette.PaletteColors
import units.DimensionUtils as DimensionUtils2

internal class AttachmentView(
    context: Context,
    field: Field,
    colorManager: PaletteColors,
    controller: BaseScreen
) : BaseChatFieldView(context, field, colorManager, controller), ChatItemView {
    private var fieldTextView: TextView? = null
    /**
     * Created fresh in onLayoutReady, and reading it before that throws because it is lateinit.
     * Each layout pass drops references to any older buttons.
     */
    lateinit var actionButtonsList: MutableList<ChatActionView>
        private set
    /**
     * Optional outside listener set by setActionClick; when it is null, clicks still reach the
     * controller.
     */
    private var actionClick: ChatActionView.ActionListener? = null

    override fun onLayoutReady() {
        // The list must exist before addActions and createAccessibilityInfo run below, because
        // both use it.
        actionButtonsList = mutableListOf()
        super.onLayoutReady()
        val lin = findViewById<ViewGroup>(ResourceIds.backgroundContainer)
        lin.visibility = View.VISIBLE
        // Rounded rectangle of CORNER_RADIUS dp with a 1 dp border; its colors are looked up by
        // palette name from colorManager.
        val bg = GradientDrawable().apply {
            cornerRadius = DimensionUtils2.dpToPx(/* dp = */ CORNER_RADIUS).toFloat()
            setStroke(
                DimensionUtils2.dpToPx( /* dp = */ /* lineWidth = */ 1),
                colorManager.color(PaletteValues.BORDER)
            )
            setColor(colorManager.color(PaletteValues.BACKGROUND))
        }
        lin.background = bg
        fieldTextView = findViewById<TextView>(ResourceIds.messageText)
        fieldTextView?.let {
            it.text = fieldText
            it.setTextColor(colorManager.color(PaletteValues.TEXT))
        }
        TDFont.setFont(fieldTextView, FontStyles.regularFont())
        // Auto-response messages hide the details line and remove the content container's bottom
        // margin, so no empty gap is left below the text.
        if (field.params.contains("TDFieldOptionMessagingAutoResponse")) {
            tvDetails?.visibility = View.GONE
            val lv = findViewById<View>(ResourceIds.contentContainer)
            val lp = lv.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = 0
            lv.layoutParams = lp
        }
        // Order matters here. Actions must exist before updateAccessibility counts them, and the
        // attachment is inserted at index 0, so it sits above the text no matter how many action
        // rows were appended.
        addActions()
        addAttachmentViews()
        updateAccessibility()
    }

    private fun updateAccessibility() {
        fieldTextView?.let {

            it.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            ViewCompat.setAccessibilityDelegate(
                /* view = */ it,
                /* delegate = */ createAccessibilityInfo()
            )
        }
    }

    /**
     * Each action appends a separator and then its button to the end of the text's parent, so n
     * actions add 2n children.
     */
    private fun addActionViews(actionData: ChatActionData) {
        val separator = createSeparator()
        val actionButton = createActionButton(actionData)
        val fieldTextParent = fieldTextView?.parent as ViewGroup
        with(fieldTextParent) {
            addView(separator)
            addView(actionButton)
        }
    }

    /**
     * HTML is parsed only when the field carries the HTML option, and flag 0 is HtmlCompat's
     * legacy mode. The value is recomputed on every read.
     */
    private val fieldText: CharSequence
        get() = if (this.field.params.contains("TDFieldOptionHTML")) HtmlCompat.fromHtml( /* source = */ this.field.text, /* flags = */ 0)
        else this.field.text

    /**
     * Text colors are optional resource ids resolved from the action data, with the app's action
     * text color as the default. The button is recorded in actionButtonsList so later enable and
     * disable calls can reach it.
     */
    private fun createActionButton(actionData: ChatActionData): ChatActionView {
        val actionButton = ChatActionView(
            /* context = */ context,
            /* data = */ actionData,
            /* palette = */ ChatActionView.ChatActionPalette(
                /* context = */ context,
                /* fieldColors = */ ColorSet.fromField(context, field),
                /* actionTextColorId = */ actionData.actionTextColor?.let {
                    it.getResourceIdOrNull(context)
                },
                /* defaultTextColor = */ ContextCompat.getColor(
                    /* context = */ context,
                    /* id = */ ColorIds.actionText
                ),
                /* customTextColorId = */ actionData.textColor?.let {
                    it.getResourceIdOrNull(context)
                }
            ),
            /* listener = */ ChatActionView.ActionListener {
                this.handleActionClick(
                    /* actionData = */ it
                )
            }
        )
        actionButtonsList.add(actionButton)
        return actionButton
    }

    /**
     * The external listener is notified first, then the controller receives a click event carrying
     * the field's current states.
     */
    private fun handleActionClick(actionData: ChatActionData) {
        actionClick?.onActionSelected(actionData)
        controller.onFieldAction(
            /* actionEvent = */ FieldActionEvent.ON_CLICK_EVENT,
            /* actionEventValues = */ getActionEventStates(
                /* field = */ field
            )
        )
    }

    private fun createSeparator(): View {
        return View(context, null).apply {
            // A width of -1 is MATCH_PARENT, so the line spans the bubble; its height comes from a
            // dimension resource.
            layoutParams = LinearLayout.LayoutParams(
                /* width = */ -1,
                /* height = */ resources.getDimensionPixelSize(
                    /* res = */ DimenIds.separatorHeight
                )
            )
            setBackgroundColor(colorManager.color(PaletteValues.SEPARATOR))
        }
    }

    /**
     * Builds a snapshot. The action count reflects which buttons are enabled at this moment, and
     * the timestamp is included only when the details line is visible, so auto-response messages
     * leave it out.
     */
    private fun createAccessibilityInfo(): MessageAccessibilityDelegate {
        val text = fieldText.toString().trim()
        val senderName = messageParticipant?.formattedName
        val timeStamp = if (tvDetails?.isVisible == true) formattedTimestamp else null
        val interactableCount = actionButtonsList.filter { it.isActionEnabled() }.size
        return MessageAccessibilityDelegate(
            /* view = */ this,
            /* text = */ text,
            /* senderName = */ senderName,
            /* actionCount = */ interactableCount,
            /* timeStamp = */ timeStamp
        )
    }

    private fun addActions() {
        chatMessage.data.getActionsData()?.forEach { actionData ->
            addActionViews(actionData = actionData)
        }
    }

    private fun addAttachmentViews() {
        chatMessage.attachmentData?.let {
            if (it.isNotEmpty()) {
                // Only the first attachment's type picks the view: "preview" gives an image view,
                // "document" a document view, and any other type shows nothing.
                val attachment: ChatActionListener? = when (it.firstOrNull()?.type) {
                    "preview" ->
                        AttachmentImageView(context)

                    "document" ->
                        AttachmentDocumentView(context)

                    else -> null
                }
                if (attachment != null) {
                    attachment.onChatAction(
                        /* field = */ field,
                        /* chatMessage = */ chatMessage,
                        /* isUserMessage = */ isUserMessage(),
                        /* controller = */ controller,
                        /* colors = */ colorManager
                    )
                    attachment.onValueChanged(
                        /* senderName = */ messageParticipant?.formattedName,
                        /* timeStamp = */ formattedTimestamp
                    )
                    // Index 0 places the attachment ahead of the text and every action row in the
                    // same parent.
                    fieldTextView?.let {
                        (it.parent as? ViewGroup)?.addView(
                            /* child = */ attachment as android.view.View,
                            /* index = */ 0
                        )
                    }
                }
            }
        }
    }

    /**
     * A view matches when both texts are non-blank, the view's text contains the data text, and
     * the action values are equal after one leading slash is dropped; two missing values also
     * count as equal. For example, data "Pay" with "/pay" matches a view "Pay now" with "pay".
     */
    private fun matchesAction(data: ChatActionData, view: ChatActionView): Boolean {
        val dataText = data.actionText?.takeIf { it.isNotBlank() } ?: return false
        val dataValue = data.action?.value?.takeIf { it.isNotBlank() }?.stripLeadingSlash()
        val viewText = view.actionTextView.text?.takeIf { it.isNotBlank() } ?: return false
        val viewValue =
            view.chatActionData.action?.value?.takeIf { it.isNotBlank() }?.stripLeadingSlash()

        return viewText.contains(dataText) &&
                viewValue == dataValue
    }

    /**
     * Removes a single slash only, so "//x" becomes "/x".
     */
    private fun String.stripLeadingSlash() =
        takeIf { it.startsWith("/") }?.substring(1) ?: this

    private fun setAllActionsEnabled(isEnabled: Boolean) {
        actionButtonsList.forEach { it.setActionEnabled(isEnabled) }
    }

    /**
     * Every matching view is updated, and a null isEnabled means enabled. When several entries
     * match one view, the last one wins.
     */
    private fun updateActionsEnabled(actionData: List<ChatActionData>) {
        actionData.forEach { data ->
            actionButtonsList.forEach { view ->
                if (matchesAction(data = data, view = view)) {
                    view.setActionEnabled(data.isEnabled ?: true)
                }
            }
        }
    }

    /**
     * Reapplies the regular font to the message text and to both text views of every action
     * button.
     */
    override fun refresh() {
        super.refresh()
        fieldTextView?.let { TDFont.setFont(it, FontStyles.regularFont()) }
        actionButtonsList.forEach {
            TDFont.setFont(
                /* tv = */ it.titleTextView,
                /* fontName = */ FontStyles.regularFont()
            )
            TDFont.setFont(
                /* tv = */ it.actionTextView,
                /* fontName = */ FontStyles.regularFont()
            )
        }
    }

    /**
     * Only disables. Buttons without the flag, or with it set to false, keep their current state.
     */
    fun disableFlaggedActions() {
        actionButtonsList.filter { chatActionView ->
            chatActionView.chatActionData.action?.data?.optBoolean("shouldDisableAction") == true
        }.forEach {
            it.setActionEnabled(false)
        }
    }

    fun disableAllActions() {
        setAllActionsEnabled(false)
    }

    /**
     * A button with no action type is always disabled here, because the array holds no nulls.
     */
    fun disableActionsNotIn(safeActionTypes: Array<String>) {
        actionButtonsList.filterNot { safeActionTypes.contains(it.chatActionData.action?.type) }
            .forEach { it.setActionEnabled(false) }
    }

    /**
     * Buttons with no action type never match, so they keep their current state.
     */
    fun disableActions(actionTypes: Array<String>) {
        actionButtonsList.filter { actionTypes.contains(it.chatActionData.action?.type) }
            .forEach { it.setActionEnabled(false) }
    }

    fun enableAllActions() {
        setAllActionsEnabled(true)
    }

    /**
     * Only toggles existing buttons. New actions in the message are not added, and a message
     * without actions changes nothing.
     */
    fun updateActions(newMessage: ChatMessage) {
        val actionsData = newMessage.data.getActionsData()
        actionsData?.let {
            updateActionsEnabled(it)
        }
    }

    fun setActionClick(actionClick: ChatActionView.ActionListener) {
        this.actionClick = actionClick
    }

    /**
     * A palette whose color lookup asks the color set's palette first and falls back to the given
     * values. Separators reuse the border value.
     */
    class AttachmentStyle(
        context: Context,
        colorSet: ColorSet,
        private val border: Int,
        private val background: Int,
        private val text: Int
    ) : ColorSetPalette(
        /* colorSet = */ colorSet,
        /* context = */ context
    ) {
        override fun color(colorName: PaletteValues): Int {
            return PaletteColors.findColor(
                /* context = */ appContext,
                /* name = */ colorName,
                /* colors = */ palette
            )
                ?: when (colorName) {
                    PaletteValues.BORDER -> border
                    PaletteValues.BACKGROUND -> background
                    PaletteValues.TEXT -> text
                    PaletteValues.SEPARATOR -> border
                    else -> super.color(/* colorName = */ colorName)
                }
        }
    }

    companion object {
        /**
         * The bubble's corner radius in dp, converted to pixels in onLayoutReady.
         */
        private const val CORNER_RADIUS = 8
    }
}
