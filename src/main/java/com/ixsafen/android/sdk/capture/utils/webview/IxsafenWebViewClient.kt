/*
 * Turns WebView page events into three lambdas supplied by the caller. Each lambda is a no-op by
 * default. A caller can then react when a page starts, finishes or fails to load, without
 * subclassing WebViewClient.
 */
package com.ixsafen.android.sdk.capture.utils.webview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixsafen.android.sdk.capture.internal.util.annotation.InternalIxsafenApi

@InternalIxsafenApi
class IxsafenWebViewClient(
    private val onPageFinished: () -> Unit = {},
    private val onStarted: () -> Unit = {},
    private val onError: (error: WebResourceError) -> Unit = {}
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        onPageFinished()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        onStarted()
    }

    // This runs for each failed resource request, such as an image or iframe, not only the main
    // page, so onError can fire several times in one load.
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        onError(error)
        super.onReceivedError(view, request, error)
    }
}
