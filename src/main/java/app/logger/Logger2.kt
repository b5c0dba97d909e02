package app.logger

import app.logging.LogSink
import logging.model.LogEvent
import logging.model.LogLevel
import org.joda.time.DateTime

interface Logger2 {
    fun log(level: LogLevel, message: String)

    fun debug(message: String) = log(LogLevel.DEBUG, message)
}

class LogEngineImpl(private val attributes: Map<String, Any?>, private val sink: LogSink) : Logger2 {
    override fun log(level: LogLevel, message: String) {
        sink.dispatch(LogEvent(level, message, DateTime.now(), attributes))
    }
}
