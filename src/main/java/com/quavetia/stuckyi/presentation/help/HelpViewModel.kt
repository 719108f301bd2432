/*
 * Turns app-scheme links from the help WebView into events that HelpActivity observes: mail
 * categories, help pages and scheme handoffs. Event-tab links only log analytics. The entry point
 * and the fromScheme flag are set from intent extras before any link arrives, and they choose the
 * analytics events and the feedback page stack. The class also supplies the support address, the
 * feedback mail body, and the URI parsing and scheme check the activity uses on each clicked link.
 */
package com.quavetia.stuckyi.presentation.help

import android.net.Uri
import android.os.Build
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import com.quavetia.stuckyi.data.scheme.SchemeConfig
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.data.scheme.SchemeParser
import com.quavetia.stuckyi.presentation.setting.FeedbackPageStack
import java.io.Serializable
import unnamed.EventTracker.EventType as AnalyticsEventType
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.BaseViewModel
import unnamed.BuildFlavor
import unnamed.SingleLiveEvent
import unnamed.UserAgentBuilder
import javax.inject.Inject

class HelpViewModel @Inject constructor() : BaseViewModel() {

    @Inject
    lateinit var deviceInfo: UserAgentBuilder
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Stays null until setEntryPoint runs. While it is null, event-tab links log nothing.
     */
    private var entryPoint: EntryPoint? = null

    /**
     * Takes precedence over entryPoint in createFeedbackPageStack.
     */
    private var fromScheme = false

    /**
     * Each event type is written only here and exposed as read-only LiveData.
     */
    private val _mailTypeEvents = SingleLiveEvent<FeedbackMailType>()
    val mailTypeEvents: LiveData<FeedbackMailType>
        get() = _mailTypeEvents

    private val _pageEvents = SingleLiveEvent<HelpPage>()
    val pageEvents: LiveData<HelpPage>
        get() = _pageEvents

    private val _schemeEvents = SingleLiveEvent<SchemeHandler>()
    val schemeEvents: LiveData<SchemeHandler>
        get() = _schemeEvents

    /**
     * Only checks that the "from" parameter is present and ignores its value. It emits a scheme
     * URI with host blank and the music landing as its landing parameter.
     */
    private fun handleMusicLink(uri: Uri) {
        uri.getQueryParameter(MUSIC_CATEGORY_PARAM)?.let {
            val uriString = "${SchemeConfig.scheme}://blank?landing=${SchemeParser.LANDING_MUSIC}"
            _schemeEvents.value = SchemeHandler(Uri.parse(uriString))
        }
    }

    /**
     * Page values other than the two HelpPage strings are ignored.
     */
    private fun handleSettingsLink(uri: Uri) {
        uri.getQueryParameter(PAGE_PARAM)?.let {
            when (it) {
                HelpPage.FEEDBACK.page ->
                    _pageEvents.value = HelpPage.FEEDBACK
                HelpPage.ACCOUNT.page ->
                    _pageEvents.value = HelpPage.ACCOUNT
                else ->
                    return@let
            }
        }
    }

    /**
     * A type of "tutorial" logs the tutorial-tab event for the entry point, and any other type
     * logs the FAQ-tab event. For example, entry point HOME with type "faq" logs
     * HOME_HELP_FAQ_TAB. Nothing is logged if the type or the entry point is missing.
     */
    private fun handleEventLink(uri: Uri) {
        uri.getQueryParameter(TYPE_PARAM)?.let { type ->
            entryPoint?.let { entryPoint ->
                val event = if (type != TUTORIAL) when (entryPoint) {
                    EntryPoint.HOME -> AnalyticsEventType.HOME_HELP_FAQ_TAB
                    EntryPoint.MAIN -> AnalyticsEventType.MAIN_HELP_FAQ_TAB
                    EntryPoint.SETTING -> AnalyticsEventType.SETTING_HELP_FAQ_TAB
                } else when (entryPoint) {
                    EntryPoint.HOME -> AnalyticsEventType.HOME_HELP_TUTORIAL_TAB
                    EntryPoint.MAIN -> AnalyticsEventType.MAIN_HELP_TUTORIAL_TAB
                    EntryPoint.SETTING -> AnalyticsEventType.SETTING_HELP_TUTORIAL_TAB
                }
                analyticsExecutor.logEvent(event)
            }
        }
    }

    private fun trackFaqMailEvent(type: String) {
        analyticsExecutor.logEvent(
            AnalyticsEventType.SCHEME_HELP_FAQ_MAIL,
            AnalyticsParam(type = type)
        )
    }

    private fun handleSendMailLink(uri: Uri) {
        uri.getQueryParameter(TYPE_PARAM)?.let {
            // The raw type is logged before matching, so unknown types are recorded but emit no
            // event.
            trackFaqMailEvent(it)
            when (it) {
                FeedbackMailType.IMPORT.type ->
                    _mailTypeEvents.value = FeedbackMailType.IMPORT
                FeedbackMailType.VIDEO.type ->
                    _mailTypeEvents.value = FeedbackMailType.VIDEO
                FeedbackMailType.PROJECT_SAVE_DELETE.type ->
                    _mailTypeEvents.value = FeedbackMailType.PROJECT_SAVE_DELETE
                FeedbackMailType.AUDIO.type ->
                    _mailTypeEvents.value = FeedbackMailType.AUDIO
                FeedbackMailType.TEMPLATE_USE.type ->
                    _mailTypeEvents.value = FeedbackMailType.TEMPLATE_USE
                FeedbackMailType.EXPORT.type ->
                    _mailTypeEvents.value = FeedbackMailType.EXPORT
                FeedbackMailType.CONTENTS_NOT_SHOWN.type ->
                    _mailTypeEvents.value = FeedbackMailType.CONTENTS_NOT_SHOWN
                FeedbackMailType.ETC.type ->
                    _mailTypeEvents.value = FeedbackMailType.ETC
                FeedbackMailType.CRASH.type ->
                    _mailTypeEvents.value = FeedbackMailType.CRASH
                FeedbackMailType.COPYRIGHT.type ->
                    _mailTypeEvents.value = FeedbackMailType.COPYRIGHT
                else ->
                    return@let
            }
        }
    }

    /**
     * Returns a one-element array because Intent.EXTRA_EMAIL takes a String array. China builds
     * use the separate address.
     */
    fun getSupportEmails(): Array<String> = arrayOf(
        when {
            BuildFlavor.isChina -> SUPPORT_EMAIL_CN
            else -> SUPPORT_EMAIL
        }
    )

    /**
     * fromScheme wins, then the entry point. With neither, the result is null, and feedback opens
     * without a bundle.
     */
    fun createFeedbackPageStack(): FeedbackPageStack? = when {
        fromScheme -> FeedbackPageStack.HelpScheme()
        entryPoint != null -> FeedbackPageStack.Help(entryPoint!!)
        else -> null
    }

    /**
     * The prefix is followed by three blank lines and a dashed block listing the OS release,
     * device model, app version and the device info string.
     */
    fun buildFeedbackBody(prefix: String): String = prefix + "\n\n\n\n" +
        "------------------------\n" +
        "*OS Version: ${Build.VERSION.RELEASE}\n" +
        "*Device: ${Build.MODEL}\n" +
        "*App Version: 233.3.0\n" +
        "*DUID: ${deviceInfo.getDeviceInfo()}\n" +
        "------------------------\n"

    /**
     * Dispatches on the exact host string; unknown hosts are ignored.
     */
    fun handleDeepLink(url: String) = with(parseUri(url)) {
        when (host) {
            DeepLinkHost.SENDMAIL.host -> handleSendMailLink(this)
            DeepLinkHost.SETTINGS.host -> handleSettingsLink(this)
            DeepLinkHost.MUSIC.host -> handleMusicLink(this)
            DeepLinkHost.EVENT.host -> handleEventLink(this)
            else -> Unit
        }
    }

    /**
     * Beta builds accept only the dev scheme, and other builds accept only the main scheme. A
     * main-scheme link in a beta build returns false, so it is handled as a web link.
     */
    fun isAppScheme(url: String): Boolean {
        val schemeValue = when {
            BuildFlavor.isBeta -> SchemeConfig.devScheme
            else -> SchemeConfig.scheme
        }
        return parseUri(url).scheme == schemeValue
    }

    fun parseUri(url: String) = url.toUri()

    fun setFromScheme(fromScheme: Boolean) {
        this.fromScheme = fromScheme
    }

    /**
     * Callers must pass an EntryPoint; any other Serializable makes this cast throw
     * ClassCastException.
     */
    fun setEntryPoint(serializeData: Serializable) {
        entryPoint = serializeData as EntryPoint
    }

    companion object {
        /**
         * Query parameter names read from deep links.
         */
        const val PAGE_PARAM = "page"
        const val TYPE_PARAM = "type"
        const val MUSIC_CATEGORY_PARAM = "from"

        const val TUTORIAL = "tutorial"

        const val SUPPORT_EMAIL = "support@mail.example"
        const val SUPPORT_EMAIL_CN = "support-cn@mail.example"
    }
}
