/*
 * Lets a day build its slot, as in Day.TODAY.of(time).
 */
@file:JvmName("TimeSlotFactory")

package app.schedule

fun Day.of(time: TimeOfDay): TimeSlot {
    return TimeSlot(this, time);
}
