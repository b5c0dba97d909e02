/*
 * Holds the look of a button: a stroke thickness, a corner radius, and a background and stroke
 * color pair for each of six states (default, focused, warning, error, locked, disabled). Colors
 * are plain Int values stored as given; the companion's defaultStyle builds a preset whose
 * thickness comes from DimensionUtils.dip(1) and whose radius comes from Spacing.normal.
 */
package app.ui

import app.form2.Spacing
import units.DimensionUtils

/**
 * As a data class, equals, hashCode and copy cover all fourteen properties, so copy can change one
 * state's colors and keep the rest.
 */
data class ButtonStyle(
    val thickness: Int, // default: DimensionUtils.dip(1)
    val radius: Float, // default: Spacing.normal
    val defaultBackgroundColor: Int,
    val defaultStrokeColor: Int,
    val focusedBackgroundColor: Int,
    val focusedStrokeColor: Int,
    val warningBackgroundColor: Int,
    val warningStrokeColor: Int,
    val errorBackgroundColor: Int,
    val errorStrokeColor: Int,
    val lockedBackgroundColor: Int,
    val lockedStrokeColor: Int,
    val disabledBackgroundColor: Int,
    val disabledStrokeColor: Int
) {
    /**
     * Replaces the generated text, listing every property in declaration order under the label
     * PulseComponentStyle.
     */
    override fun toString(): String {
        return "PulseComponentStyle(thickness=$thickness, radius=$radius, " +
            "defaultBackgroundColor=$defaultBackgroundColor, defaultStrokeColor=$defaultStrokeColor, " +
            "focusedBackgroundColor=$focusedBackgroundColor, focusedStrokeColor=$focusedStrokeColor, " +
            "warningBackgroundColor=$warningBackgroundColor, warningStrokeColor=$warningStrokeColor, " +
            "errorBackgroundColor=$errorBackgroundColor, errorStrokeColor=$errorStrokeColor, " +
            "lockedBackgroundColor=$lockedBackgroundColor, lockedStrokeColor=$lockedStrokeColor, " +
            "disabledBackgroundColor=$disabledBackgroundColor, disabledStrokeColor=$disabledStrokeColor)"
    }

    companion object {
        /**
         * A new instance is built on each call. Arguments follow constructor order: thickness,
         * radius, then background/stroke pairs for default, focused, warning, error, locked and
         * disabled.
         */
        fun defaultStyle() = ButtonStyle(
                DimensionUtils.dip(1),
                Spacing.normal,
                -1,
                -7236717,
                -1,
                -16752388,
                -1,
                -5605883,
                -1,
                -3591910,
                -525831,
                -7236717,
                -1709848,
                -7236717
            )
    }
}
