/*
 * Turns the dialog into a sheet pinned to the bottom edge, overriding what DefaultDialogStyle set.
 * The sheet has no shade, no padding, no margins and no close button, and uses its own drawable
 * background.
 */
package app.dialog.layout

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.res.DrawableIds
import com.gardafen.members.sdk.data.TDDialog

/**
 * Style applied for the DIALOG_STICKERSHEET background style: a sheet anchored to the bottom without a shade.
 */
internal class StickerSheetDialogStyle : ContentBinder {
  private val shade: View
  private val dialog: View
  private val closeButton: View

  constructor(shade: View, dialog: View, closeButton: View) {
    this.shade = shade
    this.dialog = dialog
    this.closeButton = closeButton
  }

  override fun apply(dialogData: TDDialog) {
    shade.visibility = View.GONE

    dialog.setPadding(0, 0, 0, 0)
    dialog.setBackgroundResource(DrawableIds.STICKER_SHEET_BACKGROUND)
    // Height is left as the earlier styles set it; DialogLayoutApplier may still change it
    // afterwards.
    val layoutParams = dialog.layoutParams as FrameLayout.LayoutParams
    layoutParams.gravity = Gravity.BOTTOM
    layoutParams.setMargins(0, 0, 0, 0)
    dialog.layoutParams = layoutParams
    closeButton.visibility = View.GONE
  }
}
