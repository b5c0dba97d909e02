/*
 * Lists the slide, fade and none transitions with their string keys. Its Factory companion is an
 * EnumAdapter built for this enum.
 */
package app.form2

import enums2.EnumAdapter
import app.ui.StringSource

enum class TransitionType(override val string: String) : StringSource {
    SLIDE("slide"),
    FADE("fade"),
    NONE("none");

    companion object Factory : EnumAdapter<TransitionType>(TransitionType::class, true)

}
