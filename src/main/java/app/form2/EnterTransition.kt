/*
 * Named entrance animations, each carrying the string it exposes as a StringSource; the companion
 * is an EnumAdapter over this enum.
 */
package app.form2

import app.ui.StringSource
import enums2.EnumAdapter

enum class EnterTransition(override val string: String): StringSource {

    SLIDE_FROM_BOTTOM("slide-from-bottom"),

    SLIDE_FROM_TOP("slide-from-top"),

    FADE_IN("fade-in"),

    NONE("none");

    companion object Factory : EnumAdapter<EnterTransition>(EnterTransition::class)
}
