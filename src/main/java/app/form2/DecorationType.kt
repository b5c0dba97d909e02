package app.form2

enum class DecorationType(val value: String) {
    DIALOG_STICKERSHEET("dialog-stickersheet"),
    DIALOG_BASE_V1("dialog-base-v1"),
    DASHED_BORDER("dashed-border"),
    DASHED_LINE_VERTICAL("dashed-line-vertical"),
    DASHED_LINE_HORIZONTAL("dashed-line-horizontal"),
    DROP_SHADOW("drop-shadow");

    companion object {
        /**
         * Converts the provided [value] to a [DecorationType] value.
         * @return The [DecorationType] value if found, null otherwise.
         */
        @JvmStatic
        fun fromValue(
            value: String
        ): DecorationType? {
            // The match is exact and case-sensitive, including the hyphens. Unknown strings give
            // null, not an exception.
            return values().firstOrNull { it.value == value }
        }
    }
}
