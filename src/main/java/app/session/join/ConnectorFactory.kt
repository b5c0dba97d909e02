/*
 * Implements SessionFactory by building connection objects from its four constructor dependencies
 * plus per-call data, and logs each creation at debug level. createConnection yields a
 * PatientJoinConnector as a Connection2, passing the dispatcher, join data, call adapter factory
 * and signaling factory along with both owner objects. createStream yields a ConnectorController
 * as a ConnectorLifecycle, given the connection context and the request callback. Each call builds
 * a new instance; nothing is cached between calls.
 */
package app.session.join

import connector.ConnectionParams
import connector.ConnectorLifecycle
import connector.RequestCallback
import signaling.Connection2
import signaling.SignalingFactory
import com.gardafen.commclient.connectors.patient.PatientJoinConnector
import connector.ConnectorController
import app.conference.data.PatientJoinData
import session.SessionFactory
import session.SessionOptions
import kotlinx.coroutines.CoroutineDispatcher
import session.ConnectionContext
import app.calling2.CallAdapterFactory
import logging.Logger2

class ConnectorFactory(
    private val callAdapterFactory: CallAdapterFactory,
    private val signalingFactory: SignalingFactory,
    private val logger: Logger2,
    private val dispatcher: CoroutineDispatcher
) : SessionFactory {

    override fun createConnection(
        patientJoinData: PatientJoinData,
        sessionOwner: SessionOptions,
        connectorOwner: ConnectionParams
    ): Connection2 {
        logger.debug("Creating new instance of PatientJoinConnector.")
        // The connector takes the connector owner before the session owner, the reverse of this
        // method's parameter order.
        return PatientJoinConnector(
            dispatcher,
            patientJoinData,
            callAdapterFactory,
            signalingFactory,
            connectorOwner,
            sessionOwner,
            logger
        )
    }

    override fun createStream(
        connectData: ConnectionContext,
        connectorOwner: ConnectionParams,
        sessionOwner: SessionOptions,
        onRtcSessionAvailableListener: RequestCallback
    ): ConnectorLifecycle {
        logger.debug("Creating new instance of SimpleConnector")
        return ConnectorController(
            callAdapterFactory,
            connectorOwner,
            sessionOwner,
            connectData,
            logger,
            onRtcSessionAvailableListener
        )
    }

}
