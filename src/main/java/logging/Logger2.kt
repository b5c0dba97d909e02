/*
 * A logging contract in which the level helpers format the message and forward it to log, and
 * withTags returns a new logger carrying extra tags.
 */
package logging

import logging.model.LogLevel

interface Logger2 {
    fun log(level: LogLevel, message: String)

    fun withTags(tags: Map<String, Any?>): Logger2

    fun trace(message: String, vararg args: Any?) = log(LogLevel.TRACE, message.withArgs(args))
    fun debug(message: String, vararg args: Any?) = log(LogLevel.DEBUG, message.withArgs(args))
    fun info(message: String, vararg args: Any?) = log(LogLevel.INFO, message.withArgs(args))
    fun warn(message: String, vararg args: Any?) = log(LogLevel.WARN, message.withArgs(args))
    fun error(message: String, vararg args: Any?) = log(LogLevel.ERROR, message.withArgs(args))
}

/**
 * Without args the message is passed on unformatted, so a literal % needs no escaping in that
 * case.
 */
private fun String.withArgs(args: Array<out Any?>): String = if (args.isEmpty()) this else format(*args)
