/*
 * Hosts a web page for a field, with JavaScript and DOM storage enabled, and loads the field's
 * text as the URL. Every navigation is checked against the completion_url from the field's data. A
 * URL that begins with it is not loaded, and the field's action runs on the screen instead. attach
 * binds the view through attachFieldView.
 */
package com.gardafen.members.sdk.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.screens2.BaseScreen
import app.ui.getFieldData
import com.gardafen.members.sdk.data.Field

/**
 * A web interview: the field's text is its URL; when the page reaches field_data "completion_url"
 * the field's action runs on the screen.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class InterviewWebView(context: Context, val field: Field, private val controller: BaseScreen) : WebView(context) {
    /**
     * Missing field data, a missing key and an empty value all leave this null, so no navigation
     * ever counts as completion.
     */
    private val completionUrl = field.getFieldData()?.optString("completion_url")?.takeIf { it.isNotEmpty() }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // This is a prefix match, so a completion URL ending in /done also matches the
                // same URL ending in /done?status=ok.
                if (completionUrl != null && url.startsWith(completionUrl)) {
                    field.action?.let { controller.performAction(it, field) }
                    // Returning true stops the load even when the field has no action.
                    return true
                }
                // Returning false lets the WebView load every other URL itself.
                return false
            }
        }
        if (!field.text.isNullOrEmpty()) loadUrl(field.text)
    }

    companion object {
        @JvmField var WEB_VIEW_FIELD_NAME = "interviewWebView"
        fun attach(context: Context, root: ViewGroup, field: Field, index: Int, controller: BaseScreen): Boolean =
            attachFieldView(context, root, index, InterviewWebView(context, field, controller), field)
    }
}
