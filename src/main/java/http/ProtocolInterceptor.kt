/*
 * Carries out the network exchange for one call: it writes the request headers and body, reads the
 * response headers and attaches the response body. It never calls proceed, so it ends the chain.
 * Control passes through the Exchange in a fixed order: headers, then the body, then
 * finishRequest, then response headers. The body is written immediately, left open for duplex, or
 * skipped when the server answered an Expect: 100-continue early. One interim 100 status is read
 * past, and a 101 gets an empty body only when allowUpgrade is set. Afterwards it stops connection
 * reuse on Connection: close and rejects 204/205 responses that declare content.
 */
package http

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.EMPTY_RESPONSE
import okhttp3.internal.connection.Exchange
import okio.BufferedSink
import okio.buffer
import java.net.ProtocolException

class ProtocolInterceptor(
    private val allowUpgrade: Boolean
) : Interceptor  {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Requires a RealInterceptorChain whose exchange is already assigned; otherwise the cast
        // or the !! throws.
        val realChain = chain as RealInterceptorChain
        var exchange: Exchange = realChain.exchange()!!
        val request: Request = realChain.request()
        val requestBody: RequestBody? = request.body()
        val sentRequestMillis = System.currentTimeMillis()
        // Ensures responseHeadersStart is signalled once, whichever header read happens first.
        var invokeStartEvent = true
        var responseBuilder: Response.Builder? = null
        exchange.writeRequestHeaders(request)
        if (HttpMethod.permitsRequestBody(request.method()) && requestBody != null) {
            // With "Expect: 100-continue", read the response headers before writing the request body.
            if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
                exchange.flushRequest()
                // A null result means the server sent 100 Continue, so the body is written below;
                // a non-null result is a final response that arrived before any body.
                responseBuilder = exchange.readResponseHeaders(true)
                exchange.responseHeadersStart()
                invokeStartEvent = false
            }
            if (responseBuilder == null) {
                if (requestBody.isDuplex()) {
                    // Prepare a duplex body so that the application can send a request body later.
                    exchange.flushRequest()
                    val bufferedRequestBody: BufferedSink = exchange.createRequestBody(request, true).buffer()
                    // The duplex sink is deliberately not closed, so the application can keep
                    // writing to it after this method returns.
                    requestBody.writeTo(bufferedRequestBody)
                } else {
                    // Write the request body if the "Expect: 100-continue" expectation was met.
                    val bufferedRequestBody: BufferedSink = exchange.createRequestBody(request, false).buffer()
                    requestBody.writeTo(bufferedRequestBody)
                    // Closing the sink completes the body before the request is finished.
                    bufferedRequestBody.close()
                }
            } else {
                exchange.noRequestBody()
                if (!exchange.connection().isMultiplexed) {
                    // If the "Expect: 100-continue" expectation wasn't met, prevent the HTTP/1 connection
                    // from being reused.
                    exchange.noNewExchangesOnConnection()
                }
            }
        } else {
            exchange.noRequestBody()
        }
        // A duplex request stays open for later writes, so finishRequest is skipped for it.
        if (requestBody == null || !requestBody.isDuplex()) {
            exchange.finishRequest()
        }
        if (responseBuilder == null) {
            responseBuilder = exchange.readResponseHeaders(false)!!
            if (invokeStartEvent) {
                exchange.responseHeadersStart()
                invokeStartEvent = false
            }
        }
        var response = responseBuilder
            .request(request)
            .handshake(exchange.connection().handshake())
            .sentRequestAtMillis(sentRequestMillis)
            .receivedResponseAtMillis(System.currentTimeMillis())
            .build()
        var code = response.code
        if (code == 100) { // Server sent a 100-continue. Read the actual response status line and headers.
            responseBuilder = exchange.readResponseHeaders(false)!!
            if (invokeStartEvent) {
                exchange.responseHeadersStart()
            }
            response = responseBuilder.request(request)
                .handshake(exchange.connection().handshake())
                .sentRequestAtMillis(sentRequestMillis)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build()
            code = response.code
        }
        exchange.responseHeadersEnd(response)
        // For example, a 101 with allowUpgrade true gets an empty body, while with allowUpgrade
        // false it gets an opened body like any other code.
        response = if (allowUpgrade && code == 101) {
            response.newBuilder()
                .body(EMPTY_RESPONSE)
                .build()
        } else {
            response.newBuilder()
                .body(exchange.openResponseBody(response))
                .build()
        }
        // A close request from either the request or the response marks the connection as not
        // reusable.
        if ("close".equals(response.request.header("Connection"), ignoreCase = true) ||
            "close".equals(response.header("Connection"), ignoreCase = true)
        ) {
            exchange.noNewExchangesOnConnection()
        }
        // For example, a 204 with Content-Length 10 throws; an unknown length (-1) or zero passes.
        if ((code == 204 || code == 205) && (response.body?.contentLength()
                ?: -1L) > 0L
        ) {
            throw ProtocolException(
                "HTTP $code had non-zero Content-Length: ${response.body?.contentLength()}"
            )
        }
        return response
    }
}
