/*
 * Contracts for the output side of logging: writing events, splitting messages when needed, and
 * writing tagged lines to a console.
 */
package app.logging3

import logging.model.LogEvent
import logging.model.LogLevel

interface LogWriter {
    fun log(logEvent: LogEvent)
}

interface LogSplitter {
    fun split(message: String): List<String>

    fun needsSplit(message: String): Boolean
}

interface ConsoleChannel {
    fun write(tag: String, logLevel: LogLevel, message: String)
}
