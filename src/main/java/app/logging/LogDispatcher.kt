/*
 * Fans each log event out to every configured transport whose minimum level it meets.
 */
package app.logging

import logging.model.LogEvent
import logging.model.LogTransportSpec

class LogDispatcher(private val logTransportSpecList: List<LogTransportSpec>) : LogSink {
    private fun shouldLog(logEvent: LogEvent, transportSpec: LogTransportSpec): Boolean {
        // Inclusive: an event at priority 3 reaches a transport whose minimum is 3, but not one
        // whose minimum is 4.
        return logEvent.level.priority >= transportSpec.minLogLevel.priority
    }

    override fun dispatch(logEvent: LogEvent) {
        for (transportSpec in logTransportSpecList) {
            if (shouldLog(logEvent, transportSpec)) {
                transportSpec.logTransport.log(logEvent)
            }
        }
    }
}
