package com.quavetia.stuckyi.presentation.audio

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

class GuideWebViewClient(private val uri: Uri, private val fragment: EpidemicGuideFragment) : WebViewClient() {
    /**
     * Returning true stops the WebView from loading the URL itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Null or empty URLs are swallowed and go nowhere.
        if (url.isNullOrEmpty())
            return true

        val newUri = Uri.parse(url)

        // Hosts must match exactly, so a subdomain counts as another site.
        if (newUri.host == uri.host) {
            // Same host as the guide page: load it in this WebView
            view?.loadUrl(url)
            return true
        }
        // Otherwise, the link is not for a page on this site, so launch another Activity that handles URLs
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // startActivity throws ActivityNotFoundException when no app handles the intent.
        try {
            fragment.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No installed app handles this link, so it stays unopened.
        }
        return true
    }
}
