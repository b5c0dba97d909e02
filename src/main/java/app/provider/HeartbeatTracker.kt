/*
 * Keeps a patient's session alive with periodic heartbeat requests. start posts the attendee token
 * to the handshake URL, parses the reply into a URL, token and interval, then builds a
 * ConnectionSession that posts that token to that URL and collects its poll2 flow in a private
 * scope, only logging each body. stop aborts the session and cancels the scope.
 */
package app.provider

import app.conference.data.PatientJoinData
import app.logger.Logger2
import polling.ConnectionSession
import app.session.join.CallbackResponse
import app.session.join.SyncSource
import app.session.join.parseSessionInfo
import app.session.join.toJsonObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Response
import session.NetworkManager

class HeartbeatTracker(
    private val networkManager: NetworkManager,
    private val handshakeUrl: String,
    private val patientJoinData: PatientJoinData,
    private val isShuttingDown: () -> Boolean,
    private val logger: Logger2,
    dispatcher: CoroutineDispatcher
) : TrackerContract {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; once stop cancels it, flows
     * launched into it later do not run.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private var session: ConnectionSession<Response>? = null

    // Handlers set by the owner; stored only
    private var onResponse: ((Any?) -> Unit)? = null
    private var onMessage: ((String, Any?) -> Unit)? = null

    override suspend fun start() {
        logger.debug("HeartbeatTracker: start() called")

        // Handshake request, performed once on the IO dispatcher
        val handshakeResponse = withContext(Dispatchers.IO) {
            val call = networkManager.createFormCall(
                url = handshakeUrl,
                formDataParams = mapOf("token" to patientJoinData.attendeeToken)
            )
            suspendCancellableCoroutine<Response> { continuation ->
                val callback = CallbackResponse(call, continuation)
                call.enqueue(callback)
                continuation.invokeOnCancellation(callback)
            }
        }

        // A body that is not JSON, or one parseSessionInfo returns null for, makes start return
        // with no session created.
        val sessionInfo = handshakeResponse.toJsonObject()?.let { json ->
            logger.debug("Heartbeat handshake response body: $json")
            parseSessionInfo(json, SyncSource.HEARTBEAT)
        } ?: return

        // Periodic heartbeat session using the handshake's url, token and interval
        session = ConnectionSession(
            action = {
                val call = networkManager.createFormCall(
                    url = sessionInfo.url,
                    formDataParams = mapOf("token" to sessionInfo.token)
                )
                suspendCancellableCoroutine<Response> { continuation ->
                    val callback = CallbackResponse(call, continuation)
                    call.enqueue(callback)
                    continuation.invokeOnCancellation(callback)
                }
            },
            isShuttingDown = { isShuttingDown() },
            onShutdownAction = { patientJoinData.onHeartbeatShutdownAction() },
            logger = logger
        )

        // launchIn returns at once, so start does not wait for polling; flowOn moves the upstream
        // polling and the logging onEach onto the IO dispatcher.
        session?.poll2(
            delay = sessionInfo.interval,
            shuttingDownTimeout = patientJoinData.shutdownTimeout,
            globalTimeout = patientJoinData.globalTimeout
        )
            ?.onEach { result ->
                result.toJsonObject()?.let { json ->
                    logger.debug("Heartbeat response body: $json")
                }
            }
            ?.flowOn(Dispatchers.IO)
            ?.launchIn(scope)
    }

    override fun setResponseHandler(handler: (Any?) -> Unit) {
        onResponse = handler
    }

    override fun setMessageHandler(handler: (String, Any?) -> Unit) {
        onMessage = handler
    }

    override fun stop() {
        logger.debug("HeartbeatTracker: stop() called")
        // abort2 is skipped when start returned early or has not run yet.
        session?.abort2()
        scope.cancel()
    }
}
