/*
 * One log entry: level, message text, timestamp and nullable-valued attributes.
 */
package logging.model

import org.joda.time.DateTime

data class LogEvent(
    val level: LogLevel,
    val message: String,
    val dateTime: DateTime,
    val attributes: Map<String, Any?>
)
