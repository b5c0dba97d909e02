/*
 * Pairs a LogWriter with the minimum LogLevel configured for it.
 */
package logging.model

import app.logging3.LogWriter

data class LogTransportSpec(
    val logTransport: LogWriter,
    val minLogLevel: LogLevel
)
