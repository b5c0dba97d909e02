/*
 * Receives stats by key and logs events given as string maps.
 */
package stats

interface SdkProvider {
    fun publishStats(stats: Map<String, StatsData>)

    fun logEvent(event: HashMap<String, String>)
}
