/*
 * Logger2 extensions that add a tag or subtag entry, or a message prefix.
 */
package logtags

import logging.Logger2
import logging.model.LogLevel

fun Logger2.withTag(tag: String?): Logger2 = withTags(mapOf("tag" to tag))

fun Logger2.withSubTag(subTag: String?): Logger2 = withTags(mapOf("subtag" to subTag))

/** Every message of the returned logger starts with "[prefix] ". */
fun Logger2.withPrefix(prefix: String): Logger2 = PrefixedLogger(this, prefix)

private class PrefixedLogger(private val logger: Logger2, private val prefix: String) : Logger2 {
    override fun log(level: LogLevel, message: String) = logger.log(level, "[$prefix] $message")
    // Tagging rewraps the tagged inner logger, so the prefix survives; helpers such as info reach
    // the prefixed log.
    override fun withTags(tags: Map<String, Any?>): Logger2 = PrefixedLogger(logger.withTags(tags), prefix)
}
