/*
 * Named exit animations, each carrying the string it exposes as a StringSource; the companion is
 * an EnumAdapter over this enum.
 */
package app.form2

import app.ui.StringSource
import enums2.EnumAdapter

enum class ExitTransition(override val string: String): StringSource {
    SLIDE_TO_BOTTOM("slide-to-bottom"),
    SLIDE_TO_TOP("slide-to-top"),
    FADE_OUT("fade-out"),
    NONE("none");

    companion object Factory : EnumAdapter<ExitTransition>(ExitTransition::class)
}
