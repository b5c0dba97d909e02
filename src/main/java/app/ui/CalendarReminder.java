/*
 * Runs a visit-reminder flow on Android's calendar provider. start stores the screen, activity,
 * provider name and tracking action, then shows an opt-in dialog, runs the caller's task at once,
 * or asks for the READ and WRITE calendar permissions. addVisitToCalendar turns a consult JSON
 * object into a 30-minute event on the device's primary calendar, with a 15-minute alert when the
 * date parses, and reports the outcome through SDK dialogs. Each step of the flow is reported
 * through SdkCore.trackAction with the stored action and screen: prompt accepted or rejected,
 * permission granted or denied, event added or already present. The instance fields are filled
 * only by start, so it must run before the other instance methods.
 */
package app.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Pair;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.ui.DialogDismissListener;
import com.gardafen.members.sdk.views.ClickActionListener;

import app.screens2.BaseScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.json.JSONObject;

public final class CalendarReminder {
    /**
     * Activity used for dialogs, the main-thread handler, permission requests and content queries;
     * null until start runs.
     */
    MainActivity activity;
    /**
     * Taken from the screen in start and passed to SdkUtils.formatDateTime when building the
     * success text.
     */
    private String providerName;
    /**
     * Tracking action and screen passed with each trackAction call; both are set by start.
     */
    private Action action;
    private BaseScreen visitSession;

    public CalendarReminder() {
    }

    /**
     * Handles the Okay choice of the opt-in dialog. It records the acceptance, stores the
     * calendar-allowed preference so isCalendarUnavailable turns false, and closes the dialog.
     * With both permissions already granted, the runnable is posted to the main handler, and a
     * null runnable is skipped. Otherwise the permission request is made and the runnable waits
     * for its result.
     */
    private void requestAccessAndRun(final Runnable runnable) {
        SdkCore.trackAction(action, CalendarStatus.CALENDAR_INFO_PROMPT_ACCEPTED, visitSession);
        AppPreferences.getInstance().setCalendarAllowed(true);
        this.activity.dismissDialog(true);
        if (hasCalendarPermissions(this.activity)) {
            if (runnable != null) {
                activity.getMainHandler().post(runnable);
                return;
            }
            return;
        }
        requestCalendarPermission(runnable);
    }

    /**
     * Copies the year, month, day, hour and minute of dateTime into a Calendar in the device's
     * default zone. It then moves the instant by that zone's raw offset, plus the DST saving when
     * the built date falls in daylight time. A null input stands for the current moment. For
     * example, fields reading 14:00 in a zone at UTC-5 outside daylight time have 5 hours taken
     * off, so the returned calendar reads 09:00.
     */
    private Calendar toLocalCalendar(DateTime dateTime) {
        if (dateTime == null) {
            dateTime = new DateTime(Calendar.getInstance().getTimeInMillis());
        }

        Calendar calendar = Calendar.getInstance();
        // Joda months run 1 to 12 while Calendar months run 0 to 11, hence the minus one; seconds
        // and milliseconds keep the values getInstance gave them.
        calendar.set(dateTime.getYear(), dateTime.getMonthOfYear() - 1,
                dateTime.getDayOfMonth(), dateTime.getHourOfDay(),
                dateTime.getMinuteOfHour());

        Date date;
        // Checked on the date built from the fields, so whether DSTSavings is added follows the
        // scheduled date rather than today.
        if (calendar.getTimeZone().inDaylightTime(calendar.getTime())) {
            date = new Date(calendar.getTime().getTime() +
                    calendar.getTimeZone().getRawOffset() +
                    calendar.getTimeZone().getDSTSavings());
            calendar.setTime(date);
        } else {
            date = new Date(calendar.getTime().getTime() +
                    calendar.getTimeZone().getRawOffset());
            calendar.setTime(date);
        }

        return calendar;
    }

    /**
     * Column order matters: queryCalendarInfo reads the ID at index 0 and IS_PRIMARY at index 4.
     */
    public static final String[] CALENDAR_PROJECTION = {CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.IS_PRIMARY};


    /**
     * Scans every calendar the provider returns and keeps the ID and display name of the last row
     * marked primary, as an Integer and String pair. With no primary row, or when the query throws
     * (for example without READ_CALENDAR), the pair stays at -1 and an empty name. Callers treat
     * -1 as no calendar to write to.
     */
    public static Pair queryCalendarInfo(MainActivity activity) {
        int defaultCalendarId = -1;
        String defaultCalendarName = "";

        try {
            Cursor cursor = activity.getContentResolver()
                    .query(CalendarContract.Calendars.CONTENT_URI,
                            CALENDAR_PROJECTION, null, null, null);
            while (cursor.moveToNext()) {
                long calID = cursor.getLong(0);
                // IS_PRIMARY is read as text and compared to "1"; a later primary row overwrites
                // an earlier one.
                if (cursor.getString(4).equals("1")) {
                    defaultCalendarId = (int) calID;
                    defaultCalendarName = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                }
            }
            cursor.close();

        } catch (Exception ignored) {
        }

        return new android.util.Pair<>(defaultCalendarId, defaultCalendarName);
    }

    /**
     * True only when isCalendarUnavailable is false and both READ and WRITE permissions are
     * granted.
     */
    public static boolean canWriteCalendar(MainActivity activity) {
        return !isCalendarUnavailable() && hasCalendarPermissions(activity);
    }

    /**
     * Both permissions must be granted; either one missing returns false.
     */
    private static boolean hasCalendarPermissions(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    private String getSaveFailureMessage() {
        return SdkCore.config.localize("Visit could not be saved to your calendar. " +
                "Please grant us permission to do so in settings.");
    }

    /**
     * Shows the success dialog with one purple Okay button that closes it, unless the activity is
     * closing or dialogs are suppressed. A null body becomes Success, and the calendar name is
     * formatted into the localized calendar label.
     */
    private void showEventAddedDialog(String visitMaybe, String contentMaybe, String calendarMaybe) {
        if (activity.isClosing() || activity.appState.dialogsSuppressed)
            return;
        if (contentMaybe == null) {
            contentMaybe = "Success";
        }
        String okText = SdkCore.config.localize("Okay");

        ArrayList<Field> actionFields = new ArrayList<>();
        Field closeField = new Field();
        closeField.title = okText;
        closeField.color = "purple";
        ClickActionListener closeListener = new ClickActionListener() {
            @Override
            public void onClick(Field clickedField) {
                activity.dismissDialog(true);
            }
        };
        closeField.clickActionListener = closeListener;
        actionFields.add(closeField);

        activity.showDialog(visitMaybe, SdkCore.config.localize("Calendar: \"%s\"", calendarMaybe), contentMaybe, null, actionFields, false, null);
    }

    /**
     * True only when SdkUtils reports a non-standalone SDK and the stored preference has not
     * allowed calendar use; in standalone mode the preference is not read at all.
     */
    private static boolean isCalendarUnavailable() {
        return !SdkUtils.isStandaloneSdk() && !isCalendarEnabled();
    }

    private static boolean isCalendarEnabled() {
        AppPreferences preferences = AppPreferences.getInstance();
        return preferences.isCalendarAllowed();
    }

    /**
     * Replaces any open dialog with the opt-in prompt. The Okay button leads to
     * requestAccessAndRun, which uses the activity field rather than this parameter, so start must
     * have run first. The dismiss listener passed alongside the Not now label tracks a rejection.
     */
    public void promptToAddToCalendar(final MainActivity activity, final Runnable runnable) {
        activity.dismissDialog(false);

        ArrayList<Field> actionFields = new ArrayList<>();
        Field allowField = new Field();
        allowField.title = SdkCore.config.localize("Okay");
        allowField.color = "purple";
        ClickActionListener allowListener = new ClickActionListener() {
            @Override
            public void onClick(Field clickedField) {
                requestAccessAndRun(runnable);
            }
        };
        allowField.clickActionListener = allowListener;
        actionFields.add(allowField);
        activity.showDialog(SdkCore.config.localize("Put this on your calendar"),
                SdkCore.config.localize("Don't Forget"),
                SdkCore.config.localize("Enable calendar access to remind you of your visit"),
                SdkCore.config.localize("Not now"), actionFields, false,
                new DialogDismissListener() {
                    @Override
                    public void onDismiss() {
                        onCalendarPromptRejected();
                    }
                });
    }

    /**
     * Records a rejected prompt; addVisitToCalendar also calls it when writing is not possible.
     */
    public void onCalendarPromptRejected() {
        SdkCore.trackAction(action, CalendarStatus.CALENDAR_INFO_PROMPT_REJECTED, visitSession);
    }

    /**
     * Builds and inserts the event for one consult; missing JSON keys fall back to 0 for
     * consult_id and empty text for the strings. The event ID is the consult ID followed by the
     * text 8362, so consult 42 gives 428362. The same string is both checked by eventExists and
     * written as _id, so a repeat call for that consult shows the already-saved dialog. Writing
     * happens only when canWriteCalendar holds and a primary calendar was found; otherwise the
     * call is tracked as a rejected prompt and no dialog is shown.
     */
    public void addVisitToCalendar(final JSONObject consultInfo) {
        int consultId = consultInfo.optInt("consult_id");
        String consultType = consultInfo.optString("consult_type");
        String patientName = consultInfo.optString("patient_name");
        String eventTitle = SdkCore.config.getBrandName() + " " + consultType + " Visit";
        String eventDescription = SdkCore.config.getBrandName() + " Visit #" + consultId;

        String consultDetails;
        String consultDate = consultInfo.optString("scheduled_dt");
        DateTime scheduledDate = SdkUtils.parsePlusRawDate(consultDate);
        // If scheduled_dt cannot be parsed, the event starts now and hasReminder stays false, so
        // no reminder row is added.
        boolean hasReminder = (scheduledDate != null);
        if (scheduledDate == null) {
            scheduledDate = new DateTime(Calendar.getInstance().getTimeInMillis());
        }

        Calendar calendarStartTime = toLocalCalendar(scheduledDate);
        Calendar endDate = Calendar.getInstance();
        // 30 * 60 * 1000 is 1,800,000 ms, so each event lasts 30 minutes from its start.
        endDate.setTimeInMillis(calendarStartTime.getTimeInMillis() + 30 * 60 * 1000);

        // Formats the raw scheduled_dt string, not the parsed date, for the success dialog.
        consultDetails = consultType + "\n"
                + "for " + patientName + "\n"
                + SdkUtils.formatDateTime(providerName, consultDate);

        // Any open dialog is dismissed before the failure dialog replaces it.
        if (eventExists(activity, consultId + "8362")) {
            SdkCore.trackAction(action, CalendarStatus.CALENDAR_EVENT_ALREADY_EXISTS, visitSession);
            activity.dismissDialog(true);
            showFailureDialog(SdkCore.config.localize("Visit already saved to calendar"));
            return;
        }

        Pair queryCalendarInfo = queryCalendarInfo(activity);
        // The first element is the Integer built by queryCalendarInfo; -1 means no primary
        // calendar was found.
        if (canWriteCalendar(this.activity) && (Integer) queryCalendarInfo.first != -1) {
            try {
                long eventId;
                ContentResolver contentResolver = activity.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("dtstart", calendarStartTime.getTimeInMillis());
                contentValues.put("dtend", endDate.getTimeInMillis());
                contentValues.put("title", eventTitle);
                contentValues.put("_id", consultId + "8362");
                contentValues.put("description", eventDescription);
                contentValues.put("calendar_id", (Integer) queryCalendarInfo.first);
                // The event time zone is the device default zone ID, the same zone toLocalCalendar
                // worked in.
                contentValues.put("eventTimezone", Calendar.getInstance().getTimeZone().getID());

                Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, contentValues);

                // insert returns the new row URI, whose last segment is the numeric row ID. A null
                // URI or segment marks failure with -1, while a non-numeric segment throws into
                // the catch below.
                if (uri == null || uri.getLastPathSegment() == null) {
                    eventId = -1;
                } else {
                    eventId = Long.parseLong(uri.getLastPathSegment());
                }

                if (eventId != -1) {
                    // The reminder fires 15 minutes before the start, and method 1 is
                    // CalendarContract.Reminders.METHOD_ALERT; the result of this insert is not
                    // checked.
                    if (hasReminder) {
                        ContentValues reminderValues = new ContentValues();
                        reminderValues.put("minutes", 15);
                        reminderValues.put("event_id", eventId);
                        reminderValues.put("method", 1);
                        contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
                    }
                    SdkCore.trackAction(action, CalendarStatus.CALENDAR_EVENT_ADDED, visitSession);
                    showEventAddedDialog(SdkCore.config
                            .localize("Visit event was added"), consultDetails, (String) queryCalendarInfo.second);
                    return;
                }
                showFailureDialog(SdkCore.config.localize("Visit could not be saved to calendar"));
            } catch (Exception e) {
                Logger2.logError(this, e.getMessage());
                showFailureDialog(SdkCore.config.localize("Visit could not be saved to calendar"));
            }
        } else {
            onCalendarPromptRejected();
        }
    }

    /**
     * Entry point that stores the screen's activity, provider name and action for all later calls.
     * If the calendar is unavailable, the opt-in prompt is shown and runnable waits on it. With
     * both permissions granted, runnable is posted to the main handler. Otherwise the permissions
     * are requested, but only when runnable is non-null.
     */
    public void start(BaseScreen visitSession, Action action, Runnable runnable) {
        this.visitSession = visitSession;
        this.providerName = visitSession.getProviderName();
        this.activity = visitSession.activity;
        this.action = action;
        if (CalendarReminder.isCalendarUnavailable()) {
            this.promptToAddToCalendar(activity, runnable);
        } else if (hasCalendarPermissions(this.activity)) {
            activity.getMainHandler().post(runnable);
        } else if (runnable != null) {
            requestCalendarPermission(runnable);
        }
    }

    /**
     * Looks up the events table by _id with eventID as the only selection argument, and is true
     * only when at least one row matches. A null cursor or any exception gives false, so the
     * caller goes on to insert.
     */
    public boolean eventExists(Context context, String eventID) {
        Cursor cur = null;
        ContentResolver cr = context.getContentResolver();
        Uri calendarTable = Uri.parse("content://com.android.calendar/events");

        try {
            cur = cr.query(calendarTable, new String[]{"_id"}, " _id = ? ", new String[]{eventID}, null);
            return (cur != null && cur.getCount() > 0 && cur.moveToFirst());

        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * Shows message under a localized Failure title with a gray close button; does nothing when
     * the activity is closing or dialogs are suppressed.
     */
    public void showFailureDialog(String message) {
        if (activity.isClosing() || activity.appState.dialogsSuppressed)
            return;

        ArrayList<Field> actionFields = new ArrayList<>();
        Field closeField = new Field();
        closeField.title = SdkCore.config.localize("Okay");
        closeField.color = "gray";
        closeField.image = "icn-close-white";

        ClickActionListener closeListener;
        closeListener = new ClickActionListener() {
            @Override
            public void onClick(Field clickedField) {
                activity.dismissDialog(true);
            }
        };
        closeField.clickActionListener = closeListener;
        actionFields.add(closeField);
        activity.showDialog(message, SdkCore.config.localize("Failure"), null, null, actionFields, false, null);
    }

    /**
     * Returns at once when both permissions are already held, without running runnable; start and
     * requestAccessAndRun check first and post it themselves in that case. Otherwise it installs a
     * result listener on the activity, marks the activity as awaiting a result, and asks for
     * WRITE_CALENDAR then READ_CALENDAR under request code 908123.
     */
    private void requestCalendarPermission(final Runnable runnable) {
        if (hasCalendarPermissions(this.activity))
            return;

        this.activity.setPermissionResultListener(new PermissionResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Cleared before any check, so the flag drops even for a result carrying another
                // request code.
                activity.awaitingPermissionResult = false;
                // Must match the code passed to requestPermissions below; results for other codes
                // show the save-failure dialog.
                if (requestCode == 908123) {
                    // Two results are expected, one per requested permission, and 0 is
                    // PackageManager.PERMISSION_GRANTED; both must be granted for runnable to be
                    // posted. A denial is tracked and shows the settings message. A result array
                    // of any other length, such as an empty one, shows that message untracked.
                    if (grantResults.length == 2) {
                        if (grantResults[0] == 0 && grantResults[1] == 0) {
                            SdkCore.trackAction(action, CalendarStatus.CALENDAR_PERMISSION_GRANTED, visitSession);
                            if (runnable != null) {
                                activity.getMainHandler().post(runnable);
                            }
                            return;
                        }
                        SdkCore.trackAction(action, CalendarStatus.CALENDAR_PERMISSION_DENIED, visitSession);
                        showFailureDialog(getSaveFailureMessage());
                        return;
                    }
                    showFailureDialog(getSaveFailureMessage());
                } else {
                    showFailureDialog(getSaveFailureMessage());
                }
            }
        });

        // Set just before the request, so the activity knows a result is pending.
        this.activity.awaitingPermissionResult = true;
        this.activity.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                908123);
    }
}
