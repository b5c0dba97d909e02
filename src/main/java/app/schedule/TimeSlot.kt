/*
 * Pairs a Day with a TimeOfDay as an immutable value. Two slots are equal only when both parts
 * match, and the hash combines both parts. The component functions allow destructuring such as val
 * (day, time) = slot.
 */
package app.schedule

class TimeSlot(private val day: Day, private val time: TimeOfDay) {

    val slotDay: Day get() = day
    val slotTime: TimeOfDay get() = time

    operator fun component1(): Day = day

    operator fun component2(): TimeOfDay = time

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeSlot) return false

        if (day != other.day) return false
        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        var result = day.hashCode()
        result = 31 * result + time.hashCode()
        return result
    }

    override fun toString(): String {
        return "TimeSlot(day=$day, time=$time)"
    }
}
