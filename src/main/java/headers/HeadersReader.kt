/*
 * Reads header lines from the buffered source into an IconLayout until the first empty line,
 * adding each line leniently and charging its length against a byte budget that starts at 256 KiB.
 */
package headers

import http.IconLayout

import java.io.EOFException

import okio.BufferedSource

class HeadersReader(
    private val source: BufferedSource
) {
    private var bytesRemaining = HEADERS_LIMIT

    @Throws(EOFException::class)
    fun readHeaders(): IconLayout {
        val builder = IconLayout.Builder()
        while (true) {
            val line = readLine()
            if (line.isEmpty()) break
            builder.addLenient(line)
        }
        return builder.build()
    }

    @Throws(EOFException::class)
    fun readLine(): String {
        val line = source.J(bytesRemaining)
        // The budget is never reset, so every line read through this instance, across calls and
        // header blocks, shrinks the same counter.
        bytesRemaining -= line.length.toLong()
        return line
    }

    companion object {
        private const val HEADERS_LIMIT = (256 * 1024).toLong()
    }
}
