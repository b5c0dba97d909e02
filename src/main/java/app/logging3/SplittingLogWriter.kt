/*
 * Formats each log event as an optional attribute block followed by the message text. It then
 * writes the result to the console channel, tagged with this class's simple name, at the event's
 * level. When the splitter says the text is too long, each piece it returns is written as a
 * separate line.
 */
package app.logging3

import logging.model.LogEvent
import logging.model.LogLevel

/** Writes log events to the console channel, splitting long messages into numbered chunks. */
internal class SplittingLogWriter(
    private val logcatSplitter: LogSplitter,
    private val consoleOutputChannel: ConsoleChannel
) : LogWriter {

    companion object {
        private val TAG = SplittingLogWriter::class.java.simpleName
    }

    private fun formatAttributes(attributes: Map<String, Any?>): String =
        when {
            // With no attributes the block is empty, so the text starts directly with "Message:".
            attributes.isNotEmpty() -> {
                val lines = attributes.map { "\n\t${it.key}: \"${it.value}\"" }
                """ 
Attributes:$lines
"""
            }
            else -> ""
        }

    private fun formatEvent(logEvent: LogEvent): String {
        val attributeBlock = formatAttributes(logEvent.attributes)
        // The attribute block always comes before the message, so chunking can split across both.
        return """${attributeBlock}Message: ${logEvent.message}"""
    }

    private fun writeLine(level: LogLevel, message: String) {
        consoleOutputChannel.write(TAG, level, message)
    }

    private fun writeChunks(level: LogLevel, message: String) {
        val chunks = logcatSplitter.split(message)
        val total = chunks.size
        chunks.forEachIndexed { index, chunk ->
            val prefix = "chunk ${index + 1} of $total:"
            writeLine(level, "$prefix$chunk")
        }
    }

    override fun log(logEvent: LogEvent) {
        val message = formatEvent(logEvent)
        val level = logEvent.level

        when {
            // Short text is written once with no chunk prefix.
            logcatSplitter.needsSplit(message) -> writeChunks(level, message)
            else -> writeLine(level, message)
        }
    }
}
