/*
 * Drives one connection attempt through a small state machine: IDLE, then RUNNING, then FINISHED,
 * FAILED or ABORTED. The first getResult call while IDLE creates a call adapter, attaches an event
 * listener and starts connecting; later calls only report the current state. On a connected event
 * the controller is wrapped in a SessionLeaver and handed to the owner; on an error the connector
 * fails. Success, failure and abort all tell the owner this connector is finished and push a
 * result to the callback, which only receives it if it was set before that moment.
 */
package connector

import app.session.join.connectedState
import app.session.join.connectingState
import app.session.join.failedState
import app.session.join.idleState
import session.SessionOptions
import session2.SessionLeaver
import session.ConnectionContext
import call.CallController
import call.CallEventListener
import app.calling2.CallAdapterProvider as AdapterFactory
import logging.Logger2

class ConnectorController(
    private val adapterFactory: AdapterFactory,
    private val connectorOwner: ConnectionParams,
    private val sessionOwner: SessionOptions,
    private val connectData: ConnectionContext,
    private val logger: Logger2,
    private var listener: RequestCallback?
) : ConnectorLifecycle {
    private var connection: CallController? = null
    private var callback: ConnectorCallback? = null
    /**
     * Only getResult moves this from IDLE to RUNNING; the listener or abort then moves it to a
     * terminal state.
     */
    private var state = ConnectorState.IDLE

    override fun setCallback(callback: ConnectorCallback?) {
        this.callback = callback
    }

    override fun abort() {
        logger.debug("Aborting connector.")
        // Marking ABORTED first means a later getResult reports idle instead of launching, and the
        // disconnect is skipped when launch never ran.
        state = ConnectorState.ABORTED
        connection?.disconnectCall()
        callback?.onResult(idleState())
        connectorOwner.onConnectorFinished(this@ConnectorController)
        logger.debug("Aborting connection finished.")
    }

    override fun getResult(): Result<*> {
        return when (state) {
            ConnectorState.FINISHED -> connectedState()
            ConnectorState.ABORTED -> idleState()
            ConnectorState.FAILED -> failedState<Unit>()
            ConnectorState.RUNNING -> connectingState()
            // Only this branch has a side effect: it launches once and returns success with Unit,
            // and because launch sets RUNNING, a repeat call reports connecting instead of
            // launching again.
            ConnectorState.IDLE -> {
                launch(adapterFactory)
                Result.success(Unit)
            }
        }
    }

    fun getCallback(): ConnectorCallback? {
        return callback
    }

    fun getListener(): RequestCallback? {
        return listener
    }

    private fun launch(adapterFactory: AdapterFactory) {
        logger.debug("Launching Connector.")
        state = ConnectorState.RUNNING
        // The adapter is picked by the name stored in the payload's config.
        val connection = adapterFactory.create(connectData.payload.config.adapterName)
        this.connection = connection
        listener?.onLaunched(connection)
        // The listener is attached before connectCall so events raised while connecting reach it.
        connection.setCallListener(createConnectorListener(connection))
        connectSession(connection)
    }

    private fun connectSession(controller: CallController) {
        logger.debug("Connecting to session.")
        controller.connectCall(connectData.payload, connectData.connectParams, connectData.connectOptions)
    }

    private fun onSessionReady(controller: CallController) {
        val session = SessionLeaver(sessionOwner, logger, controller)
        // FINISHED is set before the owner and callback are told, so a getResult made from inside
        // them reports connected.
        state = ConnectorState.FINISHED
        connectorOwner.onConnectorFinished(this@ConnectorController)
        connectorOwner.onSessionEstablished(session)
        callback?.onResult(Result.success(session))
    }

    private fun createConnectorListener(controller: CallController): CallEventListener {
        return object : CallEventListener {
            /**
             * The exception is not used; the callback receives a generic failed result.
             */
            override fun onError(exception: Exception) {
                logger.debug("Failed to establish connection.")
                clearListener()
                fail()
            }

            override fun onConnected() {
                logger.debug("Connection established.")
                clearListener()
                onSessionReady(controller)
            }

            /**
             * Detaches this listener from the controller so the connector stops receiving its
             * events after the first outcome.
             */
            private fun clearListener() {
                controller.setCallListener(null)
            }
        }
    }

    /**
     * Unlike onSessionReady, this path never calls onSessionEstablished; the owner only learns
     * that the connector finished.
     */
    private fun fail() {
        state = ConnectorState.FAILED
        connectorOwner.onConnectorFinished(this@ConnectorController)
        callback?.onResult(this@ConnectorController.failedState<Unit>())
    }
}
