/*
 * Maps the keys "left", "center" and "right" to constants, and fromValue returns null for any
 * other key.
 */
package app.form2

enum class TextAlignment(val value: String) {
    LEFT("left"),
    CENTER("center"),
    RIGHT("right");

    companion object {
        @JvmStatic
        fun fromValue(value: String): TextAlignment? {
            return TextAlignment.entries.find { it.value == value }
        }
    }
}
