/*
 * Each constant holds a float dp size to convert to pixels before use.
 */
package design

/** Size tokens of the form design, in dp. */
enum class Typography(val dp: Float) {
    INSET_S(8f),
    LAYOUT_S(8f),
    LAYOUT_M(16f),
    BODY_FONT_S(14f),
}
