/*
 * AM and PM markers whose toString returns the display string, which TimeParser writes into the
 * text it parses.
 */
package app.schedule

import enums2.EnumAdapter
import app.ui.StringSource

enum class Meridiem(override val string: String): StringSource {
    AM("AM"), PM("PM");

    override fun toString(): String {
        return this.string;
    }

    companion object Factory : EnumAdapter<Meridiem>(Meridiem::class)
}
