/*
 * Applies the data-driven parts of a dialog's look on top of whatever the styles set: shade color,
 * layout height, background, elevation, inner padding, corners, vertical gravity and outer
 * padding. Every setting is optional, and a null value leaves the view as it was. The layout
 * params are edited in place and reassigned at the end.
 */
package app.dialog.layout

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.fields.applyLayoutCorners
import app.fields.applyPadding
import app.form2.DimensionUnit
import app.form2.VerticalAlignment
import app.ui.ColorUtils2
import units.DimensionUtils as DimensionUtils2
import com.gardafen.members.sdk.data.TDDialog

internal class DialogLayoutApplier(
  private val shade: View,
  private val dialog: View
) : ContentBinder {
  override fun apply(dialogData: TDDialog) {
    dialogData.shadeColor?.let {
      shade.setBackgroundColor(ColorUtils2.parseColor(dialog.context, it))
    }

    val params = dialog.layoutParams as FrameLayout.LayoutParams
    val layout = dialogData.layout

    layout?.let {
      it.height?.let {
        // CONTENT keeps the existing height, which is WRAP_CONTENT after DefaultDialogStyle; DP
        // sets a fixed height; other units change nothing.
        when (it.type) {
          DimensionUnit.CONTENT -> {
            dialog.minimumHeight = 0
          }
          DimensionUnit.DP -> {
            dialog.minimumHeight = 0
            params.height = DimensionUtils2.toPixels(it.amount)
          }
          else -> { }
        }
      }
      it.backgroundColor?.let {
        dialog.setBackgroundColor(ColorUtils2.parseColor(dialog.context, it))
      }

      it.elevation?.let {
        dialog.elevation = DimensionUtils2.floatToPixels(it.toFloat())
      }

      it.innerPadding?.let {
        dialog.applyPadding(it)
      }

      dialog.applyLayoutCorners(it)
    }

    val alignYParent = layout?.alignYParent

    // A null alignment or any other value keeps the gravity that the styles set.
    if (alignYParent == VerticalAlignment.TOP) {
      params.gravity = Gravity.TOP
    } else if (alignYParent == VerticalAlignment.CENTER) {
      params.gravity = Gravity.CENTER
    } else if (alignYParent == VerticalAlignment.BOTTOM) {
      params.gravity = Gravity.BOTTOM
    }

    dialogData.padding?.let {
      params.applyPadding(it)
    }

    dialog.layoutParams = params
  }

}
