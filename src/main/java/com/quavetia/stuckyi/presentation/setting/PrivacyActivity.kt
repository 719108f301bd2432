/*
 * Shows the privacy policy page in a WebView with a header title and a back button, sliding in
 * from the right and out to the right on finish. The page address comes from a string resource
 * chosen by BuildFlavor.isRelease. A custom WebViewClient keeps links on the same host inside the
 * WebView and hands other links to outside apps. Both the header back button and the hardware back
 * key close the activity.
 */
package com.quavetia.stuckyi.presentation.setting

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import unnamed.BuildFlavor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import unnamed.FullscreenActivity
import com.jakewharton.rxbinding3.view.clicks

class PrivacyActivity : FullscreenActivity() {

    private val disposables = CompositeDisposable()

    override fun finish() {
        super.finish()

        overridePendingTransition(0, R.anim.slide_to_right_200)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_webview)
        overridePendingTransition(R.anim.slide_from_right_200, R.anim.fade_out_200)

        // The null theme argument resolves the colour without theme attributes.
        window.navigationBarColor = resources.getColor(R.color.black, null)

        findViewById<TextView>(ViewIds.header_title).text = getString(R.string.privacy_btn)

        val url = if (BuildFlavor.isRelease) {
            getString(R.string.privacy_url_beta)
        } else {
            getString(R.string.privacy_url)
        }

        val uri = Uri.parse(url)

        findViewById<WebView>(ViewIds.webview).loadUrl(url)
        // The client keeps the starting uri, and shouldOverrideUrlLoading compares each link's
        // host against it.
        findViewById<WebView>(ViewIds.webview).webViewClient = PrivacyWebViewClient(uri, this)

        findViewById<WebView>(ViewIds.webview).settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            databaseEnabled = true
            // A minimum of 1 lets the page's own small font sizes render without being enlarged.
            minimumFontSize = 1
            minimumLogicalFontSize = 1
            defaultTextEncodingName = "utf-8"
            loadWithOverviewMode = true
        }

        // take(1) makes finish run only once, and any stream error goes to ignoreError, which
        // discards it.
        findViewById<ImageButton>(ViewIds.back_btn)
            .clicks()
            .take(1)
            .subscribe(::closeOnBackClick, ::ignoreError)
            .addTo(disposables)
    }

    private fun ignoreError(e: Throwable) {
    }

    override fun onDestroy() {
        super.onDestroy()

        // dispose, unlike clear, leaves the composite unusable, which is fine because the activity
        // is ending.
        disposables.dispose()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down action of Back closes the screen; other keys fall through to the
        // default handling.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    finish()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun closeOnBackClick(unit: Unit) {
        finish()
    }

    // Links on the policy page's own host stay in the WebView; any other link opens externally
    private class PrivacyWebViewClient(val uri: Uri, val activity: PrivacyActivity) :
        WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return when {
                // Returning true cancels navigation, so a null or empty link does nothing.
                url == null || url.isEmpty() -> true
                // Only hosts are compared: an https link and an http link on the starting host
                // both stay inside, while a link to any other host goes to the else branch.
                Uri.parse(url).host == uri.host -> {
                    view?.loadUrl(url)
                    true
                }
                else -> {
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        // No installed app handles this link, so it stays unopened.
                    }
                    // Every branch returns true, so the WebView never follows a link on its own
                    // and this client decides each one.
                    true
                }
            }
        }
    }
}
