package com.gardafen.members.sdk.views.rows

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.DimenIds
import app.core.DrawableIds
import app.core.LayoutIds
import app.core.ResourceIds
import app.messages.MessageV2Row
import app.screens.TableScreen
import app.ui.ColorUtils2
import app.ui.FontStyles
import app.palette.isNotEmptyPalette
import android.content.Context
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.TDFont
import com.gardafen.members.sdk.data.palette.PaletteValues
import com.gardafen.members.sdk.data.rows.MessageInboxTableRowData
import com.gardafen.members.sdk.data.rows.TableRowData
import com.gardafen.members.sdk.views.PlaceholderView
import com.gardafen.members.sdk.views.TdAvatarInitials
import com.gardafen.members.sdk.views.WebImageView
import palette.ColorSet
import palette.ColorSetPalette

/**
 * The empty-state flag passed to the base class is tdMessageV2.isEmpty(), so a row with no message
 * uses the empty-state layout and skips avatar, accessory and listener binding.
 */
class MessageInboxRow(
  context: MainActivity,
  tableRowData: MessageInboxTableRowData,
  listViewController: TableScreen,
  layout: LinearLayout?,
  index: Int
) : MessageTableRow(
  context,
  tableRowData,
  listViewController,
  layout,
  index,
  tableRowData.tdMessageV2.isEmpty()
) {

  /**
   * Avatar background, avatar text and new-message colors come from the wrapped palette when it is
   * not empty. Otherwise they come from the constructor values, and other names go to the base
   * palette.
   */
  class AvatarColors(
    colorSet: ColorSet,
    context: Context,
    private val fieldColor: String?,
    private val avatarColor: String,
    private val avatarTextColor: String
  ) : ColorSetPalette(colorSet, context) {
    override fun colorString(colorName: PaletteValues): String {
      return when (colorName) {
        PaletteValues.AVATAR_BACKGROUND -> {
          if (palette.isNotEmptyPalette()) {
            palette.colorString(PaletteValues.AVATAR_BACKGROUND)
          } else {
            avatarColor
          }
        }
        PaletteValues.AVATAR_TEXT -> {
          if (palette.isNotEmptyPalette()) {
            palette.colorString(PaletteValues.AVATAR_TEXT)
          } else {
            avatarTextColor
          }
        }
        PaletteValues.NEW_MESSAGE -> {
          if (palette.isNotEmptyPalette())
            palette.colorString(PaletteValues.NEW_MESSAGE)
          else
            fieldColor ?: ""
        }
        else -> super.colorString(colorName)
      }
    }

  }

  val tableRowData: MessageInboxTableRowData

  private fun adjustRowLayout(listViewController: TableScreen?) {
    // rowData must be a MessageInboxTableRowData, or this cast throws.
    val spinnerPosition = (rowData as MessageInboxTableRowData).rowPosition
    listViewController?.container?.let { parentLayout ->
      val spinnerIndex: Int = spinnerPosition?.plus(1) ?: parentLayout.childCount - 2
      val spinnerView: View? = parentLayout.getChildAt(spinnerIndex)
      if (spinnerView is PlaceholderView) {
        spinnerView.layoutParams = LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          context.resources.getDimensionPixelSize(DimenIds.placeholderHeight)
        )
      }
    }
  }

  private fun bindAvatar(rowData: MessageInboxTableRowData) {
    val messageAvatarImage = findViewById<WebImageView>(ResourceIds.messageAvatarImage)
    val avatarInitials = findViewById<TdAvatarInitials>(ResourceIds.avatarInitials)
    // The literal string "null" counts as no URL, the same as a blank one.
    if (rowData.tdMessageV2.avatarUrl.isNotBlank() && rowData.tdMessageV2.avatarUrl != "null") {
      // The callback replaces the image with initials, the same as when there is no URL.
      messageAvatarImage.loadImageWithCallback(rowData.tdMessageV2.avatarUrl, {
        bindInitials(messageAvatarImage, avatarInitials, rowData, this)
      }, false)
    } else {
      bindInitials(messageAvatarImage, avatarInitials, rowData, this)
    }
  }

  private fun bindInitials(
    messageAvatarImage: WebImageView,
    avatarInitials: TdAvatarInitials,
    rowData: MessageInboxTableRowData,
    messageInboxRow: MessageInboxRow
  ) {
    // INVISIBLE keeps the image's space, so the initials overlay it without shifting the row.
    messageAvatarImage.visibility = View.INVISIBLE
    avatarInitials.visibility = View.VISIBLE
    rowData.tdMessageV2.let {
      val colorManager = rowData.colorManager
      colorManager.apply {
        avatarInitials.setAvatar(
          it.providerName,
          colorString(PaletteValues.AVATAR_BACKGROUND),
          colorString(PaletteValues.AVATAR_TEXT),
          colorString(PaletteValues.BORDER)
        )
      }
    }
    TDFont.setFont(
      avatarInitials,
      FontStyles.regularFont().fontWithSize(
        messageInboxRow.context,
        DimenIds.avatarInitialsTextSize
      )
    )
  }

  private fun tintIcon() {
    findViewById<ImageView>(ResourceIds.emptyStateIcon).let {
      it.setColorFilter(ColorUtils2.getPrimaryColor(it.context))
    }
  }

  private fun bindNewMessageIcon(rowData: MessageInboxTableRowData) {
    findViewById<ImageView>(ResourceIds.newMessageIcon).apply {
      setImageResource(DrawableIds.newMessageIndicator)
      // INVISIBLE rather than GONE keeps the indicator's space, so read and unread rows line up.
      if (isViewed()) {
        visibility = View.INVISIBLE
      } else {
        val colorString = rowData.colorManager.colorString(PaletteValues.NEW_MESSAGE)
        setColorFilter(ColorUtils2.parseColor(this@MessageInboxRow.context, colorString))
        visibility = View.VISIBLE
      }
    }
  }

  private fun isViewed(): Boolean {
    return (rowData as MessageInboxTableRowData).tdMessageV2.viewed
  }

  override fun bindSenderLabel(rowData: TableRowData) {
    super.bindSenderLabel(rowData)
    if (emptyState) {
      subLabelView.apply {
        text = rowData.subLabel
        visibility = View.VISIBLE
        TDFont.setFont(this, FontStyles.regularFont().withMediumBodySize(this@MessageInboxRow.context))
      }
    } else {
      // This is set after super.bindRowData, so this font wins over any font the base call
      // applies.
      TDFont.setFont(titleView, FontStyles.boldFont().fontWithSize(context, DimenIds.titleTextSize))
    }
  }

  override fun addRowView(
    listViewController: TableScreen?,
    rowData: TableRowData?,
    position: Int,
    container: LinearLayout?
  ) {
    // A row with a rowPosition inserts its children at that slot. Otherwise the base class handles
    // them.
    val spinnerPosition = (rowData as MessageInboxTableRowData).rowPosition
    spinnerPosition?.let {
      this.addRowToLayout(listViewController, rowData, position, container, spinnerPosition, true)
    } ?: run {
      super.addRowView(listViewController, rowData, position, container)
    }
  }

  override fun createAccessibilityDelegate(): androidx.core.view.AccessibilityDelegateCompat =
    MessageV2Row(this, (rowData as MessageInboxTableRowData).tdMessageV2)

  override fun inflateLayout() {
    val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    rowContainer = if (emptyState) {
      inflater.inflate(LayoutIds.messageInboxEmptyRow, null)
    } else {
      // The inflated content takes on this row's pressed and selected state.
      inflater.inflate(LayoutIds.messageInboxRow, null)
        ?.apply { isDuplicateParentStateEnabled = true }
    }
    addView(rowContainer)
  }

  /**
   * adjustRowLayout runs after addChildViews because it looks up the placeholder among the
   * container's current children.
   */
  override fun bindViews() {
    bindTitle(rowData)
    bindSenderLabel(rowData)
    bindSubLabel(rowData)
    if (!emptyState) {
      setRowClickAction(listener, rowData, this)
      if (rowData is MessageInboxTableRowData) {
        bindAvatar(rowData as MessageInboxTableRowData)
        bindNewMessageIcon(rowData as MessageInboxTableRowData)
      }
      applyBackground(listener, rowData, position)
      applyEllipsize(rowData)
    } else {
      tintIcon()
    }
    addRowView(listener, rowData, position, container)
    adjustRowLayout(listener)
  }

  override fun bindTitle(rowData: TableRowData?): TextView {
    val titleView = super.bindTitle(rowData)
    if (emptyState) {
      // The empty-state title wraps its text and uses a fixed black color instead of the row
      // styling.
      titleView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
      titleView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
      titleView.setTextColor(Color.BLACK)
      TDFont.setFont(titleView, FontStyles.boldFont().withHeaderSize(context))
    } else {
      TDFont.setFont(titleView, FontStyles.boldFont().fontWithSize(context, DimenIds.titleTextSize))
    }
    return titleView
  }

  init {
    this.tableRowData = tableRowData
  }
}
