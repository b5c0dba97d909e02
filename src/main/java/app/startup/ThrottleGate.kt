/*
 * Throttles the screens downloads using one persisted timestamp: callers check whether an interval
 * has passed and record the time after a successful download.
 */
package app.startup

import com.gardafen.members.sdk.AppPreferences
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object ThrottleGate {
    private var clock: ThrottleClock = object : ThrottleClock {
        override fun currentTimeMillis(): Long {
            return System.currentTimeMillis()
        }

        override fun setLastTimestamp(timestamp: Long) {
            AppPreferences.peekInstance().lastScreensLoggedInRetrieval = timestamp
        }

        // The default argument is ignored; the stored preference value is returned as is.
        override fun getLastTimestamp(defaultValue: Long): Long {
            return AppPreferences.peekInstance().lastScreensLoggedInRetrieval
        }
    }

    fun isIntervalElapsed(throttleLimit: Duration): Boolean {
        // -1 means no retrieval has been recorded yet
        val lastTimestamp = clock.getLastTimestamp(-1L)
        // For example, last 1,000,000 ms and now 1,030,000 ms with a 30-second limit gives 30,000
        // >= 30,000, so the interval has elapsed.
        return lastTimestamp == -1L || clock.currentTimeMillis() - lastTimestamp >= throttleLimit.inWholeMilliseconds
    }

    @JvmStatic
    fun isElapsed(throttleLimit: Int, unit: DurationUnit): Boolean {
        return isIntervalElapsed(throttleLimit.toDuration(unit))
    }

    @JvmStatic
    fun recordTimestamp() {
        clock.setLastTimestamp(clock.currentTimeMillis())
    }

    interface ThrottleClock {
        fun currentTimeMillis(): Long

        fun setLastTimestamp(timestamp: Long)

        fun getLastTimestamp(defaultValue: Long): Long
    }
}
