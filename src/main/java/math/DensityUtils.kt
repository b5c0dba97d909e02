package math

import kotlin.math.roundToInt

object DensityUtils {
    /** Pixels rounded to the nearest whole pixel. */
    @JvmStatic
    fun roundPixels(pixels: Float): Int = pixels.roundToInt()
}
