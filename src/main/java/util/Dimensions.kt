/*
 * Same rounding as units.DimensionUtils' Int.dp, with the system display density.
 */
package util

import android.content.res.Resources
import kotlin.math.roundToInt

val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()
