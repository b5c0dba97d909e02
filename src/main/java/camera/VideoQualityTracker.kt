/*
 * Derives the outgoing video's packet rate and bitrate from successive publisher stats snapshots.
 * Each recordStats call sums the counters over all entries, compares them with the previous call's
 * sums, and keeps the new sums as the baseline for the next call. startTracking zeroes lastTime,
 * so the first snapshot after it only sets the baseline and leaves both rates at 0.
 */
package camera

import com.opentok.android.PublisherKit

class VideoQualityTracker {
    private var lastTime = 0.0
    private var lastPackets = 0L
    private var lastBytes = 0L
    private var frameRate = 0.0
    private var bitrate = 0.0

    fun startTracking() {
        lastTime = 0.0
        frameRate = 0.0
        bitrate = 0.0
    }

    fun recordStats(stats: Array<out PublisherKit.PublisherVideoStats>) {
        val time = stats.maxOfOrNull { it.timeStamp } ?: return
        val packets = stats.sumOf { it.videoPacketsSent }
        val bytes = stats.sumOf { it.videoBytesSent }
        val seconds = (time - lastTime) / 1000.0
        // Example: timestamps of 1,000 and then 3,000 give 2 seconds. 600 more packets and 500,000
        // more bytes then give 300 per second and 2,000,000 bits per second.
        if (lastTime > 0 && seconds > 0) {
            frameRate = (packets - lastPackets) / seconds
            bitrate = (bytes - lastBytes) * 8 / seconds
        }
        lastTime = time
        lastPackets = packets
        lastBytes = bytes
    }

    fun getFrameRate(): Double = frameRate

    fun getBitrate(): Double = bitrate
}
