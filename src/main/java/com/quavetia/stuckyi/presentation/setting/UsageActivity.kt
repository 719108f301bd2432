/*
 * Shows the usage page in a WebView with JavaScript and DOM storage enabled. The page URL depends
 * on the build flavor. The host of that first URL sets the boundary for navigation:
 * UsageWebViewClient loads links on the same host inside the WebView and hands every other link to
 * an external ACTION_VIEW intent. The header back button and the hardware back key both close the
 * screen through the overridden finish, which plays the slide-out animation.
 */
package com.quavetia.stuckyi.presentation.setting

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.activity_simple_webview.*
import io.reactivex.disposables.CompositeDisposable
import unnamed.BuildFlavor
import unnamed.FullscreenActivity
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks

class UsageActivity : FullscreenActivity() {

    private val disposables = CompositeDisposable()

    // Keeps links to the page's own host inside the WebView and opens others externally
    class UsageWebViewClient(
        private val uri: Uri,
        private val activity: UsageActivity
    ) : WebViewClient() {
        // This always returns true, so the WebView never navigates on its own. Either loadUrl is
        // called here, an intent is fired, or, for a null or empty url, nothing happens.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url.isNullOrEmpty()) {
                return true
            }
            val nextUri: Uri = Uri.parse(url)
            // Only the hosts are compared, so scheme, port and path are ignored. For example, http
            // and https links to the starting host both stay inside. A link without a host, such
            // as a mailto link, goes to an intent whenever the starting page has a host.
            if (nextUri.host == uri.host) {
                view?.loadUrl(url)
                return true
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No installed app handles this link, so it stays unopened.
            }
            return true
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_to_right_200)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_webview)
        overridePendingTransition(R.anim.slide_from_right_200, R.anim.fade_out_200)
        window.navigationBarColor = resources.getColor(R.color.black, null)
        header_title.text = getString(R.string.usage_btn)

        // Release builds load the usage_url_beta string and all other builds load usage_url. The
        // parsed host of the chosen URL is then given to the client.
        val url = if (BuildFlavor.isRelease) {
            getString(R.string.usage_url_beta)
        } else {
            getString(R.string.usage_url)
        }

        val uri = Uri.parse(url)

        webview.run {
            loadUrl(url)
            webViewClient = UsageWebViewClient(uri, this@UsageActivity)
            settings.run {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                databaseEnabled = true
                // A minimum size of 1 lets the page's own CSS set very small text without WebView
                // raising it.
                minimumFontSize = 1
                minimumLogicalFontSize = 1
                defaultTextEncodingName = "utf-8"
                loadWithOverviewMode = true
            }
        }

        // Only the first click closes the screen
        back_btn.clicks()
            .take(1)
            .subscribe({
                finish()
            }, {
                onBackError(it)
            }).addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key closes the screen directly instead of stepping back through the WebView's
        // history, so pages visited inside the WebView are not revisited.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun onBackError(it: Throwable) {}
}
