/*
 * Creates each Logger2 as a LogEngineImpl built from the caller's initial attributes and the
 * factory's single shared LogDispatcher.
 */
package app.logging2

import app.logging.LogDispatcher
import app.logger.LogEngineImpl
import app.logger.Logger2

class LogEngineFactoryImpl(
    private val logEngineCore: LogDispatcher
) : LoggerFactory {

    override fun createLogger(initAttributes: Map<String, Any?>): Logger2 {
        return LogEngineImpl(initAttributes, logEngineCore)
    }
}
