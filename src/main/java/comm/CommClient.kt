/*
 * Provides one process-wide ConnectorFactory whose connector is a SessionManager built over a
 * session factory. create assembles the call adapter, network connector and session factory once,
 * using double-checked locking on a volatile instance. Later calls return that same client and
 * ignore their arguments. shutdown logs and shuts down the connector.
 */
package comm

import android.content.Context
import app.calling2.CallAdapterFactory
import app.conference.data.CommClientConfig
import app.session.join.NetworkConnectorFactory
import app.session.join.ConnectorFactory as SessionConnectorFactory
import kotlinx.coroutines.Dispatchers
import logging.Logger2
import provider.LoggerProvider
import session.Session2 as Connector
import session.SessionFactory
import session.SessionManager
import stats.SdkProvider

class CommClient constructor(
    connectorFactory: SessionFactory,
    private val logger: Logger2
) : ConnectorFactory {

    /**
     * Created once per CommClient, so every getConnector call returns the same session manager.
     */
    private val connector : Connector = SessionManager(connectorFactory, logger)

    override fun getConnector() : Connector {
        return connector
    }

    override fun shutdown() {
        logger.debug("CommClient shutting down")
        // The cached instance is not cleared, so create returns this same client after shutdown.
        connector.shutdown()
    }

    companion object Factory {
        @Volatile
        private var instance: CommClient? = null

        fun create(
            context: Context,
            sdk: SdkProvider? = null,
            logger: Logger2 = LoggerProvider.loggerFactory().createLogger(),
            commClientConfig: CommClientConfig
        ): ConnectorFactory {
            // Checks once without the lock for speed, then again inside it so two threads racing
            // here cannot both build a client.
            return instance ?: synchronized(this) {

                instance ?: run {
                    // Uses the application context so the singleton does not keep the caller's
                    // short-lived Context reachable.
                    val appContext = context.applicationContext
                    val callAdapterFactory = CallAdapterFactory(appContext, logger, sdk)
                    val networkConnectorFactory = NetworkConnectorFactory(logger, Dispatchers.Main, commClientConfig)
                    val commClient = CommClient(
                            SessionConnectorFactory(
                                callAdapterFactory,
                                networkConnectorFactory,
                                logger,
                                Dispatchers.Main
                            ),
                            logger
                        )
                    // Stores the client before returning it so later calls take the unsynchronized
                    // fast path.
                    instance = commClient
                    commClient
                }
            }
        }

    }
}
