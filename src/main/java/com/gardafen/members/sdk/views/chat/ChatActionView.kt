/*
 * Builds a vertical card for one chat action: a title line above a row that holds the action text
 * and an optional tinted icon, all colored from the given palette. An enabled flag starts from the
 * data and can later change through setActionEnabled or an IS_ENABLED field property. That flag
 * sets the color of the action text and icon, and whether the card is exposed to accessibility
 * services. When enabled, a click hands the data to the listener; when disabled, it shows the
 * data's tooltip text once, if there is any. ChatActionPalette supplies fallback colors for the
 * three palette values the card reads.
 */
package com.gardafen.members.sdk.views.chat

import resources.DimenIds
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import app.accessibility2.ActionCardAccessibilityDelegate
import app.ui.ValdaLor.getDrawableId
import app.fields.isMeaningfulValue
import app.fields.setTags
import app.ui.FontStyles
import app.ui.TooltipPopup
import app.ui.ResourceUtils.getPixelOffset
import com.gardafen.members.sdk.data.TDFont
import com.gardafen.members.sdk.data.field.FieldProperty
import com.gardafen.members.sdk.data.message.ChatActionData
import com.gardafen.members.sdk.data.palette.PaletteValues
import fieldstate.FieldHost
import palette.ColorSet
import palette.ColorSetPalette
import palette.PaletteColors
import units.DimensionUtils

class ChatActionView(
    context: Context,
    val chatActionData: ChatActionData,
    private val colorManager: PaletteColors,
    private val actionListener: ActionListener?
) : LinearLayout(context, null), FieldHost {

    private var actionEnabled: Boolean = true

    private var tooltipPopup: TooltipPopup? = null

    val titleTextView: TextView
    val actionTextView: TextView
    var icon: ImageView?
        private set

    init {
        val padding = resources.getDimensionPixelSize(DimenIds.actionPadding)

        orientation = VERTICAL
        // Comparing with true makes a null isEnabled count as disabled.
        actionEnabled = chatActionData.isEnabled == true
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        chatActionData.tags?.also { setTags(this, it) }
        setPadding(padding, padding, padding, padding)

        // Only data that carries an action gets a click listener, so without one a click neither
        // notifies the listener nor shows the tooltip.
        chatActionData.action?.let {
            setOnClickListener { view -> handleClick(this, context, view) }
        }

        // Children are created after actionEnabled is set because createActionTextView and
        // createIcon read it to pick their starting color.
        this.titleTextView = createTitleTextView()
        this.actionTextView = createActionTextView()
        this.icon = createIconView()

        // The action text has weight 1 and is added first, so it fills the row and pushes the icon
        // to the row's end.
        val iconRow = createIconRow()
        iconRow.addView(actionTextView)
        this.icon?.also { iconRow.addView(it) }

        addView(titleTextView)
        addView(iconRow)
        // A disabled card uses NO_HIDE_DESCENDANTS, which hides the card and all its children from
        // accessibility services.
        setAccessibilityImportant(actionEnabled)
        ViewCompat.setAccessibilityDelegate(this, ActionCardAccessibilityDelegate(this))
    }

    fun isActionEnabled(): Boolean = actionEnabled

    /**
     * Only the action text, the icon and accessibility follow the flag; the title keeps its TEXT
     * color, and the click listener stays attached so a disabled card can still show its tooltip.
     */
    fun setActionEnabled(enabled: Boolean) {
        actionEnabled = enabled

        actionTextView.setTextColor(actionColor(enabled))
        icon?.also { applyIconColor(it, enabled) }

        setAccessibilityImportant(enabled)
    }

    /**
     * Returns true only for IS_ENABLED, whose value goes through String.toBoolean, so "true" in
     * any case enables the action and any other string disables it; every other property type
     * returns false.
     */
    override fun applyProperty(property: FieldProperty): Boolean {
        var handled = true

        when (property.type) {
            FieldProperty.Type.IS_ENABLED -> setActionEnabled(property.value.toBoolean())
            else -> handled = false
        }

        return handled
    }

    /**
     * Yields null when the name is missing or fails isMeaningfulValue, in which case the row holds
     * only the action text.
     */
    private fun createIconView(): ImageView? =
        chatActionData.iconResourceName?.takeIf { it.isMeaningfulValue() }?.let { id -> createIcon(id) }

    private fun createIconRow(): LinearLayout {
        val container = LinearLayout(context)
        container.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        container.orientation = HORIZONTAL
        container.gravity = Gravity.CENTER_VERTICAL

        return container
    }

    private fun createActionTextView(): TextView {
        val textView = createTextView(chatActionData.actionText, actionColor(actionEnabled))
        textView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)

        return textView
    }

    private fun createIcon(resourceName: String): ImageView {
        val imageView = ImageView(context)

        val iconSize = getPixelOffset(imageView.context, DimenIds.actionIconSize)
        val iconMargin = getPixelOffset(imageView.context, DimenIds.actionIconMargin)

        val imageParams = LayoutParams(iconSize, iconSize)
        imageParams.marginStart = iconMargin

        imageView.layoutParams = imageParams
        imageView.setImageResource(getDrawableId(imageView.context, resourceName))
        applyIconColor(imageView, actionEnabled)

        return imageView
    }

    /**
     * Single line with an end ellipsis; the view is GONE when the text is null or empty, so it
     * takes no space in the layout.
     */
    private fun createTextView(text: String?, color: Int): TextView {
        val textView = TextView(context)
        textView.isSingleLine = true
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.text = text?.trim()
        textView.visibility = if (!text.isNullOrEmpty()) View.VISIBLE else View.GONE
        textView.setTextColor(color)
        TDFont.setFont(textView, FontStyles.regularFont())

        return textView
    }

    private fun createTitleTextView(): TextView {
        val textView = createTextView(chatActionData.text, colorManager.color(PaletteValues.TEXT))

        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Leaves a 4dp gap between the title and the action row.
        params.bottomMargin = DimensionUtils.pixelsFromDp(4)

        textView.layoutParams = params

        return textView
    }

    /**
     * The action text and the icon share this color, so they always switch together.
     */
    private fun actionColor(enabled: Boolean): Int = colorManager.color(
        if (enabled) PaletteValues.ACTION_TEXT else PaletteValues.ACTION_DISABLE_TEXT
    )

    private fun applyIconColor(imageView: ImageView, enabled: Boolean) {
        imageView.setColorFilter(actionColor(enabled))
    }

    private fun setAccessibilityImportant(importantForAccessibility: Boolean) {
        setImportantForAccessibility(
            if (importantForAccessibility) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        )
    }

    companion object {

        /**
         * When the action is disabled and tooltip text exists, a popup is created only while
         * tooltipPopup is null; nothing here resets that field, so each card shows its tooltip at
         * most once.
         */
        private fun handleClick(view: ChatActionView, context: Context, actionView: View) {
            if (view.isActionEnabled()) {
                view.actionListener?.onActionSelected(view.chatActionData)
            } else {
                val text = view.chatActionData.tooltipData?.text

                if (text != null && view.tooltipPopup == null) {
                    val tooltip = TooltipPopup(context)
                    tooltip.show(view, text, true)

                    view.tooltipPopup = tooltip
                }
            }
        }
    }

    /**
     * A color that PaletteColors.findColor finds for this palette wins. Otherwise ACTION_TEXT,
     * ACTION_DISABLE_TEXT and TEXT fall back to the matching constructor color and then to
     * brandColor, and every other value is left to ColorSetPalette.
     */
    class ChatActionPalette(
        context: Context,
        colorSet: ColorSet,
        private val actionTextColor: Int?,
        private val disableTextColor: Int?,
        private val textColor: Int?
    ) : ColorSetPalette(colorSet, context) {

        override fun color(colorName: PaletteValues): Int {

            val defaultColorValue =
                PaletteColors.findColor(appContext, colorName, palette)

            return if (defaultColorValue != null) {
                defaultColorValue
            } else {

                when (colorName) {
                    PaletteValues.ACTION_TEXT ->
                        actionTextColor ?: PaletteColors.brandColor

                    PaletteValues.ACTION_DISABLE_TEXT ->
                        disableTextColor ?: PaletteColors.brandColor

                    PaletteValues.TEXT ->
                        textColor ?: PaletteColors.brandColor

                    else ->
                        super.color(colorName)
                }
            }
        }
    }

    /**
     * As a fun interface it can be passed as a lambda.
     */
    fun interface ActionListener {

        fun onActionSelected(data: ChatActionData)

    }
}
