/*
 * Bitrate summary: average, maximum, minimum and the number of samples.
 */
package stats

data class BitrateData(val avg: Double, val max: Double, val min: Double, val samples: Int)
