/*
 * Non-null text returns unchanged, as the same instance.
 */
package utils

object TextConverter {
    /** The text to show; no text shows as empty. */
    @JvmStatic fun convert(text: CharSequence?): CharSequence = text ?: ""
}
