/*
 * Sends blocking, authorised GET calls and multipart POST calls to a base URL and returns the
 * response body as text. Both build their request through request and run it through execute,
 * which turns any non-success status into IxsafenApiException.
 */
package com.ixsafen.api.client

import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class IxsafenFetcher(
    private val baseUrl: String,
    private val tokenProvider: () -> String,
    private val client: OkHttpClient = OkHttpClient(),
) {
    fun get(path: String): String = execute(request(path).get().build())

    fun upload(path: String, file: File, mediaType: String, fields: Map<String, String> = emptyMap()): String {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            fields.forEach { (k, v) -> addFormDataPart(k, v) }
            addFormDataPart("file", file.name, file.asRequestBody(mediaType.toMediaType()))
        }.build()
        return execute(request(path).post(body).build())
    }

    /**
     * Slashes are trimmed so that base "a/" and path "/b" join as "a/b"; the token is fetched anew
     * for every request.
     */
    private fun request(path: String) = Request.Builder()
        .url(baseUrl.trimEnd('/') + "/" + path.trimStart('/'))
        .header("Authorization", "Token token=" + tokenProvider())

    private fun execute(request: Request): String = client.newCall(request).execute().use { response ->
        val body = response.body?.string().orEmpty()
        // The body is read before the status check so the exception carries the server's error
        // text.
        if (!response.isSuccessful) throw IxsafenApiException(response.code, body)
        body
    }
}

class IxsafenApiException(val code: Int, val body: String) : Exception("HTTP $code")
