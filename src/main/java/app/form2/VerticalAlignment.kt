package app.form2

enum class VerticalAlignment(val value: String) {
    TOP("top"),
    CENTER("center"),
    BOTTOM("bottom");

    companion object {
        /**
         * Converts the provided [value] to a [VerticalAlignment] value.
         * @return The [VerticalAlignment] value if found, null otherwise.
         */
        @JvmStatic
        fun fromValue(
            value: String
        ): VerticalAlignment? {
            // The match is exact and case-sensitive. Unknown strings give null.
            return values().firstOrNull { it.value == value }
        }
    }
}
