/*
 * Holds an hour and a minute with value equality. Construction throws IllegalArgumentException for
 * an hour outside 0..23 or a minute outside 0..59. toString pads both fields, so hour 9 and minute
 * 5 print as 09:05, and AvailabilityFinder also uses the companion checks.
 */
package app.schedule

class TimeOfDay(val hour: Int, val minute: Int) {
    init {
        checkHour(hour)
        checkMinute(minute)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeOfDay) return false

        if (hour != other.hour) return false
        if (minute != other.minute) return false

        return true
    }

    override fun hashCode(): Int {
        val result = hour.hashCode()
        return 31 * result + minute.hashCode()
    }

    override fun toString(): String {
        return String.format("%02d:%02d", hour, minute)
    }

    companion object {
        fun checkHour(hour: Int) {
            require(hour in 0..23) { "Hour must be in range 0..23" }
        }

        fun checkMinute(minute: Int) {
            require(minute in 0..59) { "Minute must be in range 0..59" }
        }
    }
}
