/*
 * Tracks one active session and one active connector, and refuses to start a new flow while either
 * one is held. execute and connect create connectors through the factory and pass this manager in
 * as the callback target. Connectors then report back through onSessionEstablished,
 * onSessionTerminated and onConnectorFinished, which set or clear the tracked references. Results
 * come back as Kotlin Result values typed Any?: success wrapping the connector, or failure
 * wrapping IllegalStateException. shutdown ends the session, aborts the connector and clears both
 * references.
 */
package session

import app.conference.data.PatientJoinData
import connector.ConnectionParams
import connector.ConnectorLifecycle
import connector.RequestCallback
import signaling.Connection2
import logging.Logger2

class SessionManager(private val connectorFactory: SessionFactory, private val logger: Logger2) :
    Session2,
    ConnectionParams,
    SessionOptions {

    private var activeSession: ClientOptions? = null
    private var activeConnector: ConnectorLifecycle? = null

    override fun getOptions(): ClientOptions? = activeSession

    val connector: ConnectorLifecycle?
        get() = activeConnector

    override fun execute(patientJoinData: PatientJoinData): Any? {
        logger.debug("Starting Patient join.")

        // The session check comes first, so an established session blocks a new join even when no
        // connector is tracked.
        if (hasSession()) return onSessionAlreadyActive()
        if (hasConnector()) return onConnectorAlreadyActive()

        // The Connection2 stored here is what a later connect call reuses to deliver its join
        // data.
        activeConnector = activeSession2(patientJoinData)
        return Result.success(activeConnector)
    }

    override fun connect(connectData: ConnectionContext, onRtcSessionAvailableListener: RequestCallback): Any? {
        logger.debug("Starting simple join.")

        // Unlike execute, an existing connector does not always cause a failure here: a
        // Connection2 is reused instead of replaced.
        if (hasSession()) return onSessionAlreadyActive()
        // A patient join waiting for its join data is the connector that takes them.
        (activeConnector as? Connection2)?.let {
            it.joinSession(connectData, onRtcSessionAvailableListener)
            return Result.success(it)
        }
        if (hasConnector()) return onConnectorAlreadyActive()

        // Only reached when no connector is tracked, so an existing one is never overwritten.
        activeConnector = createConnector(connectData, onRtcSessionAvailableListener)
        return Result.success(activeConnector)
    }

    override fun onSessionEstablished(session: ClientOptions) {
        logger.debug("Session established.")
        activeSession = session
    }

    override fun onSessionTerminated(session: ClientOptions) {
        logger.debug("Session terminated.")

        // A termination callback for any session other than the tracked one is ignored, so it
        // cannot clear a newer session.
        if (getOptions() == session) {
            activeSession = null
        }
    }

    override fun onConnectorFinished(connector: ConnectorLifecycle) {
        logger.debug("Connector is finished.")

        // This is the same identity guard as in onSessionTerminated, applied to connectors.
        if (activeConnector == connector) {
            activeConnector = null
        }
    }

    private fun createConnector(
        connectData: ConnectionContext,
        onRtcSessionAvailableListener: RequestCallback
    ): ConnectorLifecycle {
        // This manager is passed twice, once for each callback role the factory expects.
        return connectorFactory.createStream(
            connectData,
            this,
            this,
            onRtcSessionAvailableListener
        )
    }

    private fun activeSession2(patientJoinData: PatientJoinData): Connection2 {
        return connectorFactory.createConnection(patientJoinData, this, this)
    }

    private fun hasConnector() = activeConnector != null
    private fun hasSession() = getOptions() != null

    private fun onConnectorAlreadyActive(): Any? {
        logger.debug("Trying to start connector while another one is in active.")
        // The failure is returned as Any?, so callers must cast it to Result before they can read
        // the exception.
        return Result.failure<Unit>(IllegalStateException())
    }

    private fun onSessionAlreadyActive(): Any? {
        logger.debug("Trying to start session while another one is in active.")
        return Result.failure<Unit>(IllegalStateException())
    }

    override fun shutdown() {
        fun logger() {
            logger.debug("SessionManager shutting down")
        }
        fun shutdownSession() {
            val session = getOptions()
            if (session != null) {
                session.end()
            }
        }
        fun shutdownConnector() {
            val connector = activeConnector
            if (connector != null) {
                connector.abort()
            }
        }
        fun resetActiveObjects() {
            activeSession = null
            activeConnector = null
        }
        logger()
        // The session is ended before the connector is aborted. Both references are then cleared
        // unconditionally, even if end or abort already triggered a callback that cleared them.
        shutdownSession()
        shutdownConnector()
        resetActiveObjects()
    }
}
