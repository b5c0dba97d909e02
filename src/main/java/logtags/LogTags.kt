package logtags

import app.logger.Logger2

fun Logger2.withTag(tag: String?): Logger2 = withTags(mapOf("tag" to tag))

fun Logger2.withSubTag(subTag: String?): Logger2 = withTags(mapOf("subtag" to subTag))

fun Logger2.withPrefix(prefix: String?): Logger2 = withTags(mapOf("prefix" to prefix))
