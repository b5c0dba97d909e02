/*
 * Holds one connection's start and end times, which may be null, along with its identifiers and
 * its audio and video bitrate data.
 */
package stats

import java.util.Date

data class StatsData(
    val connectionStartTime: Date,
    val connectionEndTime: Date?,
    val attendeeConnectionId: String,
    val userId: String,
    val audioBitrateData: BitrateData,
    val videoBitrateData: BitrateData
)
