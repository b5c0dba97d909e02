/*
 * Combines the dialog's style classes into one ContentBinder and fixes their order. The default
 * style runs first, then at most one background-specific style chosen by the layout's background
 * style, then the layout settings from the data. Each later step overrides what the earlier ones
 * set.
 */
package app.dialog.layout

import android.view.View
import app.form2.DecorationType
import com.gardafen.members.sdk.data.TDDialog

/**
 * Applies the default style, then the style for the layout's background style, then the layout settings.
 */
internal class DialogStyler(
  shade: View,
  dialog: View,
  closeButton: View
) : ContentBinder {
  private val defaultStyle: DefaultDialogStyle = DefaultDialogStyle(shade, dialog, closeButton)
  /**
   * Each background style is created only the first time a dialog with that background style is
   * applied.
   */
  private val baseStyleLazy: Lazy<CompactDialogStyle> = lazy { 
      CompactDialogStyle(dialog, closeButton) 
  }
  private val stickerStyleLazy: Lazy<StickerSheetDialogStyle> = lazy { 
      StickerSheetDialogStyle(shade, dialog, closeButton) 
  }
  private val layoutApplier: DialogLayoutApplier = DialogLayoutApplier(shade, dialog)
  
  private val baseStyle: CompactDialogStyle 
    get() = baseStyleLazy.value

  private val stickerStyle: StickerSheetDialogStyle 
    get() = stickerStyleLazy.value

  override fun apply(dialogData: TDDialog) {
    defaultStyle.apply(dialogData)

    when (dialogData.layout?.backgroundStyle) {
      DecorationType.DIALOG_BASE_V1 -> baseStyle.apply(dialogData)
      DecorationType.DIALOG_STICKERSHEET -> stickerStyle.apply(dialogData)
      else -> { }
    }

    layoutApplier.apply(dialogData)
  }
}
