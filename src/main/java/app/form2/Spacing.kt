/*
 * Spacing values, converted from dp to px on every read.
 */
package app.form2

import units.DimensionUtils

object Spacing {
    /** The standard spacing between form elements, in px. */
    val normal: Float get() = DimensionUtils.dpToPx(8f)
}
