/*
 * Checks AvailabilityFinder.nextSlot, which moves a requested slot onto the slot grid and inside
 * opening hours, rolling to the next day once today's hours have passed.
 */
package app.schedule;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** The next bookable slot the date picker offers: the slot grid, opening hours, and the roll to tomorrow. */
public class AvailabilityFinderTest {
    /**
     * The finder uses the machine's own zone, so its notion of today matches Calendar.getInstance
     * below.
     */
    private static final String ZONE = TimeZone.getDefault().getID();

    private static TimeSlot slot(Day day, int hour, int minute) {
        return new TimeSlot(day, new TimeOfDay(hour, minute));
    }

    @Test
    public void tomorrowsSlotsAlignToTheGridWithinOpeningHours() {
        // With hours 9 to 17 and a 30-minute grid: 10:10 rounds up to 10:30, 6:10 moves to the
        // 9:00 opening, and 20:00 is clamped back to 17:00 on the same day.
        AvailabilityFinder finder = new AvailabilityFinder(9, 17, ZONE, 30, 0f);
        assertEquals(slot(Day.TOMORROW, 10, 30), finder.nextSlot(slot(Day.TOMORROW, 10, 10)));
        assertEquals(slot(Day.TOMORROW, 9, 0), finder.nextSlot(slot(Day.TOMORROW, 6, 10)));
        assertEquals(slot(Day.TOMORROW, 17, 0), finder.nextSlot(slot(Day.TOMORROW, 20, 0)));
    }

    @Test
    public void todayPastClosingRollsToTomorrowsOpening() {
        AvailabilityFinder finder = new AvailabilityFinder(0, 0, ZONE, 1, 0f);
        Calendar now = Calendar.getInstance();
        // Only at exactly 00:00 has today's 00:00 opening not yet passed; at any other moment the
        // next slot is tomorrow's.
        boolean firstMinuteOfTheDay = now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) == 0;
        assertEquals(slot(firstMinuteOfTheDay ? Day.TODAY : Day.TOMORROW, 0, 0), finder.nextSlot(slot(Day.TODAY, 12, 0)));
    }
}
