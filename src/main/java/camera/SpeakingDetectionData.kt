/*
 * Speaking-detection tuning: a level threshold and two durations, each with a default.
 */
package camera

data class SpeakingDetectionData(val speakingThreshold: Double = 0.1, val startDetectionDuration: Int = 500, val stopDetectionDuration: Int = 500)
