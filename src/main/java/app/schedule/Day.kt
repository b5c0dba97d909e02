/*
 * Lists the two days a slot can fall on, each with its display string.
 */
package app.schedule

import enums2.EnumAdapter
import app.ui.StringSource

enum class Day(override val string: String): StringSource {

    TODAY("Today"),
    TOMORROW("Tomorrow");

    companion object Factory : EnumAdapter<Day>(Day::class)
}
