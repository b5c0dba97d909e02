/*
 * A Logger2 that wraps each message, the current time and its attributes into an event for the
 * LogSink. withTags returns a new logger with merged attributes, where the new tags win.
 */
package app.logger

import app.logging.LogSink
import logging.model.LogEvent
import logging.model.LogLevel
import org.joda.time.DateTime

typealias Logger2 = logging.Logger2

class LogEngineImpl(private val attributes: Map<String, Any?>, private val sink: LogSink) : Logger2 {
    override fun log(level: LogLevel, message: String) {
        sink.dispatch(LogEvent(level, message, DateTime.now(), attributes))
    }

    override fun withTags(tags: Map<String, Any?>): Logger2 = LogEngineImpl(attributes + tags, sink)
}
