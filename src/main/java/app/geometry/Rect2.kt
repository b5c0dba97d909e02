/*
 * An immutable float rectangle given by its four edges, with an all-zero empty value.
 */
package app.geometry

data class Rect2(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    companion object {
        @JvmStatic
        fun empty() = Rect2(0f, 0f, 0f, 0f)
    }
}
