package app.form2

enum class TextDirection(val value: String) {
    LEFTWARD("leftward"),
    LEFT("left"),
    CENTER("center"),
    RIGHT("right"),
    RIGHTWARD("rightward");

    companion object {
        /**
         * Converts the provided [value] to a [TextDirection] value.
         * @return The [TextDirection] value if found, null otherwise.
         */
        @JvmStatic
        fun fromValue(
            value: String
        ): TextDirection? {
            // The match is exact and case-sensitive. Unknown strings give null, not an exception.
            return values().firstOrNull { it.value == value }
        }
    }
}
