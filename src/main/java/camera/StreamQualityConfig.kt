/*
 * Immutable stream quality settings, disabled by default, with defaults of 10.0 for minFrameRate
 * and 2,000,000.0 for maxBitrate.
 */
package camera

data class StreamQualityConfig(val isEnabled: Boolean = false, val minFrameRate: Double = 10.0, val maxBitrate: Double = 2_000_000.0)
