/*
 * Converts dp to pixels with the system display density; the overloads and extensions all reach
 * dpToPx, except toPx, which uses a context's density. @file:JvmName exposes the top-level members
 * to Java as class Dimensions.
 */
@file:JvmName("Dimensions")

package units

import android.content.Context
import android.content.res.Resources
import kotlin.math.roundToInt

object DimensionUtils {
    private val density: Float get() = Resources.getSystem().displayMetrics.density

    /**
     * Rounds to nearest: at density 2.625, 3 dp is 7.875 px and becomes 8; the Float overload
     * returns 7.875.
     */
    @JvmStatic fun dpToPx(dp: Int): Int = (dp * density).roundToInt()
    @JvmStatic fun dpToPx(dp: Float): Float = dp * density
    @JvmStatic fun dpToPxInt(dp: Int): Int = dpToPx(dp)
    @JvmStatic fun dpToPxFloat(dp: Float): Float = dpToPx(dp)
    @JvmStatic fun dp(dp: Int): Int = dpToPx(dp)
    @JvmStatic fun dp(dp: Float): Float = dpToPx(dp)
    @JvmStatic fun dip(dp: Int): Int = dpToPx(dp)
    @JvmStatic fun pixelsFromDp(dp: Int): Int = dpToPx(dp)
    @JvmStatic fun toPixels(dp: Int): Int = dpToPx(dp)
    /**
     * This overload applies no density and only rounds, so 7.5 becomes 8.
     */
    @JvmStatic fun toPixels(px: Float): Int = px.roundToInt()
    @JvmStatic fun toPixelSize(dp: Int): Int = dpToPx(dp)
    @JvmStatic fun resolve(dp: Float): Float = dpToPx(dp)
    @JvmStatic fun floatToPixels(dp: Float): Float = dpToPx(dp)
    @JvmStatic fun roundToInt(px: Float): Int = px.roundToInt()
    @JvmStatic fun toPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()
    @JvmStatic fun getPixelSize(context: Context, resId: Int): Int = context.resources.getDimensionPixelSize(resId)
}

val Int.dp: Int get() = DimensionUtils.dpToPx(this)
val Float.dp: Float get() = DimensionUtils.dpToPx(this)
/**
 * Goes through the Float overload, so 3.dpx gives 7.875 at density 2.625, where 3.dp gives 8.
 */
val Number.dpx: Float get() = DimensionUtils.dpToPx(toFloat())
fun Int.dpToPx(): Int = DimensionUtils.dpToPx(this)
fun Float.dpToPx(): Float = DimensionUtils.dpToPx(this)
fun dpToPx(dp: Number): Float = DimensionUtils.dpToPx(dp.toFloat())
