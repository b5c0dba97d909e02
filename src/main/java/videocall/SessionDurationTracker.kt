/*
 * Times a session on the monotonic clock and logs whether it reached a threshold.
 */
package videocall

import android.os.SystemClock
import java.util.concurrent.TimeUnit
import logging.Logger2

class SessionDurationTracker(private val logger: Logger2?, private val unit: TimeUnit, private val amount: Int) {
    private var startedAt = 0L

    fun start() {
        // Repeat starts keep the first time; zero marks not started.
        if (startedAt == 0L) startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        if (startedAt == 0L) return
        val elapsed = SystemClock.elapsedRealtime() - startedAt
        startedAt = 0L
        // With SECONDS and 30, a 31000 ms session logs true.
        logger?.info("Session lasted ${elapsed}ms, reached $amount $unit: ${elapsed >= unit.toMillis(amount.toLong())}.")
    }
}
