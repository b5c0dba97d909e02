package app.form2

enum class VerticalAnchor(val value: String) {
    ABOVE("above"),
    TOP("top"),
    CENTER("center"),
    BASELINE("baseline"),
    BOTTOM("bottom"),
    BELOW("below");

    companion object {
        /**
         * Converts the provided [value] to a [VerticalAnchor] value.
         * @return The [VerticalAnchor] value if found, null otherwise.
         */
        @JvmStatic
        fun fromValue(
            value: String
        ): VerticalAnchor? {
            // The match is exact and case-sensitive. Unknown strings give null, not an exception.
            return values().firstOrNull { it.value == value }
        }
    }
}
