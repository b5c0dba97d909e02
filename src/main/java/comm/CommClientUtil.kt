package comm

import sessionconfig.SessionConfig

/**
 * retrieves the session config of the current connector options
 * @return SessionConfig current session config or null if none available
 */
fun ConnectorFactory.getSession() : SessionConfig? {
    // Null when the connector has no options or the options carry no session config.
    val session: SessionConfig? = getConnector().getOptions()?.sessionConfig
    return session
}
