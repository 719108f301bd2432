/*
 * Opens a page in a WebView with JavaScript on; links of the app scheme go to SchemeRouter2 with
 * the source "webview", other links load in place, and the back button closes the screen.
 */
package com.quavetia.stuckyi.common.view

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.data.scheme.SchemeConfig
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.FullscreenActivity

/**
 * Shows one web page ("url" extra) under a title bar ("title" extra). Links of the app's own
 * scheme on the page are handed to the scheme router instead of being loaded.
 */
class SimpleWebViewActivity : FullscreenActivity() {

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The slide-in transition runs only when the caller passes isHorizontalTransition; by
        // default the standard animation stays.
        if (intent.getBooleanExtra("isHorizontalTransition", false)) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out)
        }
        setContentView(R.layout.activity_simple_webview)

        // A missing title extra gives an empty header instead of null.
        findViewById<TextView>(R.id.header_title).text = intent.getStringExtra("title").orEmpty()
        findViewById<android.view.View>(R.id.back_btn).setOnClickListener { finish() }

        findViewById<WebView>(R.id.webview).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                // Returning false lets the WebView load the URL itself; returning true stops the
                // load after the link goes to the router, so the current page stays.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val uri: Uri = request.url
                    if (uri.scheme != SchemeConfig.scheme) {
                        return false
                    }
                    schemeDispatcher.handleScheme(this@SimpleWebViewActivity, SchemeHandler(uri, "webview"))
                    return true
                }
            }
            // Without a url extra nothing is loaded and the page stays blank.
            intent.getStringExtra("url")?.let { loadUrl(it) }
        }
    }
}
