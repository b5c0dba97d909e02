/*
 * Builds a full-size web view for a field and loads the field's text as a URL. The API request
 * token goes with it as a header when one exists.
 */
package com.gardafen.members.sdk.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import app.screens2.BaseScreen
import com.gardafen.members.sdk.api.ApiClient
import com.gardafen.members.sdk.data.Field

/** A web page (the field's text is its URL) loaded with the app's API request token. */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class AuthenticatedWebView(context: Context, val field: Field, private val controller: BaseScreen) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // A plain WebViewClient keeps link taps inside this view instead of handing them to a
        // browser app.
        webViewClient = WebViewClient()
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The token is read once here. Headers given to loadUrl go only with that first request,
        // not with later navigations.
        val token = ApiClient.requestToken
        if (!field.text.isNullOrEmpty()) {
            loadUrl(field.text, if (token != null) mapOf("Gardafen-API-Request-Token" to token) else emptyMap())
        }
    }

    companion object {
        fun create(context: Context, root: ViewGroup, field: Field, index: Int, controller: BaseScreen): Boolean =
            attachFieldView(context, root, index, AuthenticatedWebView(context, field, controller), field)
    }
}
