/*
 * Robolectric tests drive the home screen's help and settings buttons and check what each tap
 * starts or shows. Every test writes the terms-agreed flag, starts a local API server, and closes
 * it again with its base-URL property cleared. tapOpens clicks a view, drains the main looper,
 * asserts the class of the next started activity and builds that activity from the intent.
 * loadedPage maps a WebView's last loaded asset URL back to its asset file and reads it, so the
 * tests check page content without any rendering.
 */
package com.quavetia.stuckyi.presentation.setting

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.OpenSourceLicenseActivity
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.presentation.help.HelpActivity
import com.quavetia.stuckyi.presentation.help.HelpViewModel
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.setting.epidemic.EpidemicAccountSettingActivity
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The help and settings screens, opened from the home screen's help and settings buttons. Their
 * pages are plain pages in the app's assets; Robolectric's WebView renders none, so the help page's
 * links are read from the shipped page and handed to the screen's own WebViewClient, as the WebView
 * hands it a tapped link.
 */
@RunWith(RobolectricTestRunner::class)
class SettingHelpTest {

    private lateinit var server: LocalApiServer

    @Before
    fun startApp() {
        // The help page's music link goes through the scheme router, which needs the terms agreed.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("STUCKYI", Context.MODE_PRIVATE)
            .edit().putBoolean("termsAgree", true).commit()
        server = LocalApiServer.startForApp()
    }

    @After
    fun stopServer() {
        server.close()
        // Clearing the property keeps this server's base URL from carrying over into the next test
        // run in the same JVM.
        System.clearProperty(LocalApiServer.BASE_URL_PROPERTY)
    }

    /**
     * The extra idle lets work posted during the home screen's startup run before any button is
     * tapped.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /** Taps [id] on [from] and opens the [type] screen the tap starts. */
    private fun <T : Activity> tapOpens(from: Activity, id: Int, type: Class<T>): T {
        from.findViewById<View>(id).performClick()
        // The click's effects may be posted to the main looper, so they are drained before the
        // started intent is read; nextStartedActivity also consumes that intent, so each start is
        // read once.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(from).nextStartedActivity
        assertEquals(type.name, started?.component?.className)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    /** The page [webView] loaded, read from the app's assets. */
    private fun loadedPage(webView: WebView): String {
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith(ASSETS))
        return webView.context.assets.open(url.removePrefix(ASSETS)).bufferedReader().use { it.readText() }
    }

    @Test
    fun helpPageLinksFireTheirActions() {
        val help = tapOpens(home(), R.id.iv_help, HelpActivity::class.java)
        val webView = help.findViewById<WebView>(R.id.web_view)
        // Only double-quoted href values are captured, in page order; single-quoted or unquoted
        // links are skipped.
        val links = Regex("href=\"([^\"]+)\"").findAll(loadedPage(webView)).map { it.groupValues[1] }.toList()

        // The phone's mail app, which takes the mail link's message.
        val mailApp = ComponentName("com.example.mail", "com.example.mail.Compose")
        // Registers a mail activity for ACTION_SEND and for ACTION_SENDTO on mailto, so the help
        // screen's mail intent finds a handler and is started.
        shadowOf(help.packageManager).apply {
            addActivityIfNotPresent(mailApp)
            addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT) })
            addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("mailto")
            })
        }
        val client = shadowOf(webView).webViewClient
        // Each link must be claimed by the client (returning true) and must start an activity
        // before the next link is tried.
        val opened = links.map { link ->
            assertTrue(link, client.shouldOverrideUrlLoading(webView, link))
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(help).nextStartedActivity
            assertNotNull("$link opened nothing", started)
            started
        }
        val mail = opened.single { it.action == Intent.ACTION_SEND }
        assertEquals("mailto", mail.selector?.data?.scheme)
        assertArrayEquals(arrayOf(HelpViewModel.SUPPORT_EMAIL_CN), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // Keyed by component class; the mail intent has no component and lands under null, and a
        // class started twice keeps its last intent.
        val screens = opened.associateBy { it.component?.className }
        assertTrue(screens.getValue(FeedbackActivity::class.java.name).hasExtra("pageStack"))
        assertTrue(screens.containsKey(EpidemicAccountSettingActivity::class.java.name))
        // The music link reaches the home screen with its URI in the "home_scheme_uri" extra, and
        // that URI's landing query must be "6".
        val music = screens.getValue(HomeActivity::class.java.name).getParcelableExtra<Uri>("home_scheme_uri")
        assertEquals("6", music?.getQueryParameter("landing"))
        // After all the links have been handed over, the help screen has finished itself.
        assertTrue(help.isFinishing)
    }

    @Test
    fun privacyAndUsageRowsLoadTheirPages() {
        val settings = tapOpens(home(), R.id.iv_setting, SettingActivity::class.java)
        val privacy = tapOpens(settings, R.id.privacy, PrivacyActivity::class.java)
        assertTrue(loadedPage(privacy.findViewById(R.id.webview)).contains("<h1>Privacy policy</h1>"))
        val usage = tapOpens(settings, R.id.usage, UsageActivity::class.java)
        assertTrue(loadedPage(usage.findViewById(R.id.webview)).contains("<h1>Terms of use</h1>"))
    }

    @Test
    fun settingsHideTheEpidemicRowKeepTheWatermarkSwitchAndShowTheLicences() {
        val settings = tapOpens(home(), R.id.iv_setting, SettingActivity::class.java)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.epidemic_account).visibility)

        val watermark = settings.findViewById<CompoundButton>(R.id.waterMarkSwitch)
        val wasOn = watermark.isChecked
        watermark.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A new SettingActivity shows the switch as it reads it on creation, so the flipped state
        // must have been stored, not just held in the first screen.
        val reopened = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(!wasOn, reopened.findViewById<CompoundButton>(R.id.waterMarkSwitch).isChecked)

        val licences = tapOpens(settings, R.id.opensource, OpenSourceLicenseActivity::class.java)
        val text = licences.findViewById<TextView>(R.id.tv)
        // The licence text fills in after the screen opens, so the test waits for it before
        // looking for RxJava.
        idleUntil { text.text.contains("Apache License") }
        assertTrue(text.text.toString(), text.text.contains("RxJava"))
    }

    private companion object {
        const val ASSETS = "file:///android_asset/"
    }
}
