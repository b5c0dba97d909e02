/*
 * Renders one chat message from another participant as a bubble: its colours come from the field's
 * palette, and an avatar sits beside the bubble. The superclass constructor calls initViews(),
 * which builds the ChatMessage and the palette colour manager. After that, this class's own
 * property initialisers parse the message timestamp and put it in the timestamp label. The avatar
 * shows the participant's image URL when one is usable. When there is no URL, or loading fails, a
 * lazily created initials view takes the icon's place.
 */
package com.gardafen.members.sdk.views.chat

import android.view.View
import android.widget.LinearLayout
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.message.ChatMessage
import com.gardafen.members.sdk.data.message.ChatParticipant
import com.gardafen.members.sdk.data.palette.PaletteValues
import com.gardafen.members.sdk.views.ChatBubbleView
import com.gardafen.members.sdk.views.TdAvatarInitials
import app.ui.DateFormatter
import app.ui.ValdaLor.getDrawableId
import app.palette.getFieldPalette
import palette.DefaultProviderFactory
import palette.PaletteColors
import app.screens2.BaseScreen
import units.DimensionUtils as DimensionUtils2

class ParticipantChatBubbleView(
        mainActivity: MainActivity,
        field: Field,
        controller: BaseScreen
) : ChatBubbleView(mainActivity, field, controller), ChatItemView {

    // Assigned in initViews(), which the superclass constructor calls.
    override fun getChatMessage() = chatMessage
    /**
     * The JvmName keeps this property's generated getter from clashing with the getChatMessage()
     * override above.
     */
    @get:JvmName("chatMessageValue") lateinit var chatMessage: ChatMessage
        private set

    private val participant = field.data["participant"] as? ChatParticipant
    /**
     * This runs after the superclass constructor, so chatMessage is already set by initViews(); a
     * null result leaves the timestamp label with no text.
     */
    private val formattedTimestamp: String? = DateFormatter.parseAndFormatDate(
        chatMessage.data.timestamp,
        timestampPattern
    )

    init {
        timestampView.text = formattedTimestamp
    }

    private var initials: TdAvatarInitials? = null
    private lateinit var colorManager: PaletteColors

    /**
     * A palette entry equal to brandColor means the palette has no value of its own, so the
     * superclass default is used; any other colour is returned unchanged.
     */
    override fun getTextColor(): Int {
            val textColor = colorManager.color(PaletteValues.TEXT)
            return if (textColor == PaletteColors.brandColor) super.getTextColor() else textColor
        }

    override fun getBubbleColor(): Int {
            val bubbleColor = colorManager.color(PaletteValues.BACKGROUND)
            return if (bubbleColor == PaletteColors.brandColor) super.getBubbleColor() else bubbleColor
        }

    override fun getTimestampColorKey(): String = "timestampLabelColor"

    override fun getTimestampTextColor(): Int {
            val timestampTextColor = colorManager.color(PaletteValues.TIMESTAMP)
            return if (timestampTextColor == PaletteColors.brandColor) super.getTimestampTextColor() else timestampTextColor
        }

    override fun getTimestampKey(): String = "bubbleTimestamp"

    override fun getTimestampPattern(): String = "yyyy-MM-dd'T'HH:mm:ssZ"

    override fun getTimestampLabelMarginBottom(): Int = 0

    override fun getTimestampLabelMarginTop(): Int = DimensionUtils2.dp(16)

    override fun getTimestampLabelMargin(): Int = 0

    /**
     * Example: a 16 px label top margin, a 40 px measured label and an 8 px icon margin give 64f;
     * before measurement the label height counts as 0.
     */
    override fun getBubbleFrameBottom(): Float = (labelParams.topMargin + labelView.measuredHeight + getIconMargin()).toFloat()

    override fun getViewField(): Field = this.field

    private fun createInitials(participant: ChatParticipant?): TdAvatarInitials {
        val initials = TdAvatarInitials(context, null)
        this.initials = initials
        // Reusing iconParams puts the initials in the same slot as the image icon.
        initials.layoutParams = iconParams
        initials.colorManager =
                TdAvatarInitials.ParticipantColorManager.create(
                        context,
                        participant,
                        field
                )
        addView(initials)
        return initials
    }

    override fun setAvatarImage(participant: ChatParticipant?) {
        val avatarUrl = participant?.avatarUrl
        // A URL that is the literal text "null" is treated the same as no URL.
        if (avatarUrl != null && avatarUrl != "null") {
            loadIconUrlOptions(avatarUrl, { onAvatarLoadFailed(participant) }, false)
        } else {
            showInitials(participant)
        }
        applyAvatarLayout()
    }

    private fun onAvatarLoadFailed(participant: ChatParticipant?) {
        showInitials(participant)
    }

    private fun applyAvatarLayout() {
        iconParams.bottomMargin = getIconMargin()
        iconView.layoutParams = iconParams
    }

    private fun showInitials(participant: ChatParticipant?) {
        // The initials view is created once and reused, so repeated calls only change its text.
        val initials = this.initials ?: createInitials(participant)
        initials.setInitials(participant?.name)
        // INVISIBLE rather than GONE keeps the icon's space, so the bubble layout does not shift.
        iconView.visibility = View.INVISIBLE
    }

    override fun setAvatarImage(fileName: String) {
        iconView.setImageResourceId(getDrawableId(context, fileName))
    }

    fun setVerticalMargins(topMargin: Int) {
        // This cast throws if the parent is not a LinearLayout; the same value is applied to both
        // the top and bottom margins.
        val params = layoutParams as LinearLayout.LayoutParams
        params.topMargin = topMargin
        params.bottomMargin = topMargin
        layoutParams = params
    }

    override fun initViews() {
        this.chatMessage = ChatMessage.fromField(field)
        this.colorManager = DefaultProviderFactory.createDefault(
                context,
                field.getFieldPalette()
        )
    }

    fun bindNameText() {
        val participant = this.participant
        // This replaces the timestamp-only text set at construction with the participant's name
        // joined to the time.
        val message = joinNonEmpty(participant?.formattedName, formattedTimestamp)
        val timestampView = timestampView
        timestampView.text = message
        timestampView.layoutParams = timestampParams
    }

}
