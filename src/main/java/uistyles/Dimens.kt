/*
 * Holds one compile-time Float constant, inlined wherever it is used.
 */
package uistyles

object Dimens {
    const val PREVIEW_HEIGHT = 240f
}
