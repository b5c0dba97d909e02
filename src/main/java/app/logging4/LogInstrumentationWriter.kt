/*
 * A console channel that forwards each log line to the New Relic log instrumentation calls. TRACE
 * maps to verbose, and both ERROR and CRITICAL map to error; any other level is dropped without
 * output.
 */
package app.logging4

import app.logging3.ConsoleChannel
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import logging.model.LogLevel

class LogInstrumentationWriter : ConsoleChannel {
    override fun write(tag: String, logLevel: LogLevel, message: String) {
        when (logLevel) {
            LogLevel.TRACE -> LogInstrumentation.v(tag, message)
            LogLevel.DEBUG -> LogInstrumentation.d(tag, message)
            LogLevel.INFO -> LogInstrumentation.i(tag, message)
            LogLevel.WARN -> LogInstrumentation.w(tag, message)
            LogLevel.ERROR -> LogInstrumentation.e(tag, message)
            LogLevel.CRITICAL -> LogInstrumentation.e(tag, message)
            else -> Unit
        }
    }
}
