/*
 * Ends a call session and notifies the SessionOptions owner, whether the end comes from end(), a
 * heartbeat error or a heartbeat end message. Closing disconnects the adapter's call and stops the
 * tracker. If an adapter is attached, end() leaves the notification to the adapter's session-end
 * listener.
 */
package app.callbacks

import call.CallController
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.Logger2
import app.provider.HeartbeatTracker
import session.SessionOptions
import session.SessionResult

class SessionController(
    private val sessionOwner: SessionOptions,
    private val logger: Logger2,
    coroutineDispatcher: CoroutineDispatcher
) : HandlerContract {

    private var adapter: CallController? = null
    private var heartbeatTracker: HeartbeatTracker? = null
    private val scope = CoroutineScope(coroutineDispatcher)

    override fun getAdapter(): CallController? = adapter

    override fun attachAdapter(adapter: CallController) {
        logger.debug("Adapter attached to ${SessionController::class.java.simpleName}.")
        this.adapter = adapter
    }

    /**
     * Without an adapter, the owner is notified straight away. The scope is cancelled on both
     * paths, which stops a tracker start() launched by registerHandler if it is still running.
     */
    override fun end() {
        getAdapter()?.let {
            closeWithAdapter(it)
        } ?: run {
            closeSession()
            sessionOwner.onSessionTerminated(this)
            finish()
        }
        scope.cancel()
    }

    override fun registerHandler(heartbeatTracker: HeartbeatTracker) {
        this.heartbeatTracker = heartbeatTracker
        heartbeatTracker.setResponseHandler { exception ->
            logger.error("Heartbeat error: ${(exception as? Throwable)?.message ?: exception?.javaClass?.simpleName}.")
            closeSession()
            sessionOwner.onSessionTerminated(this)
            finish()
        }
        heartbeatTracker.setMessageHandler { reason, info ->
            logger.debug("Heartbeat session ended. Reason: $reason, info: $info.")
            closeSession()
            sessionOwner.onSessionTerminated(this)
            finish()
        }
        // start() runs in this controller's scope, so end() cancels it.
        scope.launch {
            heartbeatTracker.start()
        }
    }

    fun finish(): SessionResult? {
        return null
    }

    private fun closeSession() {
        logger.debug("Closing session.")
        getAdapter()?.disconnectCall()
        // The tracker's handlers are swapped for no-ops before stop(), so a callback arriving
        // afterwards cannot close and notify the owner a second time.
        heartbeatTracker?.apply {
            setResponseHandler {}
            setMessageHandler { _, _ -> }
            stop()
        }
    }

    private fun closeWithAdapter(rtcSession: CallController) {
        // The listener is set before closeSession disconnects the call, so it is in place when the
        // session ends. It clears itself, so the owner is notified only once.
        rtcSession.setSessionEndListener {
            rtcSession.setSessionEndListener(null)
            sessionOwner.onSessionTerminated(this)
            finish()
        }
        closeSession()
    }
}
