package polling

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import logging.Logger2

/**
 * CoroutineIPollingAgent repeatedly runs [action] after a delay and emits its result until it is aborted
 * or the shutting-down timeout or the global polling timeout is exceeded.
 * When the shutting-down timeout is exceeded, [onShutdownAction] runs on [onShutdownActionDispatcher].
 */
class ConnectionSession(
        private val action: suspend () -> Unit,
        private val isShuttingDown: suspend () -> Boolean,
        private val onShutdownAction: suspend () -> Unit,
        private val onShutdownActionDispatcher: CoroutineDispatcher = Dispatchers.IO,
        val logger: Logger2
) : Connection2 {
    /**
     * Context of the flow collection that started last; abort2 cancels it, which ends that
     * collection's polling loop.
     */
    private var jobContext: CoroutineContext? = null

    override fun abort2() {
        logger.debug("CoroutineIPollingAgent: abort() called")
        jobContext?.also { it.cancel() }
    }    
    fun poll2(
            delay: Long,
            shuttingDownTimeout: Long,
            globalTimeout: Long
    ): Flow<Unit> {
        logger.debug("CoroutineIPollingAgent: poll() called with: delay = $delay, shuttingDownTimeout = $shuttingDownTimeout, globalTimeout = $globalTimeout")
        // Cancels any collection already running, so a session has at most one live polling loop
        // once the new flow is collected.
        abort2()
        return flow {
            // Set when collection starts, not when poll2 is called, so abort2 targets whichever
            // collection is active.
            jobContext = coroutineContext

            val globalTimeoutStart = System.currentTimeMillis()
            var shutdownStart: Long? = null
            
            while (coroutineContext.isActive) {
                logger.debug("CoroutineIPollingAgent: poll(): polling...")
                // shutdownStart keeps the first moment shutting down was seen and resets when it
                // clears, so the timeout measures one unbroken shutting-down period.
                if (isShuttingDown() && shutdownStart == null) {
                    shutdownStart = System.currentTimeMillis()
                } else if (!isShuttingDown()) {
                    shutdownStart = null
                }
                
                // Strict comparison: with shuttingDownTimeout = 5000, shutting down for 5001 ms
                // exceeds it, 5000 ms does not.
                val isShutdownTimeoutExceeded = shutdownStart?.let { (System.currentTimeMillis() - it) > shuttingDownTimeout } ?: false
                val isGlobalTimeoutExceeded = (System.currentTimeMillis() - globalTimeoutStart) > globalTimeout

                // The delay comes before every action, so the first emission arrives only after
                // one full delay.
                if (!isShutdownTimeoutExceeded && !isGlobalTimeoutExceeded) {
                    delay(delay)
                    action()
                        .also { emit(it) }
                } else {
                    // Only the shutdown timeout runs onShutdownAction; the global timeout alone
                    // just cancels the loop.
                    if (isShutdownTimeoutExceeded) {
                        withContext(onShutdownActionDispatcher) {
                            onShutdownAction()
                        }
                    }
                    // abort context if timeout exceeded
                    abort2()
                }
            }
        }
    }    
}
