package app.dialog.layout

import android.view.View
import units.DimensionUtils as DimensionUtils2
import com.gardafen.members.sdk.data.TDDialog

/**
 * Style applied for the DIALOG_BASE_V1 background style, on top of the default style.
 */
internal class CompactDialogStyle : ContentBinder {
  private val dialog: View
  private val closeButton: View

  constructor(dialog: View, closeButton: View) {
    this.dialog = dialog
    this.closeButton = closeButton
  }

  /**
   * Runs after the default style, so only the padding and close button differ from it; the 20dp
   * bottom padding becomes 0.
   */
  override fun apply(dialogData: TDDialog) {
    val padding = DimensionUtils2.dpToPx(8)
    dialog.setPadding(padding, 0, padding, 0)
    closeButton.visibility = View.GONE
  }
}
