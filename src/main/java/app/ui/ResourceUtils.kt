/*
 * Converts dimension resources and dp values to whole pixel counts.
 */
package app.ui

import android.content.Context
import units.DimensionUtils

object ResourceUtils {
    
    @JvmStatic
    fun getPixelOffset(context: Context, resId: Int): Int {
        return context.resources.getDimensionPixelOffset(resId)
    }

    @JvmStatic
    fun dpToPixels(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // The value is dp times screen density, e.g. 10 dp at density 2.5 gives 25 px.
        return DimensionUtils.roundToInt(dp * density)
    }
}
