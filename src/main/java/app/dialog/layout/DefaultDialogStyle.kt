/*
 * Gives the dialog its base look before any background-specific style or layout settings run. It
 * sets a visible tinted shade, fixed padding, a drawable background, centered wrap-content
 * placement with side margins, and a visible close button.
 */
package app.dialog.layout

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.res.DrawableIds
import app.ui.ColorUtils2 as ColorUtils
import units.DimensionUtils as DimensionUtils2
import com.gardafen.members.sdk.data.TDDialog

/**
 * Default dialog style, applied to every dialog before any background-specific style.
 */
internal class DefaultDialogStyle(
  private val shade: View,
  private val dialog: View,
  private val closeButton: View
) : ContentBinder {
  override fun apply(dialogData: TDDialog) {
    shade.visibility = View.VISIBLE
    shade.setBackgroundColor(ColorUtils.withAlpha(-11118761, 0.7f))

    val padding = DimensionUtils2.dpToPx(8)
    dialog.setPadding(
      padding,
      padding,
      padding,
      DimensionUtils2.dpToPx(20)
    )
    dialog.setBackgroundResource(DrawableIds.DIALOG_BACKGROUND)
    // Clears the minimum height, elevation and outline, so values left on the same views by an
    // earlier apply, such as DialogLayoutApplier's, do not carry over.
    dialog.minimumHeight = 0
    dialog.elevation = 0f
    dialog.clipToOutline = false
    dialog.outlineProvider = null
    // The cast fails unless the dialog's parent is a FrameLayout.
    val layoutParams = dialog.layoutParams as FrameLayout.LayoutParams
    layoutParams.gravity = Gravity.CENTER
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    val gutter = DimensionUtils2.dpToPx(16)
    layoutParams.setMargins(
      gutter,
      0,
      gutter,
      0
    )
    
    dialog.layoutParams = layoutParams
    closeButton.visibility = View.VISIBLE
  }
}
