/*
 * Keeps one ConnectionStats per stream id, fills it from the SDK stats callbacks and turns the set
 * into StatsData records for the listener. addPublisher or addSubscriber must run before the
 * callbacks for a stream, because samples for unknown ids are dropped. stopStream and stopAll
 * stamp end times, and report publishes every entry, whether stopped or not.
 */
package app.stats

import com.opentok.android.PublisherKit
import com.opentok.android.SubscriberKit
import stats.SdkProvider
import stats.StatsData
import stats.BitrateData

class VideoStatsCollector(private val listener: SdkProvider?) {

    /**
     * Entries are replaced on re-add but never removed, so stopped streams stay in every later
     * report.
     */
    private val connections = HashMap<String, ConnectionStats>()

    /**
     * Passes tracker values through unchanged: a stream with no measured rate reports min
     * Int.MAX_VALUE before stop and -1 after it.
     */
    private fun ConnectionStats.BitrateTracker.toStats(): BitrateData =
        BitrateData(
            avg = avgBitrate,
            max = maxBitrate,
            min = minBitrate,
            samples = sampleCount,
        )

    private fun snapshot(): Map<String, StatsData> {
        return connections.mapValues {
            StatsData(
                connectionStartTime = it.value.startTime,
                connectionEndTime = it.value.endTime,
                attendeeConnectionId = it.value.connectionId2,
                userId = it.value.attendeeId,
                audioBitrateData = it.value.audioStats.toStats(),
                videoBitrateData = it.value.videoStats.toStats(),
            )
        }
    }

    fun stopAll() {
        connections.forEach { it.value.stop() }
    }

    fun report() {
        listener?.publishStats(snapshot())
    }

    fun addPublisher(publisher: PublisherKit) {
        // The non-null assertion throws when the stream id is null. Adding an existing id replaces
        // its stats and resets the start time.
        val key = publisher.stream.streamId!!
        connections[key] = ConnectionStats(publisher)
    }

    fun addSubscriber(subscriber: SubscriberKit) {
        val key = subscriber.stream.streamId!!
        connections[key] = ConnectionStats(subscriber)
    }

    /**
     * An unknown id is ignored.
     */
    fun stopStream(id: String) {
        connections[id]?.stop()
    }

    fun onPublisherAudioStats(
        publisherKit: PublisherKit,
        publisherAudioStats: Array<PublisherKit.PublisherAudioStats>
    ) {
        // A missing stream or id, or an id that was never added, drops the sample without error.
        publisherKit.stream?.streamId?.also { id ->
            connections[id]?.onPublisherAudioStats(publisherAudioStats)
        }
    }

    fun onSubscriberAudioStats(
        subscriberKit: SubscriberKit,
        audioStats: SubscriberKit.SubscriberAudioStats
    ) {
        subscriberKit.stream.streamId?.also { id ->
            connections[id]?.onSubscriberAudioStats(audioStats)
        }
    }

    fun onPublisherVideoStats(
        publisherKit: PublisherKit,
        publisherVideoStats: Array<PublisherKit.PublisherVideoStats>
    ) {
        publisherKit.stream?.streamId?.also { id ->
            connections[id]?.onPublisherVideoStats(publisherVideoStats)
        }
    }

    fun onSubscriberVideoStats(
        subscriberKit: SubscriberKit,
        videoStats: SubscriberKit.SubscriberVideoStats
    ) {
        subscriberKit.stream.streamId?.also { id ->
            connections[id]?.onSubscriberVideoStats(videoStats)
        }
    }
}
