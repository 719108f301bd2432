/*
 * Shows a help page in a WebView with a header title and a back button. onCreateView inflates the
 * layout. onActivityCreated fills in the title, loads the URL from string resources and configures
 * the WebView. The first back-button click pops the fragment back stack, and onDestroyView
 * releases that click subscription.
 */
package com.quavetia.stuckyi.presentation.audio

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment

class EpidemicGuideFragment : DaggerFragment() {

    /**
     * clear() is called on this in onDestroyView.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    companion object {
        val TAG = "EpidemicGuideFragment"

        val logTag get() = TAG

        fun newInstance() = EpidemicGuideFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.epidemic_guide, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(ViewIds.header_title).text = getString(R.string.epidemic_music_guide_detail_title)
        val url = getString(R.string.epidemic_url)
        val uri = Uri.parse(url)
        requireView().findViewById<WebView>(ViewIds.webview).loadUrl(url)
        // GuideWebViewClient keeps links on this URL's host inside the WebView and sends links to
        // other hosts to an ACTION_VIEW intent.
        requireView().findViewById<WebView>(ViewIds.webview).webViewClient = GuideWebViewClient(uri, this)
        // JavaScript, script-opened windows, DOM storage and the database API are enabled for the
        // page's scripts.
        requireView().findViewById<WebView>(ViewIds.webview).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(ViewIds.webview).settings.javaScriptCanOpenWindowsAutomatically = true
        requireView().findViewById<WebView>(ViewIds.webview).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(ViewIds.webview).settings.databaseEnabled = true
        // Minimum font sizes of 1 leave text sizing to the page.
        requireView().findViewById<WebView>(ViewIds.webview).settings.minimumFontSize = 1
        requireView().findViewById<WebView>(ViewIds.webview).settings.minimumLogicalFontSize = 1
        requireView().findViewById<WebView>(ViewIds.webview).settings.defaultTextEncodingName = "utf-8"
        requireView().findViewById<WebView>(ViewIds.webview).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(ViewIds.webview).setBackgroundColor(Color.BLACK)

        ((requireView().findViewById<ImageButton>(ViewIds.back_btn)).clicks()
                .take(1L)
                .subscribe(::onBackClicked, ::logClickError)).addTo(disposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose keeps the container reusable when the view is recreated.
        disposables.clear()
    }

    private fun logClickError(error: Throwable) {

    }

    private fun onBackClicked(unit: Unit) {
        // Nothing happens when the fragment is detached and fragmentManager is null.
        fragmentManager?.popBackStack()
    }
}
