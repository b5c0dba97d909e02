package utils

import android.view.View
import com.gardafen.members.sdk.views.Padding
import units.dp

object TextConverter {
    /** The text to show for a possibly missing value: null shows as empty. */
    @JvmStatic fun convert(text: CharSequence?): CharSequence = text ?: ""
}

/** Sets the view's inner padding from a layout padding given in dp. */
fun applyPadding(view: View, padding: Padding) =
    view.setPadding(padding.left.dp, padding.top.dp, padding.right.dp, padding.bottom.dp)
