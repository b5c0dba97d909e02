/*
 * Stateless extension helpers for the OpenTok call code. They add fixed tags to a Logger2, detach
 * a view from its parent, and turn SDK stats objects into short strings for logging. Each tag
 * helper returns whatever withTags returns and does not change how the caller uses its own logger.
 */
package app.calling2

import android.view.View
import android.view.ViewGroup
import com.opentok.android.PublisherKit
import com.opentok.android.SubscriberKit
import logging.Logger2

/**
 * A null member id is tagged as the literal text "null", so the member key is always present.
 */
fun Logger2.withMemberTag(memberId: String?): Logger2 =
    this.withTags(mapOf("member" to (memberId ?: "null")))

fun Logger2.withRtcSessionTag(rtcSessionId: String?): Logger2 =
    this.withTags(mapOf("rtcsession" to (rtcSessionId ?: "null")))


/**
 * Only cpasprovider comes from the caller; the subsystem and category values are the same for
 * every logger tagged here.
 */
fun Logger2.withProviderTag(provider: String): Logger2 =
    this.withTags(
        mapOf(
            "subsystem" to "tdh.comm.session",
            "category" to "rtc",
            "cpasprovider" to provider
        )
    )

/**
 * Does nothing and returns null when the view is null or its parent is not a ViewGroup; otherwise
 * removes the view from that parent.
 */
internal fun View?.removeFromParent() = (this?.parent as? ViewGroup)?.removeView(this)

/**
 * The text is built in a raw string, and trimIndent strips the leading indentation shared by its
 * lines.
 */
fun SubscriberKit.SubscriberAudioStats.toJson(): String =
    """
        {
            timestamp: ${this.timeStamp},
            videoBytesReceived: ${this.audioBytesReceived},
            videoPacketsLost: ${this.audioPacketsLost},
            videoPacketsReceived: ${this.audioPacketsReceived}
    """.trimIndent()

fun SubscriberKit.SubscriberVideoStats.toJson(): String =
    """
        {
            timestamp: ${this.timeStamp},
            videoBytesReceived: ${this.videoBytesReceived},
            videoPacketsLost: ${this.videoPacketsLost},
            videoPacketsReceived: ${this.videoPacketsReceived}
    """.trimIndent()

/**
 * Only the array length is reported, for example "size: 2" for two entries; the entries themselves
 * are never read. The video variant below works the same way.
 */
fun Array<out PublisherKit.PublisherAudioStats>.describePublisherAudioStats(): String =
    "size: ${this.size}"

fun Array<out PublisherKit.PublisherVideoStats>.describePublisherVideoStats(): String =
    "size: ${this.size}"
