package com.quavetia.stuckyi.presentation.home

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import androidx.core.view.children
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.MainActivity
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.allFragments
import com.quavetia.stuckyi.common.view.HtmlAlertDialog
import com.quavetia.stuckyi.common.view.SimpleWebViewActivity
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.scheme.SchemeParser
import com.quavetia.stuckyi.data.local.AppDatabase
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.local.model.LinkType
import com.quavetia.stuckyi.data.local.model.PopupType
import com.quavetia.stuckyi.data.local.model.Splash
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.presentation.editor.ClipPickTest
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.editor.ShadowBitmapFactoryResource
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateFragment
import com.quavetia.stuckyi.presentation.editor.template.tag.TemplateTagActivity
import com.quavetia.stuckyi.presentation.popupbanner.FullPopupBannerDialog
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialog
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialogFragment
import com.quavetia.stuckyi.presentation.splash.IntentFilterLauncherActivity
import com.quavetia.stuckyi.presentation.splash.SchemeLauncherActivity
import com.quavetia.stuckyi.presentation.splash.SplashActivity
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllActivity
import com.quavetia.stuckyi.presentation.style.StyleFragment
import com.quavetia.stuckyi.setUpMediaStore
import com.quavetia.stuckyi.shownGrid
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AudioEditorFragment
import unnamed.MediaLoaderFragment

/**
 * The app's start as the phone starts it: the launcher's home screen asks for the terms agreement,
 * a link (VIEW intent to SchemeLauncherActivity, as a notification or reminder sends it) reaches its
 * screen once and after the agreement, and media shared in (SEND to IntentFilterLauncherActivity)
 * becomes a saved project opened in the editor.
 */
@RunWith(RobolectricTestRunner::class)
class StartLinksTest {

    private lateinit var server: LocalApiServer
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = app.getSharedPreferences("STUCKYI", Context.MODE_PRIVATE)

    @Before
    fun startServer() {
        server = LocalApiServer.startForApp()
    }

    @After
    fun stopServer() {
        homes.forEach { it.pause().stop().destroy() }
        server.close()
    }

    /** The activities started since the last call; waits until one of [cls] is among them (none given: takes what is there). */
    private fun started(cls: Class<*>? = null): List<String> {
        val all = mutableListOf<Intent>()
        shadowOf(Looper.getMainLooper()).idle()
        idleUntil { generateSequence { shadowOf(app).nextStartedActivity }.forEach { all += it }; cls == null || all.any { it.component?.className == cls.name } }
        last = all.lastOrNull { it.component?.className == cls?.name }
        return all.mapNotNull { it.component?.className }
    }

    private var last: Intent? = null

    /** The home screens a case opens, destroyed after it: a popup that one loads late showed in the next case. */
    private val homes = mutableListOf<ActivityController<HomeActivity>>()

    private fun home(intent: Intent? = null) = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().also { homes += it }

    /** Starts [launcher] with [intent] as the phone does and opens the home screen it hands over to. */
    private fun launchToHome(launcher: Class<out SplashActivity>, intent: Intent) =
        Robolectric.buildActivity(launcher, intent.setClass(app, launcher)).setup().let {
            started(HomeActivity::class.java)
            home(last)
        }

    /** The server's popup of type [T] that [home] shows under [tag] (the stand-in's notice overview), once its view is up. */
    private inline fun <reified T : DialogFragment> popup(home: HomeActivity, tag: String): View {
        val shown = { (home.supportFragmentManager.findFragmentByTag(tag) as? T)?.takeIf { it.isResumed }?.view }
        idleUntil { shown() != null }
        return shown()!!
    }

    /** The terms agreed at an earlier start: stored, and sent as the app's start sends them. */
    private fun agreedBefore() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        StuckyiApplication.instance.privacyAgreeEvent.onNext(true)
    }

    private fun launcherStart() = launchToHome(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))

    private fun termsDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<HtmlAlertDialog>()

    private fun termsDialog() = termsDialogs().last()

    private fun sharedPng() = File.createTempFile("shared", ".png").apply {
        deleteOnExit()
        outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun launcherHomeAsksForTheTermsUntilAgreed() {
        val home = launchToHome(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get()
        val dialog = termsDialog()
        assertTrue(dialog.isShowing)
        assertFalse(StuckyiApplication.instance.privacyAgreeEvent.value!!)

        dialog.findViewById<View>(R.id.noti_confirm_bg).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(prefs.getBoolean("termsAgree", false))
        assertTrue(StuckyiApplication.instance.privacyAgreeEvent.value!!)
        assertFalse(home.isFinishing)

        // Agreed once, the next start asks no more.
        home()
        assertEquals(listOf(dialog), termsDialogs())
    }

    @Test
    fun disagreeLeavesWithoutStoringTheAgreement() {
        val home = home().get()
        termsDialog().findViewById<View>(R.id.noti_disagree).performClick()
        assertTrue(home.isFinishing)
        assertFalse(prefs.contains("termsAgree"))
    }

    @Test
    fun linkBeforeTheAgreementWaitsForItAndRunsOnce() {
        launchToHome(SchemeLauncherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("vitacn://newproject")))
        // The home screen keeps the link: it does not hand it on (which opened the home screen again, without end).
        assertEquals(emptyList<String>(), started())

        termsDialog().findViewById<View>(R.id.noti_confirm_bg).performClick()
        assertEquals(listOf(MainActivity::class.java.name), started(MainActivity::class.java))
        assertEquals(emptyList<String>(), started())
    }

    @Test
    fun templateLinkShowsTheTemplateTab() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        val home = launchToHome(SchemeLauncherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("vitacn://template"))).get()
        val tab = { home.supportFragmentManager.findFragmentByTag(HomeViewModel.HomeTab.TEMPLATE.name) }
        idleUntil { tab()?.isVisible == true }
        assertTrue(tab()!!.isVisible)
        assertTrue(home.findViewById<View>(R.id.home_tab_template).isSelected)
    }

    /** A template's link opens that template's page once: a like tapped on the page (which stores the template again) does not open it anew. */
    @Test
    fun templateLinkOpensItsTemplateOnce() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        launchToHome(SchemeLauncherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("vitacn://template?contentId=21")))
        started(EditorTemplateActivity::class.java)
        assertEquals(21L, last!!.getLongExtra("templateId", -1))
        val editor = Robolectric.buildActivity(EditorTemplateActivity::class.java, last).setup().get()
        val page = { editor.supportFragmentManager.fragments.filterIsInstance<TemplateFragment>().firstOrNull { it.isResumed } }
        idleUntil { page() != null }
        page()!!.requireView().findViewById<View>(R.id.likeLayout).performClick()
        val again = mutableListOf<String>()
        idleUntil { again += started(); EditorTemplateActivity::class.java.name in again }
        assertFalse(EditorTemplateActivity::class.java.name in again)
    }

    @Test
    fun sharedImageBecomesASavedProjectOpenedInTheEditor() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        val png = sharedPng()
        setUpMediaStore(mapOf("_data" to png.path, "mime_type" to "image/png", "height" to 16, "width" to 16, "duration" to 0L, "_id" to 7L))
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"))
        val home = launchToHome(IntentFilterLauncherActivity::class.java, send).get()

        started(MediaActivity::class.java)
        val project = last!!.getParcelableExtra<Project>("project")!!
        assertEquals(listOf(png.path), project.items.map { it.path })
        val saved = { runCatching { home.projectRepository.loadProject(project.id).subscribeOn(Schedulers.io()).blockingGet() }.getOrNull() }
        idleUntil { saved() != null }
        assertEquals(project.id, saved()!!.id)
    }

    /** A shared image its provider has no row for is copied and opened in the editor, with no error shown. */
    @Test
    fun sharedImageWithoutAMediaRowOpensWithNoError() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        setUpMediaStore(mapOf("_data" to sharedPng().path), only = Uri.parse("content://media/external/images/media/7"))
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/shared/shared.png"))
        launchToHome(IntentFilterLauncherActivity::class.java, send)

        started(MediaActivity::class.java)
        assertFalse(ShadowToast.showedToast(app.getString(R.string.media_spec_error_desc)))
    }

    @Test
    fun reminderTapOpensItsProject() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        val home = home()
        val project = Project.create(listOf(VideoItem(sharedPng().path, 3000L, 16, 16, 7L, MediaItemType.IMAGE)))
        home.get().projectRepository.saveProject(project)
        idleUntil { runCatching { home.get().projectRepository.loadProject(project.id).subscribeOn(Schedulers.io()).blockingGet() }.isSuccess }

        // The reminder's notification starts the link launcher with the link as its data (AlarmReceiver).
        val reminder = Intent().setData(Uri.parse("vitacn://loadProject?contentId=${project.id}"))
        Robolectric.buildActivity(SchemeLauncherActivity::class.java, reminder.setClass(app, SchemeLauncherActivity::class.java)).setup()
        started(HomeActivity::class.java)
        home.newIntent(last)
        started(MediaActivity::class.java)
        assertEquals(project.id, last!!.getParcelableExtra<Project>("project")!!.id)
    }

    @Test
    @Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
    fun newProjectLinkWithALandingOpensTheEditorOnItsMenu() {
        val editor = editorThroughThePicker("vitacn://newproject?landing=${SchemeParser.LANDING_STYLE}", SchemeParser.LANDING_STYLE)

        // The editor opens on the style menu the landing names.
        idleUntil { editor.childFragmentManager.findFragmentByTag(StyleFragment.TAG)?.isResumed == true }
        assertTrue(editor.childFragmentManager.findFragmentByTag(StyleFragment.TAG)!!.isResumed)
    }

    /**
     * The [link] (terms agreed) opens a new project's picker with the [landing] (MainActivity.startWithLanding): the
     * device's image picked (after the blank cell), its next button opens the editor, which is returned.
     */
    private fun editorThroughThePicker(link: String, landing: Int): MediaFragment {
        prefs.edit().putBoolean("termsAgree", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setUpMediaStore(ClipPickTest.pickedRow)
        launchToHome(SchemeLauncherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        started(MainActivity::class.java)
        assertEquals(landing, last!!.getIntExtra("landingType", -1))

        val picker = Robolectric.buildActivity(MainActivity::class.java, last).setup().get()
        val loader = { allFragments(picker.supportFragmentManager).filterIsInstance<MediaLoaderFragment>().firstOrNull { it.view != null } }
        repeat(3) { idleUntil { loader()?.let { shownGrid(it) }?.findViewHolderForAdapterPosition(1) != null } }
        shownGrid(loader()!!)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { picker.videoLoaderViewModel.selectedItemsValue.isNotEmpty() }
        (loader()!!.requireView() as ViewGroup).children.single { it.id == R.id.composite_button }.performClick()
        started(MediaActivity::class.java)
        return Robolectric.buildActivity(MediaActivity::class.java, last).setup().get().supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
    }

    /** A link to an editor menu finds no project open: it goes through a new project's picker to the editor, on the menu it names. */
    @Test
    @Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
    fun editProjectLinkOpensTheEditorOnItsMenu() {
        val editor = editorThroughThePicker("vitacn://editProject?landing=${SchemeParser.LANDING_STYLE}", SchemeParser.LANDING_STYLE)
        idleUntil { editor.childFragmentManager.findFragmentByTag(StyleFragment.TAG)?.isResumed == true }
        assertTrue(editor.childFragmentManager.findFragmentByTag(StyleFragment.TAG)!!.isResumed)
    }

    /** A music link goes through a new project's picker to the editor's sound menu, whose music picker shows the link's tab (tabId 4: sound effects). */
    @Test
    @Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
    fun musicLinkOpensTheMusicPickerOnItsTab() {
        val editor = editorThroughThePicker("vitacn://music?tabId=4", SchemeParser.LANDING_MUSIC)
        val pager = {
            (editor.childFragmentManager.findFragmentByTag(EditorMenuType.SOUND.name) as? AudioEditorFragment)?.childFragmentManager
                ?.findFragmentByTag("AudioChooserFragment")?.view?.findViewById<ViewPager2>(R.id.viewPager)?.takeIf { it.adapter != null }
        }
        repeat(3) { idleUntil { pager()?.currentItem == 3 } }
        assertEquals(3, pager()!!.currentItem)
    }

    /**
     * A sample's link opens the editor on that sample of the server's (the stand-in's template overview lists sample 25), as a tap
     * on it does; the editor loads the sample's pack (`cdn/template/25/25_1.zip`): its one clip is the pack's image.
     */
    @Test
    fun sampleLinkOpensTheSample() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        launchToHome(SchemeLauncherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("vitacn://sample?contentId=25")))
        started(MediaActivity::class.java)
        assertTrue(last!!.getBooleanExtra("isSampleProject", false))
        assertEquals(25L, last!!.getLongExtra("templateId", -1))
        val editor = Robolectric.buildActivity(MediaActivity::class.java, last).setup().get().supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        val clips = { editor.editorViewModel.mediaRepository.getMediaPlayInfos().map { it.videoResolution.srcFilePath } }
        idleUntil(1500) { clips().isNotEmpty() }
        assertEquals(listOf("sample.png"), clips().map { it.substringAfterLast('/') })
    }

    /** A sample's link with a landing opens the editor on that sample too (the landing stays pending for it). */
    @Test
    fun sampleLandingLinkOpensTheSample() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        launchToHome(SchemeLauncherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("vitacn://sampleLanding?sampleId=25&landing=${SchemeParser.LANDING_STYLE}")))
        started(MediaActivity::class.java)
        assertTrue(last!!.getBooleanExtra("isSampleProject", false))
        assertEquals(25L, last!!.getLongExtra("templateId", -1))
    }

    /** The start shows the server's full splash once (its tap runs its link); the next start shows its popup, whose link opens a tag page. */
    @Test
    fun launcherHomeShowsTheFullSplashThenThePopup() {
        agreedBefore()
        val home = launcherStart().get()
        val splash = popup<FullPopupBannerDialog>(home, "FullSplashBannerDialogFragment")
        idleUntil { splash.findViewById<android.widget.ImageView>(R.id.bannerImageView).drawable != null } // its image is up, its countdown runs
        splash.findViewById<View>(R.id.bannerImageView).performClick()
        started(MainActivity::class.java) // vitacn://newproject

        val next = home().get()
        val tags = next.homeViewModel.templateRepository
        idleUntil { runCatching { tags.getTemplateTag(101).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet() }.isSuccess }
        popup<PopupBannerDialogFragment>(next, "ProjectPopupBannerDialogFragment").findViewById<View>(R.id.image).performClick()
        started(TemplateTagActivity::class.java) // vitacn://template?tagId=101
    }

    /** A splash stored at an earlier start that the server no longer lists has its image folder removed at the next start. */
    @Test
    fun splashNoLongerListedLosesItsFiles() {
        val db = Room.databaseBuilder(app, AppDatabase::class.java, "stuckyi").allowMainThreadQueries().build()
        db.splashDao().insertSplashes(listOf(Splash(999L, null, LinkType.NONE, null, null, null, null, PopupType.EDIT_POPUP, null, null, null, null)))
        db.close()
        val image = File(app.filesDir, "popupbanner/image/999").apply { mkdirs(); resolve("notice_999.png").writeText("") }
        agreedBefore()
        launcherStart()
        idleUntil { !image.exists() }
        assertFalse(image.exists())
    }

    /** The store tab shows the store's popup (its link opens a group), the template tab the onboarding template popup, whose use opens the template. */
    @Test
    fun storeAndTemplateTabsShowTheirPopups() {
        agreedBefore()
        val home = launcherStart()
        home.get().findViewById<View>(R.id.home_tab_store).performClick()
        popup<PopupBannerDialogFragment>(home.get(), "ProjectPopupBannerDialogFragment").findViewById<View>(R.id.image).performClick()
        started(StoreSeeAllActivity::class.java) // vitacn://store?groupId=2

        home.get().findViewById<View>(R.id.home_tab_template).performClick()
        val template = popup<PopupBannerDialog>(home.get(), "OnboardingTemplatePopupFragment")
        assertEquals("Make a seaside video", template.findViewById<TextView>(R.id.title).text.toString())
        template.findViewById<View>(R.id.use_template_layout).performClick()
        started(HomeActivity::class.java)
        home.newIntent(last)
        started(EditorTemplateActivity::class.java) // vitacn://template?contentId=21&picker=true
        assertEquals(21L, last!!.getLongExtra("templateId", -1))
    }

    /** Once the terms are agreed the editor shows the server's edit popup; its use opens the style screen it links (vitacn://newproject?landing=1). */
    @Test
    @Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
    fun editorShowsTheEditPopupOnceAgreed() {
        agreedBefore()
        launcherStart()
        val editor = openLoadedEditor()
        val popup = { (editor.childFragmentManager.findFragmentByTag("ProjectPopupBannerDialogFragment") as? PopupBannerDialogFragment)?.takeIf { it.isResumed }?.view }
        idleUntil { popup() != null }
        popup()!!.findViewById<View>(R.id.image).performClick()
        idleUntil { editor.childFragmentManager.findFragmentByTag(StyleFragment.TAG)?.isResumed == true }
        assertTrue(editor.childFragmentManager.findFragmentByTag(StyleFragment.TAG)!!.isResumed)
    }

    /** A web view link that asks to be modal opens its page over the home screen. */
    @Test
    fun modalWebViewLinkOpensItsPage() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        launchToHome(SchemeLauncherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("vitacn://webview?url=https%3A%2F%2Fexample.invalid%2Fevent&isModal=true")))
        started(SimpleWebViewActivity::class.java)
        assertEquals("https://example.invalid/event", last!!.getStringExtra("url"))
    }

    /** A modal web view link of the external type opens its page in the browser, started from the home screen. */
    @Test
    fun externalModalWebViewLinkOpensTheBrowser() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        launchToHome(SchemeLauncherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("vitacn://webview?url=https%3A%2F%2Fexample.invalid%2Fevent&isModal=true&type=external")))
        shadowOf(Looper.getMainLooper()).idle()
        val views = generateSequence { shadowOf(app).nextStartedActivity }.filter { it.action == Intent.ACTION_VIEW }.toList()
        assertEquals(listOf("https://example.invalid/event"), views.map { it.data.toString() })
    }

    /** A web view link that is not modal opens its page too (not modal). */
    @Test
    fun webViewLinkOpensItsPage() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        launchToHome(SchemeLauncherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("vitacn://webview?url=https%3A%2F%2Fexample.invalid%2Fhelp")))
        started(SimpleWebViewActivity::class.java)
        assertEquals("https://example.invalid/help", last!!.getStringExtra("url"))
        assertFalse(last!!.getBooleanExtra("isModal", true))
    }

    @Test
    fun reminderTapOpensItsTemplate() {
        prefs.edit().putBoolean("termsAgree", true).commit()
        val home = home()
        val templates = home.get().homeViewModel.templateRepository
        val meta = TemplateMeta().apply { templateId = 21L }
        templates.saveTemplateMeta(meta)
        idleUntil { runCatching { templates.getTemplateMeta(meta.id).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet() }.isSuccess }

        val reminder = Intent().setData(Uri.parse("vitacn://loadTemplate?contentId=${meta.id}"))
        Robolectric.buildActivity(SchemeLauncherActivity::class.java, reminder.setClass(app, SchemeLauncherActivity::class.java)).setup()
        started(HomeActivity::class.java)
        home.newIntent(last)
        started(EditorTemplateActivity::class.java)
        assertEquals(meta.id, last!!.getStringExtra("template_meta_id"))
    }
}
