/*
 * Times a waiting screen: trackStart stores a timestamp, and trackEnd reports the milliseconds
 * elapsed since then under the given screen name.
 */
package com.ixsafen.android.sdk.capture.internal.analytics.inhouse.trackers

import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics
import com.ixsafen.android.sdk.capture.utils.TimeProvider

class WaitingScreenTracker(private val analytics: IxsafenAnalytics, private val timeProvider: TimeProvider) {
    private var startedAt = 0L

    fun trackStart() { startedAt = timeProvider.getCurrentTimestamp() }

    /**
     * startedAt is never reset, so each trackEnd measures from the most recent trackStart.
     */
    fun trackEnd(screenName: String) = analytics.track(
        "waiting_screen", mapOf("name" to screenName, "duration_ms" to timeProvider.getCurrentTimestamp() - startedAt)
    )
}
