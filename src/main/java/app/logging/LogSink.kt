/*
 * The destination that receives every log event a logger builds.
 */
package app.logging

import logging.model.LogEvent

interface LogSink {
    fun dispatch(logEvent: LogEvent)
}
