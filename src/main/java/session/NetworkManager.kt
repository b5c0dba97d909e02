/*
 * Builds multipart form POST calls on one shared OkHttpClient, with both request building and call
 * creation going through New Relic's OkHttp instrumentation. The call is returned unexecuted.
 */
package session

import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import okhttp3.Request
import okhttp3.Call
import okhttp3.MultipartBody
import okhttp3.OkHttpClient

class NetworkManager {
    private val client = OkHttpClient()

    fun createFormCall(
        url: String,
        formDataParams: Map<*, *>
    ): Call {
        val formBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Each key and value is cast to String, so a map holding any other type throws
        // ClassCastException here.
        formDataParams.entries.forEach { e ->
            formBody.addFormDataPart(e.key as String, e.value as String)
        }

        val requestBuilder = Request.Builder()
            .url(url)
            .post(formBody.build())
        val request = OkHttp3Instrumentation.build(requestBuilder)

        return OkHttp3Instrumentation.newCall(client, request)
    }
}
