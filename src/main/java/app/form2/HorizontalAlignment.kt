package app.form2

enum class HorizontalAlignment(val value: String) {
    LEFT("left"),
    CENTER("center"),
    RIGHT("right");

    companion object {
        /**
         * Converts the provided [value] to a [HorizontalAlignment] value.
         * @return The [HorizontalAlignment] value if found, null otherwise.
         */
        @JvmStatic
        fun fromValue(
            value: String
        ): HorizontalAlignment? {
            // The match is exact and case-sensitive. Unknown strings give null, not an exception.
            return values().firstOrNull { it.value == value }
        }
    }
}
