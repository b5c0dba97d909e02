package app.provider

import app.conference.data.PatientJoinData
import app.logger.Logger2
import polling.Connection2
import polling.ConnectionSession
import app.session.join.SyncSource
import app.session.join.await
import app.session.join.isSessionReady
import app.session.join.parseSessionInfo
import app.session.join.toJsonObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import session.NetworkManager
import kotlin.coroutines.resume

/**
 * Tracks provider availability.
 *
 * Responsibilities:
 *  - firing the handshake request,
 *  - keeping the activation connection alive while waiting for the provider,
 *  - parsing the wait-for-provider responses.
 *
 * Cancellation contract:
 *  - [waitForProvider2] suspends until the polling flow completes
 *    OR until the connection shuts down / is cancelled via [stop].
 *  - [stop] releases the active connection and cancels the internal scope
 *    so the polling flow stops.
 */
class ProviderTracker(
    private val networkManager: NetworkManager,
    private val handshakeUrl: String,
    private val patientJoinData: PatientJoinData,
    private val isShuttingDown: () -> Boolean,
    private val logger: Logger2,
    // Owns the internal scope so it can be cancelled cleanly on stop().
    dispatcher: CoroutineDispatcher,
) : Tracker {

    /**
     * SupervisorJob keeps a failure in one launched child from cancelling the scope itself.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)

    /**
     * Holds the active activation connection so [stop] can release it.
     * Assigned once the handshake response is parsed and the connection is created.
     */
    private var activeConnection: Connection2? = null

    /**
     * Issues the handshake request and subscribes to the wait-for-provider flow.
     * Suspends until the polling flow completes or until the connection shuts down / is
     * cancelled via [stop].
     * Returns a failure if the handshake response cannot be parsed into session info.
     */
    override suspend fun waitForProvider2(): Result<Unit> {
        logger.debug("ProviderTracker: waitForProvider() called")

        // The handshake call runs on the IO dispatcher regardless of the injected dispatcher.
        @Suppress("InjectDispatcher")
        val response = withContext(Dispatchers.IO) {
            networkManager.createFormCall(
                url = handshakeUrl,
                // Authenticate the handshake with the patient's attendee token.
                formDataParams = mapOf("token" to patientJoinData.attendeeToken),
            ).await()
        }

        // A body that is not JSON or cannot be parsed into session info ends the wait with a
        // failure before any polling connection is created.
        val sessionInfo = response
            .toJsonObject()
            ?.also { logger.debug("Provider waiting handshake response body: $it") }
            ?.let { parseSessionInfo(it, SyncSource.PROVIDER) }
            ?: return Result.failure(IllegalArgumentException())

        // Resumes from either the connection's completion callback or the flow's completion.
        return suspendCancellableCoroutine<Result<Unit>> { continuation ->
            val connection = ConnectionSession(
                action = {
                    networkManager.createFormCall(
                        url = sessionInfo.url,
                        // Polling requests use the token from the handshake session info.
                        formDataParams = mapOf("token" to sessionInfo.token),
                    ).await()
                },
                isShuttingDown = { isShuttingDown() },
                onShutdownAction = {
                    continuation.resume(Result.failure(Throwable()))
                    patientJoinData.onPollingShutdownAction()
                },
                logger = logger,
            )

            // Stored before polling starts so a stop() issued while waiting can release this
            // connection.
            activeConnection = connection
            var sessionReady = false

            // Run the flow on a background dispatcher so it doesn't block the main thread.
            connection
                .poll2(
                    delay = sessionInfo.interval,
                    shuttingDownTimeout = patientJoinData.shutdownTimeout,
                    globalTimeout = patientJoinData.globalTimeout,
                ).map { it.toJsonObject()?.also { jsonObject -> logger.debug("Provider waiting response body: $jsonObject") } }
                .takeWhile { jsonObject ->
                    (jsonObject == null || !isSessionReady(jsonObject)).also { waiting -> sessionReady = !waiting }
                }
                .onCompletion {
                    // The connection's completion callback may already have resumed the
                    // continuation; resuming twice would throw, so the outcome is only reported if
                    // nothing resumed first. Polling that ended (the global timeout) without the
                    // session being ready is a failure.
                    if (!continuation.isCompleted) {
                        continuation.resume(if (sessionReady) Result.success(Unit) else Result.failure(Throwable("No session ready.")))
                    }
                }.flowOn(Dispatchers.IO)
                .launchIn(scope)
                .invokeOnCompletion {
                    // A job launched into an already cancelled scope never runs the flow, so the
                    // outcome is reported here if nothing resumed the continuation.
                    if (!continuation.isCompleted) {
                        continuation.resume(Result.failure(Throwable("Provider tracking stopped.")))
                    }
                }
        }
    }

    /**
     * Stops the provider-tracking poll flow so no further network requests are made.
     */
    override fun stop() {
        logger.debug("ProviderTracker: stop() called")
        activeConnection?.abort2()
        // Cancelling the scope's context cancels the launched polling flow; the scope cannot
        // launch again afterwards, so this tracker is not reusable after stop().
        scope.coroutineContext.cancel()
    }
}
