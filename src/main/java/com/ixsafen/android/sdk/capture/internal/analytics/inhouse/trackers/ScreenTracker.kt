/*
 * Records a screen view as an analytics event named screen, with the screen name under the name
 * property.
 */
package com.ixsafen.android.sdk.capture.internal.analytics.inhouse.trackers

import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics

open class ScreenTracker(private val analytics: IxsafenAnalytics) {
    open fun trackScreen(screenName: String) = analytics.track("screen", mapOf("name" to screenName))
}
