package app.provider

/**
 * Tracks provider availability.
 * Implementations wait for provider readiness and expose cancellation.
 */
interface Tracker {
    /**
     * Suspends until the provider wait ends and reports success or failure.
     */
    suspend fun waitForProvider2(): Result<Unit>
    /**
     * Cancels any wait in progress.
     */
    fun stop()
}
