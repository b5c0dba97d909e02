/*
 * Builds rounded-rectangle outline providers for views.
 */
package videocall

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

object OutlineProviders {
    fun roundedCorners(radius: Number): ViewOutlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The size is read on each call, so the outline follows the view's resizes.
            outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
        }
    }
}
