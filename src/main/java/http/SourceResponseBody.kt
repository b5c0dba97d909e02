/*
 * Serves an already open buffered source as a response body with a fixed length; the media type is
 * parsed on each call, and a null or unparsable type yields null.
 */
package http

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody
import okio.BufferedSource

class SourceResponseBody(
    private val mediaType: String?,
    private val contentLength: Long,
    private val bodySource: BufferedSource
) : ResponseBody() {
    override fun contentType(): MediaType? = mediaType?.toMediaTypeOrNull()

    override fun contentLength(): Long = contentLength

    override fun source(): BufferedSource = bodySource
}
