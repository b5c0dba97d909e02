/*
 * Six levels, each with an integer priority that rises with severity.
 */
package logging.model

enum class LogLevel(val priority: Int) {
    TRACE(0),
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4),
    CRITICAL(5)
}
