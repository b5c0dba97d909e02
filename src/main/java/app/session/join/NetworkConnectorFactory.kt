/*
 * Implements SignalingFactory by building two kinds of tracker, each from the caller's network
 * manager, join data and shutdown check plus this factory's logger and dispatcher. The two methods
 * differ only in the tracker class and in which handshake URL they read from the client config.
 * ProviderTracker gets the waiting handshake URL, and HeartbeatTracker gets the heartbeat one. A
 * new tracker is built on each call.
 */
package app.session.join

import signaling.SignalingFactory
import app.conference.data.CommClientConfig
import app.conference.data.PatientJoinData
import session.NetworkManager
import app.provider.HeartbeatTracker
import app.provider.ProviderTracker
import app.provider.Tracker
import kotlinx.coroutines.CoroutineDispatcher
import logging.Logger2

class NetworkConnectorFactory(
    private val logger: Logger2,
    private val dispatcher: CoroutineDispatcher,
    private val commClientConfig: CommClientConfig,
) : SignalingFactory {

    override fun createSessionConnector(
        networkManager: NetworkManager,
        patientJoinData: PatientJoinData,
        isShuttingDown: () -> Boolean
    ): Tracker {
        return ProviderTracker(
            networkManager = networkManager,
            handshakeUrl = commClientConfig.waitingHandshakeUrl,
            patientJoinData = patientJoinData,
            isShuttingDown = isShuttingDown,
            logger = logger,
            dispatcher = dispatcher
        )
    }

    override fun createPollingConnector(
        networkManager: NetworkManager,
        patientJoinData: PatientJoinData,
        isShuttingDown: () -> Boolean
    ): HeartbeatTracker {
        return HeartbeatTracker(
            networkManager = networkManager,
            handshakeUrl = commClientConfig.heartbeatHandshakeUrl,
            patientJoinData = patientJoinData,
            isShuttingDown = isShuttingDown,
            logger = logger,
            dispatcher = dispatcher
        )
    }

}
