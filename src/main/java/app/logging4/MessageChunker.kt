/*
 * Splits log messages longer than 4,000 characters into consecutive 4,000-character pieces, with
 * the last piece holding whatever remains.
 */
package app.logging4

import app.logging3.LogSplitter
import kotlin.math.ceil

class MessageChunker : LogSplitter {
    override fun split(message: String): List<String> =
        (0 until message.chunkCount()).map { message.chunkAt(it) }

    override fun needsSplit(message: String): Boolean = message.length > MESSAGE_CHUNK_SIZE

    /**
     * This rounds up, so 9,500 characters give 3 chunks, while an empty string gives 0 and split
     * returns an empty list.
     */
    private fun String.chunkCount(): Int = ceil(length.toDouble() / MESSAGE_CHUNK_SIZE)
        .toInt()

    private fun String.chunkAt(i: Int): String =
        if (isLastChunk(i, length)) substring(chunkStart(i)) else substring(chunkStart(i), chunkEnd(i))

    private fun isLastChunk(i: Int, length: Int): Boolean = chunkEnd(i) > length

    private fun chunkStart(i: Int) = i * MESSAGE_CHUNK_SIZE

    private fun chunkEnd(i: Int) = (i + 1) * MESSAGE_CHUNK_SIZE

    companion object {
        private const val MESSAGE_CHUNK_SIZE = 4_000
    }
}
