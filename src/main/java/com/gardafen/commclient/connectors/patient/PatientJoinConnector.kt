/*
 * Runs one patient's join into an RTC call as a connector that can be started once. connectState
 * launches a coroutine that waits on a session tracker, builds a comm session, waits for the join
 * data handed in through joinSession, then creates and connects a call adapter. On connection it
 * gives the session and a new polling tracker to the owner and listener. Every step runs in one
 * scope: uncaught failures mark the connector FAILED and report it, and abort cancels the whole
 * scope and reports ABORTED. connectorState decides what each later connectState call returns.
 */
package com.gardafen.commclient.connectors.patient

import call.CallController
import call.CallEventListener
import app.calling2.CallAdapterProvider as AdapterFactory
import androidx.lifecycle.LifecycleOwner
import app.callbacks.SessionController as CommSession
import app.callbacks.HandlerContract
import connector.ConnectionParams
import connector.ConnectorCallback
import connector.RequestCallback
import connector.SessionHook
import app.provider.HeartbeatTracker
import app.provider.Tracker
import app.conference.data.PatientJoinData
import session.ConnectionContext
import session.SessionPayload
import logging.Logger2
import session.NetworkManager
import app.session.join.idleState as abortedResult
import app.session.join.failedState as failedResult
import app.session.join.connectedState as finishedResult
import app.session.join.connectingState as runningResult
import session.ClientOptions as SessionHandle
import session.SessionOptions
import signaling.Connection2
import connector.ConnectorState as ConnectionState
import signaling.SignalingFactory
import signaling.SignalingListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class PatientJoinConnector(
    private val dispatcher: CoroutineDispatcher,
    private val patientJoinData: PatientJoinData,
    private val adapterFactory: AdapterFactory,
    private val signalingFactory: SignalingFactory,
    private val connectorOwner: ConnectionParams,
    private val sessionOwner: SessionOptions,
    private val logger: Logger2,
) : Connection2 {
    val sessionHook: SessionHook?
        get() = null

    /**
     * Null until connectState launches the connector, so ensureConnectorActive does nothing before
     * that.
     */
    private var connectorJob: Job? = null
    /**
     * Set while joinDeferred is suspended and cleared if it is cancelled; joinSession invokes it
     * to resume that deferred with the context.
     */
    private var joinCallback: ((ConnectionContext) -> Unit)? = null
    /**
     * Holds only the session tracker from startHeartbeat, so abort can stop it; the polling
     * tracker made after connecting is not stored here.
     */
    private var heartbeatTracker: Tracker? = null
    private var commSession: SessionHandle? = null
    var adapterConnectCallback: RequestCallback? = null
        private set
    override var connectorListener: ConnectorCallback? = null
    override var signalingListener: SignalingListener? = null
    /**
     * Read through the lambdas passed to both tracker factories, so lifecycle pauses reach the
     * trackers after creation.
     */
    private var paused = false
    private var connectorState = ConnectionState.IDLE
    private val heartbeatConfig = NetworkManager()

    /**
     * Catches exceptions that escape the launched connector job, such as a failed tracker result
     * or a rethrown connect error. CancellationException is not passed here, so an abort or an
     * ensureConnectorActive check is not reported as a failure.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logger.error("${this@PatientJoinConnector::class.java.simpleName} failed with exception: ${exception.message}")
            connectorState = ConnectionState.FAILED
            connectorOwner.onConnectorFinished(this@PatientJoinConnector)
            connectorListener?.onResult(failedResult<Unit>())
        }
    }

    /**
     * With no Job in the context, CoroutineScope adds one, so a failing child cancels the scope
     * and the pending joinDeferred with it.
     */
    private val scope = CoroutineScope(dispatcher + exceptionHandler)

    /**
     * Must be declared after scope, because property initializers run in order and scope would
     * still be null here otherwise.
     */
    private val joinDeferred = startJoinDataRequest()

    /**
     * Only IDLE launches; e.g. a second call after launch sees RUNNING and returns runningResult()
     * without starting another job.
     */
    override fun connectState(): Result<Unit> {
        return when (connectorState) {
            ConnectionState.IDLE -> {
                logger.debug("Launching connector.")
                connectorJob = launchConnector()
                Result.success(Unit)
            }
            ConnectionState.RUNNING -> runningResult()
            ConnectionState.FINISHED -> finishedResult()
            ConnectionState.ABORTED -> abortedResult()
            ConnectionState.FAILED -> failedResult()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        paused = true
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        paused = false
    }

    private fun launchConnector(): Job {
        // Set before launching so a call arriving while the coroutine starts already sees RUNNING.
        connectorState = ConnectionState.RUNNING
        return scope.launch {
            val tracker = startHeartbeat()
            val trackerResult = tracker.waitForProvider2()
            // The tracker is stopped before the active check, so it is also stopped if the
            // connector was cancelled while waiting.
            tracker.stop()
            ensureConnectorActive()
            // getOrThrow rethrows a failed wait into the exception handler; only success continues
            // to the connection.
            trackerResult.getOrThrow().let {
                logger.debug("Provider arrived successfully.")
                signalingListener?.onArrived()
                runConnection()
            }
        }
    }

    private fun startJoinDataRequest(): Deferred<ConnectionContext> =
        scope.async(start = CoroutineStart.UNDISPATCHED) {
            // UNDISPATCHED runs this block at once during construction, so joinCallback exists
            // before any caller can reach joinSession.
            suspendCancellableCoroutine { cont: CancellableContinuation<ConnectionContext> ->
                cont.invokeOnCancellation {
                    joinCallback = null
                }

                joinCallback = {
                    ensureActive()
                    cont.resume(it)
                }
            }
        }

    private suspend fun runConnection() {
        // The comm session is created before the join data is awaited, so the data only has to
        // arrive before the adapter step.
        val handler = createCommSession()
        initSession(handler)
        awaitJoinData()
            .also {
                ensureConnectorActive()
                joinRtcSession(it, handler)
                    .also {
                        ensureConnectorActive()
                        handleConnectResult(it, handler)
                    }
            }
    }

    override fun joinSession(context: ConnectionContext, callback: RequestCallback?) {
        // Stored before resuming, so joinRtcSession can pass the new adapter to this callback
        // through onLaunched.
        adapterConnectCallback = callback
        joinCallback?.invoke(context)
    }

    private fun initSession(handler: HandlerContract) {
        sessionHook
    }

    private suspend fun awaitJoinData(): ConnectionContext {
        val ctx = joinDeferred.await()
        logger.debug("JoinSession data arrived.")
        return ctx
    }

    private suspend fun joinRtcSession(
        context: ConnectionContext,
        handler: HandlerContract,
    ): Result<CallController> {
        // Checked again because the join data may arrive after an abort has cancelled the job.
        ensureConnectorActive()
        logger.debug("Joining RTC Session.")
        val adapter = createAdapter(context.payload).also {
            // The adapter is attached and reported before connectCall, so the handler owns it even
            // if connecting fails.
            handler.attachAdapter(it)
            adapterConnectCallback?.onLaunched(it)
        }
        // Suspends until the adapter listener reports either an error or a connection; cancelling
        // here disconnects the call.
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation {
                adapter.disconnectCall()
            }
            adapter.setCallListener(createConnectCallback(continuation, adapter))
            connectAdapter(adapter, context)
        }
    }

    private fun handleConnectResult(
        result: Result<CallController>,
        handler: HandlerContract,
    ) {

        // Success makes the state FINISHED and passes the handler to the owner before the listener
        // learns the result.
        if (result.isSuccess) {
            val controller = result.getOrThrow()
            connectorState = ConnectionState.FINISHED
            logger.debug("Connected to RTC Session.")
            // This local shadows the field; the polling tracker goes to the handler, so abort does
            // not stop it.
            val heartbeatTracker = createHeartbeatTracker()
            logger.debug("Transferring heartbeatTracker to commSession.")
            handler.registerHandler(heartbeatTracker)
            connectorOwner.onSessionEstablished(handler)
            connectorOwner.onConnectorFinished(this)
            connectorListener?.onResult(Result.success(handler))
        }
        // A failure is rethrown so the launch coroutine ends and the exception handler reports it
        // as FAILED.
        result.exceptionOrNull()?.let {
            throw it
        }
    }

    public override fun abort() {
        logger.debug("Aborting connector.")
        // The state is set first, so a connectState call made during the abort already returns
        // abortedResult().
        connectorState = ConnectionState.ABORTED
        heartbeatTracker?.stop()
        connectorJob?.cancel()
        // Cancelling the whole scope also cancels joinDeferred, which clears joinCallback, so
        // later joinSession calls are ignored.
        scope.coroutineContext.cancel()
        connectorOwner.onConnectorFinished(this)
        connectorListener?.onResult(abortedResult())
        logger.debug("Aborting connection finished.")
    }

    private fun createAdapter(payload: SessionPayload): CallController {
        return adapterFactory.create(payload.config.adapterName)
    }

    private fun connectAdapter(adapter: CallController, joinContext: ConnectionContext) {
        logger.debug("Calling connectCall on adapter.")
        val connectParams = joinContext.connectParams
        adapter.connectCall(
            joinContext.payload,
            connectParams,
            joinContext.connectOptions,
        )
    }

    private fun createCommSession(): HandlerContract {
        logger.debug("Creating CommSession (without adapter).")
        // The session gets the shared dispatcher and is kept in commSession; the adapter is
        // attached later in joinRtcSession.
        return CommSession(sessionOwner, logger, dispatcher)
            .also {
                commSession = it
            }
    }

    private fun createConnectCallback(
        continuation: CancellableContinuation<Result<CallController>>,
        adapter: CallController,
    ) = object : CallEventListener {
        override fun onError(error: Exception) {
            logger.error("Adapter failed to connect.")
            // If the connector was cancelled, this throws to the adapter's caller and the
            // continuation is never resumed.
            ensureConnectorActive()
            continuation.resume(failedResult())
        }

        override fun onConnected() {
            logger.debug("Adapter V/A connected.")
            ensureConnectorActive()
            continuation.resume(Result.success(adapter))
        }
    }

    private fun createHeartbeatTracker(): HeartbeatTracker {
        logger.debug("Creating heartbeatTracker.")
        // Built only after a successful connection and shares heartbeatConfig and patientJoinData
        // with the session tracker.
        return signalingFactory.createPollingConnector(heartbeatConfig, patientJoinData) { paused }
    }

    private fun startHeartbeat(): Tracker {
        // Used before connecting to wait for the provider; it is stopped in launchConnector or by
        // abort.
        return signalingFactory.createSessionConnector(heartbeatConfig, patientJoinData) { paused }
            .also {
                heartbeatTracker = it
            }
    }

    // Throws if the connector job has been cancelled in the meantime.
    private fun ensureConnectorActive() {
        // Throws CancellationException once the job is cancelled, which ends the coroutine without
        // reaching the exception handler.
        connectorJob?.ensureActive()
    }
}
