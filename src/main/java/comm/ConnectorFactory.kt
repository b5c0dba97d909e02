/*
 * Hands out a Session2 connector and shuts the factory down.
 */
package comm

import session.Session2

interface ConnectorFactory {
    fun getConnector(): Session2
    fun shutdown()
}
