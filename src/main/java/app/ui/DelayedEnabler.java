/*
 * Disables a view and later re-enables it, recolors it, or both, at a time given in a JSON object,
 * or recolors it at once when that time has passed. The constructor does all the work:
 * parseTriggerType sets trigger, parseSecondsUntil turns enable_timestamp into seconds from now,
 * then setEnableTimer schedules a java.util.Timer task or runColorChange runs directly. The timer
 * task later reads the shared trigger, view and colorValue fields.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

import com.gardafen.members.sdk.views.FieldView;

public class DelayedEnabler {

    enum TriggerType {
        COLOR,
        ENABLE,
        ENABLE_WITH_COLOR
    }

    /**
     * Stays ENABLE when trigger_type is absent or empty, because parseTriggerType is then skipped.
     */
    private TriggerType trigger = TriggerType.ENABLE;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates this
     * object; the timer task uses it so the view is never touched from the timer thread.
     */
    private Handler handler = new Handler();
    private View view;
    /**
     * Parsed only for the two color triggers, and runColorChange is reached only for those
     * triggers, so the default 0 is never applied.
     */
    private int colorValue;

    public DelayedEnabler(final View view, final JSONObject obj) {
        this.view = view;
        String triggerType = obj.optString("trigger_type");

        if (!triggerType.isEmpty()) {
            parseTriggerType(triggerType);
        }

        if (trigger == TriggerType.COLOR || trigger == TriggerType.ENABLE_WITH_COLOR) {
            this.colorValue = ColorUtils2.parseColor(view.getContext(), obj.optString("color"));
        }

        // Null when enable_timestamp is missing or does not parse; the view is then left
        // untouched, even for color triggers.
        final Integer secondsDiff = parseSecondsUntil(obj);
        if (secondsDiff == null) {
            return;
        }

        Logger2.logInfo(this, "secondsDiff: " + secondsDiff);
        // A future time disables the view now, while a time now or in the past applies only the
        // color, and nothing for the ENABLE trigger.
        if (secondsDiff > 0) {
            if (trigger == TriggerType.ENABLE || trigger == TriggerType.ENABLE_WITH_COLOR) {
                this.view.setEnabled(false);
            }

            setEnableTimer(secondsDiff);
        } else if (trigger != TriggerType.ENABLE) {
            runColorChange();
        }
    }

    private Integer parseSecondsUntil(final JSONObject obj) {
        final String enableTimestamp = obj.optString("enable_timestamp");
        final DateTime now = new DateTime(System.currentTimeMillis());
        Integer out;
        DateTime enableDate;

        /*
            If timestamp not passed, field responds as normal from the start.
            Just calculate the timediff to enable field with delay
         */
        try {
            enableDate = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").parseDateTime(enableTimestamp);
            // Positive for a future time: an enable time 90 seconds ahead gives 90, one 90 seconds
            // ago gives -90.
            out = Seconds.secondsBetween(now, enableDate).getSeconds();
        } catch (Exception e) { // no timestamp
            out = null;
            Logger2.logError(this, "error parsing input values: " + e.getMessage());
        }

        return out;
    }

    private void runColorChange() {
        if (view instanceof FieldView) {
            ((FieldView) view).setBackgroundColorValue(colorValue);
        } else {
            view.setBackgroundColor(colorValue);
        }
    }

    private void setEnableTimer(final int secondsDiff) {
        // Beyond an hour no timer is scheduled, so the state the constructor set remains; the cap
        // also keeps secondsDiff * 1000 well inside int range (3600 * 1000 = 3,600,000).
        if (secondsDiff > 3600) { // 1 hour
            return;
        }

        Logger2.logInfo(this, "setting enable timer for " + secondsDiff + " seconds");
        TimerTask task = new TimerTask() {
            public void run() {
                handler.post(() -> {
                    if (trigger == TriggerType.ENABLE) {
                        view.setEnabled(true);
                    } else if (trigger == TriggerType.COLOR) {
                        runColorChange();
                    } else if (trigger == TriggerType.ENABLE_WITH_COLOR) {
                        view.setEnabled(true);
                        runColorChange();
                    }
                });
            }
        };
        Timer timer = new Timer();
        long delay = secondsDiff * 1000;
        timer.schedule(task, delay);
    }

    private void parseTriggerType(String triggerType) {
        if (triggerType.equals("enable_with_color_change")) {
            trigger = TriggerType.ENABLE_WITH_COLOR;
        } else if (triggerType.equals("color_change")) {
            trigger = TriggerType.COLOR;
        } else {
            trigger = TriggerType.ENABLE;
        }
    }
}
