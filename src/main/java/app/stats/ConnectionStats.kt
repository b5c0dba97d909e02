/*
 * Tracks one media connection's lifetime and its audio and video bitrates. Construction stamps the
 * start time and reads attendeeId from the connection's JSON data. The SDK stats callbacks feed
 * cumulative byte counters into two BitrateTracker instances, and stop() stamps the end time and
 * finalizes both trackers. Each tracker turns successive byte counts into rates and keeps their
 * minimum, maximum and running average.
 */
package app.stats

import com.opentok.android.Connection
import com.opentok.android.PublisherKit
import com.opentok.android.SubscriberKit
import java.util.Calendar
import java.util.Date
import kotlin.math.max
import kotlin.math.min
import org.json.JSONObject

class ConnectionStats(connection: Connection) {
    val startTime: Date = Calendar.getInstance().time
    private val connectionId: String = connection.connectionId
    val attendeeId: String
    var endTime: Date? = null
        private set
    val audioStats = BitrateTracker()
    val videoStats = BitrateTracker()

    val connectionId2: String
        get() = connectionId

    /**
     * Both secondary constructors take the connection from the kit's stream, so that stream must
     * be present when the object is built.
     */
    constructor(subscriberKit: SubscriberKit) : this(subscriberKit.stream.connection)
    constructor(publisherKit: PublisherKit) : this(publisherKit.stream.connection)

    init {
        // Any exception while parsing the data gives "0", and optString also gives "0" when the
        // key is missing.
        attendeeId = try {
            JSONObject(connection.data).optString("attendeeId", "0")
        } catch (_: Exception) {
            "0"
        }
    }

    /**
     * Before a rate is measured, minBitrate holds Int.MAX_VALUE and maxBitrate and avgBitrate hold
     * -1. sampleCount also counts the baseline sample.
     */
    class BitrateTracker {
        private var lastBytes: Long = 0
        private var lastTimeStamp: Double = 0.0
        var minBitrate = Int.MAX_VALUE.toDouble()
            private set
        var maxBitrate = -1.0
            private set
        var avgBitrate = -1.0
            private set
        var sampleCount = 0
            private set

        fun addSample(timeStamp: Double, bytes: Long) {
            // the first sample only sets the baseline
            if (lastTimeStamp == 0.0) {
                lastBytes = bytes
                lastTimeStamp = timeStamp
                ++sampleCount
                return
            }
            val bytesDiff: Long = bytes - lastBytes
            val elapsedTime: Double = timeStamp - lastTimeStamp
            // A sample with no new bytes changes nothing, so the next rate spans the longer
            // interval: baseline 1000 bytes at 10, then 1000 at 11, then 3000 at 12 gives 2000 / 2
            // * 8 = 8000.
            if (bytesDiff == 0L)
                return
            val bps: Double = bytesDiff / elapsedTime * 8
            minBitrate = min(minBitrate, bps)
            maxBitrate = max(maxBitrate, bps)
            val tempAvg = avgBitrate
            // sampleCount includes the baseline sample, so sampleCount - 1 rates are averaged so
            // far. With rates 100 then 400 the average becomes (400 + 100 * 1) / 2 = 250.
            avgBitrate =
                if (tempAvg == -1.0) bps else (bps + tempAvg * (sampleCount - 1)) / sampleCount
            lastBytes = bytes
            lastTimeStamp = timeStamp
            ++sampleCount
        }

        fun finish() {
            // no rate was ever measured
            if (minBitrate == Int.MAX_VALUE.toDouble())
                // Using -1 puts the minimum on the same "none measured" marker that max and avg
                // already use.
                minBitrate = -1.0
        }
    }

    /**
     * Each call overwrites endTime and calls finish again.
     */
    fun stop() {
        endTime = Calendar.getInstance().time
        audioStats.finish()
        videoStats.finish()
    }

    fun onSubscriberAudioStats(subscriberAudioStats: SubscriberKit.SubscriberAudioStats) {
        audioStats.addSample(
            subscriberAudioStats.timeStamp,
            subscriberAudioStats.audioBytesReceived.toLong()
        )
    }

    /**
     * Only the first entry of the array is sampled, and an empty array is ignored.
     */
    fun onPublisherAudioStats(publisherAudioStats: Array<PublisherKit.PublisherAudioStats>) {
        if (publisherAudioStats.isNotEmpty()) {
            publisherAudioStats[0].run {
                audioStats.addSample(timeStamp, audioBytesSent)
            }
        }
    }

    fun onSubscriberVideoStats(subscriberVideoStats: SubscriberKit.SubscriberVideoStats) {
        videoStats.addSample(
            subscriberVideoStats.timeStamp,
            subscriberVideoStats.videoBytesReceived.toLong()
        )
    }

    fun onPublisherVideoStats(publisherVideoStats: Array<PublisherKit.PublisherVideoStats>) {
        if (publisherVideoStats.isNotEmpty()) {
            publisherVideoStats[0].run {
                videoStats.addSample(timeStamp, videoBytesSent)
            }
        }
    }
}
