package app.ui;

import java.util.Locale;

/** Outcomes of the calendar reminder flow; the key names the tracking entry. */
public enum CalendarStatus {
    CALENDAR_INFO_PROMPT_ACCEPTED,
    CALENDAR_INFO_PROMPT_REJECTED,
    CALENDAR_PERMISSION_GRANTED,
    CALENDAR_PERMISSION_DENIED,
    CALENDAR_EVENT_ADDED,
    CALENDAR_EVENT_ALREADY_EXISTS;

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }
}
