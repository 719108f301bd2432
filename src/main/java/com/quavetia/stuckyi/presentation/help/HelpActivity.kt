/*
 * Shows the web help page in a WebView and turns its links into app actions. Links in the app's
 * own scheme go to HelpViewModel.handleDeepLink, which emits mail-type, page or scheme events. The
 * activity observes these and answers by building a mail intent, opening feedback or account
 * settings, or routing the scheme and closing. Links on the help page's own host load in place,
 * and all other links go to an outside viewer. Closing by button or back key both pass through
 * finish, which sets the ad-refresh result and plays the exit animation.
 */
package com.quavetia.stuckyi.presentation.help

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.presentation.setting.FeedbackActivity
import com.quavetia.stuckyi.presentation.setting.FeedbackPageStack
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicAccountSettingActivity
import com.fendezo.vitacn.R
import unnamed.ActivityHelpListBinding
import unnamed.AdBannerManager
import unnamed.BaseBindingActivity
import unnamed.BuildFlavor
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks
import unnamed.startActivityClearTop
import javax.inject.Inject

class HelpActivity : BaseBindingActivity<ActivityHelpListBinding>(ActivityHelpListBinding::inflate) {

    @Inject
    lateinit var viewModel: HelpViewModel

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    /**
     * The subject is the bracketed feedback title followed by the category label, as "[title]
     * label"; TEMPLATE_USE reuses the template popup button text as its label.
     */
    private fun mailSubject(mailType: FeedbackMailType): String {
        val type = when (mailType) {
            FeedbackMailType.IMPORT -> getString(R.string.feedback_menu_import)
            FeedbackMailType.VIDEO -> getString(R.string.feedback_menu_video_edit)
            FeedbackMailType.PROJECT_SAVE_DELETE -> getString(R.string.feedback_menu_projectSaveDelete)
            FeedbackMailType.AUDIO -> getString(R.string.feedback_menu_audio_editing)
            FeedbackMailType.TEMPLATE_USE -> getString(R.string.template_popup_btn)
            FeedbackMailType.EXPORT -> getString(R.string.feedback_menu_export)
            FeedbackMailType.CONTENTS_NOT_SHOWN -> getString(R.string.feedback_menu_contentsNotShown)
            FeedbackMailType.ETC -> getString(R.string.feedback_menu_others)
            FeedbackMailType.CRASH -> getString(R.string.feedback_menu_app_crashes)
            FeedbackMailType.COPYRIGHT -> getString(R.string.feedback_menu_copyright_inquiries)
        }

        return "[${getString(R.string.feedback_title)}] $type"
    }

    /**
     * A null page does nothing. For FEEDBACK, the page stack is passed under "pageStack" only when
     * the view model returns one; otherwise no bundle is sent.
     */
    private fun onPageEvent(activity: HelpActivity, page: HelpPage?) {
        when (page) {
            HelpPage.FEEDBACK -> {
                val pageStack = activity.viewModel.createFeedbackPageStack()
                val parameter = pageStack?.let { bundleOf("pageStack" to it) }
                activity.startActivityClearTop(FeedbackActivity::class.java, parameter)
            }
            HelpPage.ACCOUNT ->
                activity.startActivityClearTop(EpidemicAccountSettingActivity::class.java)
            else -> Unit
        }
    }

    /**
     * Routing comes first, then the help screen closes, so the routed target replaces it.
     */
    private fun onSchemeEvent(activity: HelpActivity, scheme: SchemeHandler) {
        activity.schemeDispatcher.route(activity, scheme)
        activity.finish()
    }

    private fun onCloseEvent(activity: HelpActivity, unit: Unit) {
        activity.finish()
    }

    /**
     * TEMPLATE_USE gets its own body guide text, and every other type shares the general guide.
     */
    private fun onMailTypeEvent(activity: HelpActivity, mailType: FeedbackMailType) {
        val subject = activity.mailSubject(mailType)
        val text = when (mailType) {
            FeedbackMailType.TEMPLATE_USE ->
                activity.getString(R.string.feedback_mail_templateUse_body_guide_desc)
            else ->
                activity.getString(R.string.feedback_mail_body_guide_desc)
        }
        val email = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_EMAIL, activity.viewModel.getSupportEmails())
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, activity.viewModel.buildFeedbackBody(text))

            // The ACTION_SENDTO selector with a bare mailto: URI limits the handlers to mail apps,
            // while the ACTION_SEND extras still carry the address, subject and body.
            val selectorIntent = Intent(Intent.ACTION_SENDTO)
            selectorIntent.data = Uri.parse("mailto:")
            selector = selectorIntent
        }

        // The intent starts only when some app can take it; otherwise the tap silently does
        // nothing.
        if (email.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(email)
        }
    }

    /**
     * When ads are enabled, the caller receives RESULT_OK with KEY_EXTRA_REFRESH_AD set to true.
     * setResult must run before super.finish for the result to reach the caller.
     */
    override fun finish() {
        if (AdBannerManager.isAdEnabled()) {
            val intent = Intent(this, HelpActivity::class.java)
            intent.putExtra("KEY_EXTRA_REFRESH_AD", true)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
        overridePendingTransition(0, R.anim.slide_to_bottom_200)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The previousPage extra must be an EntryPoint, because setEntryPoint casts it.
        intent?.extras?.getSerializable("previousPage")?.let {
            viewModel.setEntryPoint(it)
        }

        // With a default of false, getBoolean never returns null, so this runs whenever extras
        // exist. Without extras, fromScheme stays false.
        intent?.extras?.getBoolean("fromScheme", false)?.let {
            viewModel.setFromScheme(it)
        }

        overridePendingTransition(R.anim.slide_from_bottom_200, R.anim.fade_out_200)

        window.setNavigationBarColor(resources.getColor(R.color.black, null))

        // The beta flavor loads a different help URL. Its host, kept in helpUri, decides which
        // clicked links stay inside the WebView.
        val url = getString(when (BuildFlavor.isBeta) {
            true -> R.string.help_url_v232_beta
            false -> R.string.help_url_v232
        })
        val helpUri = viewModel.parseUri(url)
        with(binding.webView) {
            // A colour of 0 is fully transparent.
            setBackgroundColor(0)

            // App-scheme links are handled in the app, same-host links stay here, others open outside.
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Null or empty URLs are consumed, so nothing loads.
                    if (url.isNullOrEmpty())
                        return true
                    // App-scheme links never load as pages; the view model turns them into events.
                    if (viewModel.isAppScheme(url)) {
                        viewModel.handleDeepLink(url)
                        return true
                    }
                    // Links on the same host load in this WebView. Returning true stops the
                    // default load, so the page is not loaded twice.
                    if (viewModel.parseUri(url).host == helpUri.host) {
                        view?.loadUrl(url)
                        return true
                    } else {
                        // Links on any other host open through ACTION_VIEW. If no app handles
                        // them, the exception goes to onError, and true is still returned, so the
                        // WebView never loads them.
                        val intent = Intent(Intent.ACTION_VIEW, viewModel.parseUri(url))
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            onError(e)
                        }
                        return true
                    }
                }
            }

            settings.apply {
                setJavaScriptEnabled(true)
                setJavaScriptCanOpenWindowsAutomatically(true)
                setDomStorageEnabled(true)
                setDatabaseEnabled(true)
                setMinimumFontSize(1)
                setMinimumLogicalFontSize(1)
                setDefaultTextEncodingName("utf-8")
                setLoadWithOverviewMode(true)
                setMediaPlaybackRequiresUserGesture(false)
            }

            loadUrl(url)
        }

        // take(1) lets only the first tap close the screen, so repeated taps cannot call finish
        // again. The subscription is added to disposables.
        binding.ibClose.apply {
            clicks()
                .take(1L)
                .subscribe(
                    { onCloseEvent(this@HelpActivity, it) },
                    { onError(it) }
                )
                .addTo(disposables)
        }

        // All three observers are bound to this activity's lifecycle, so events are delivered only
        // while it is active.
        viewModel.mailTypeEvents.observe(this) {
            onMailTypeEvent(this, it)
        }
        viewModel.pageEvents.observe(this) {
            onPageEvent(this, it)
        }
        viewModel.schemeEvents.observe(this) {
            onSchemeEvent(this, it)
        }
    }

    /**
     * The back key is handled on key-down and routed through finish, so it sets the same result
     * and exit animation as the close button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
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

    private fun onError(throwable: Throwable) {
    }
}
