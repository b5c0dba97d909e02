/*
 * Records a start time per screen name and, on completion, reports the difference: a start at 1000
 * and a completion at 1250 give duration_ms 250.
 */
package com.ixsafen.android.sdk.capture.internal.performance.trackers

import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics
import com.ixsafen.android.sdk.capture.utils.TimeProvider

open class ScreenLoadTracker(private val analytics: IxsafenAnalytics, private val timeProvider: TimeProvider) {
    private val started = mutableMapOf<String, Long>()

    open fun trackNavigationStarted(screenName: String) { started[screenName] = timeProvider.getCurrentTimestamp() }

    open fun trackNavigationCompleted(screenName: String) {
        // A completion with no pending start sends nothing, and removing the start allows only one
        // event per start.
        val start = started.remove(screenName) ?: return
        analytics.track("screen_load", mapOf("name" to screenName, "duration_ms" to timeProvider.getCurrentTimestamp() - start))
    }
}
