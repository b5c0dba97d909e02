/*
 * Measures how long at least one user has been connected and reports whether that total has
 * reached two minutes. Connects and disconnects keep a user count, and the clock runs from the
 * first connect until the count falls back to zero. hasReachedLimit first folds any open span into
 * the total.
 */
package app.videoroom;

import java.util.concurrent.TimeUnit;

public final class UsageTimer {

    private static final long LIMIT_MINUTES = 2;

    private final Logger2 logger;
    private long accruedMillis;
    private long connectStartMillis;
    private int userCount;

    public UsageTimer(Logger2 logger) {
        this.logger = logger;
    }

    private final void accrueTime() {
        // A start of zero means no span is open, so nothing is added.
        if (this.connectStartMillis > 0) {
            long now = System.currentTimeMillis();
            accruedMillis += now - this.connectStartMillis;
            // Moving the start to now keeps the same span from being added twice on a later call.
            connectStartMillis = now;

            Logger2 logger2 = logger;
            if (logger2 != null) {
                long seconds = TimeUnit.MILLISECONDS.toSeconds(accruedMillis);
                String f = "Time counted, current accrued time (seconds): " + seconds;
                logger2.log(Logger2.LogLevel.DEBUG, f);
            }
        }
    }

    public final boolean hasReachedLimit() {
        accrueTime();
        // toMinutes truncates, so 119 seconds gives 1 and false, while 120 seconds gives 2 and
        // true.
        return TimeUnit.MILLISECONDS.toMinutes(accruedMillis) >= LIMIT_MINUTES;
    }

    public final void onUserConnected() {
        Logger2 logger2 = logger;

        userCount++;

        if (logger2 != null) {
            String f = "User connected, current count is " + userCount;
            logger2.log(Logger2.LogLevel.DEBUG, f);
        }
        if (userCount == 1) {
            connectStartMillis = System.currentTimeMillis();
        }

    }

    public final void onUserDisconnected() {
        Logger2 logger2 = logger;

        userCount--;

        if (logger2 != null) {
            String f = "User disconnected, current count is " + userCount;
            logger2.log(Logger2.LogLevel.DEBUG, f);
        }

        if (userCount == 0) {
            accrueTime();
            connectStartMillis = 0L;
        }
    }
}
