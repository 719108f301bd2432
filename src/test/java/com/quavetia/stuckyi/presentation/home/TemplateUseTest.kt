package com.quavetia.stuckyi.presentation.home

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.common.view.SimpleWebViewActivity
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.presentation.editor.ClipPickTest
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.editor.template.edit.SavedTemplateMainFragment
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateFragment
import com.quavetia.stuckyi.presentation.editor.template.list.TemplateListActivity
import com.quavetia.stuckyi.presentation.editor.template.profile.EditorProfileActivity
import com.quavetia.stuckyi.presentation.editor.template.tag.TemplateTagActivity
import com.quavetia.stuckyi.setUpMediaStore
import com.quavetia.stuckyi.composeWithThePhoto
import com.quavetia.stuckyi.laidOut
import localapi.LocalApiServer
import org.junit.After
import android.media.MediaMetadataRetriever
import android.net.Uri
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.view.TextureView
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.ShadowDeviceMuxer
import com.quavetia.stuckyi.presentation.editor.ShadowEncoderCodec
import com.quavetia.stuckyi.presentation.editor.ShadowGpuLimits
import com.quavetia.stuckyi.setEglNoObjects
import java.io.File
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowMediaCodec
import unnamed.ProgressDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.ProductTemplateFragment

/** Template jobs from the home screen's template tab: use, like, tag page, creator profile, out-links; the used template saved in the project list. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class])
class TemplateUseTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    private val home by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get() }

    private fun templateTab(): ProductTemplateFragment {
        home.findViewById<View>(R.id.home_tab_template).performClick()
        val tab = { home.supportFragmentManager.findFragmentByTag(HomeViewModel.HomeTab.TEMPLATE.name) as ProductTemplateFragment? }
        idleUntil { (tab()?.adapter?.itemCount ?: 0) >= 2 && tab()!!.binding.firstTagRow.childCount > 0 }
        return tab()!!
    }

    private inline fun <reified T : Activity> started(from: Activity): T {
        var intent: Intent? = null
        idleUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun alarms() = ApplicationProvider.getApplicationContext<Application>().getSystemService(AlarmManager::class.java)

    private fun row(list: RecyclerView, position: Int = 0): View = laidOut(list).findViewHolderForAdapterPosition(position)!!.itemView

    /** Taps template 21 (first of the tab's first row) and waits for its page in the template editor. */
    private fun openTemplate21(): Pair<EditorTemplateActivity, TemplateFragment> {
        val thumbnails = row(templateTab().binding.templateList).findViewById<RecyclerView>(R.id.rv_template_thumbnail)
        idleUntil { (thumbnails.adapter?.itemCount ?: 0) > 0 }
        row(thumbnails).findViewById<View>(R.id.iv_template_thumbnail).performClick()
        val editor = started<EditorTemplateActivity>(home)
        val page = { editor.supportFragmentManager.fragments.filterIsInstance<TemplateFragment>().firstOrNull { it.isResumed } }
        idleUntil { page() != null }
        return editor to page()!!
    }

    /** Uses template 21 from the tab: its media picker takes the device's photo, and the edit screen opens with it in the slot. */
    private fun useTemplate21(): EditorTemplateActivity {
        DeviceInfo.setMaxTextureSize(4096)
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setUpMediaStore(ClipPickTest.pickedRow)
        val (editor, page) = openTemplate21()
        page.requireView().findViewById<View>(R.id.btnUse).performClick()
        val screen = composeWithThePhoto(editor)
        idleUntil(600) { screen()?.isResumed == true && screen()!!.mainMediaListAdapter.itemCount == 1 }
        assertEquals(ClipPickTest.picked.path, screen()!!.mainMediaListAdapter.items!!.single().trackModel.selectedPath)
        return editor
    }

    @Test
    fun templateOfTheTabIsUsedWithAPickedPhoto() {
        useTemplate21()
    }

    /**
     * A used template's export runs to its end and shows the share dialog, whose use-as-project opens the editor on a
     * new project of the MP4. Stand-ins as in ExportRunTest: the engine's natives, the encoder's codec, the GPU's
     * limits, the muxer and the surface of the screen's TextureView.
     */
    @Test
    @Config(instrumentedPackages = ["com.linecorp.kuru"], shadows = [ShadowExifInterface::class, ShadowEncoderCodec::class, ShadowGpuLimits::class, ShadowDeviceMuxer::class])
    fun usedTemplateExportsAndOpensAsAProject() {
        setEglNoObjects()
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(65536, 65536) { input, output -> output.put(input) })
        val editor = useTemplate21()
        val screen = editor.supportFragmentManager.findFragmentByTag("TemplateMainFragment") as SavedTemplateMainFragment
        val player = screen.mediaViewModel
        // The template has loaded (its clips in, the player ready, the loading dialog gone): a later load would reset the export's play.
        idleUntil(600) { player.getMediaPlayInfos().isNotEmpty() && player.isPlayerReady() && player.getSelectedHash() != null && editor.supportFragmentManager.fragments.none { it is ProgressDialogFragment } }
        screen.requireView().findViewById<TextureView>(R.id.gl_texture_view).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
        screen.requireView().findViewById<View>(R.id.export).performClick()
        val share = { screen.childFragmentManager.findFragmentByTag("ShareMediaDialogFragment@shareMedia") }
        idleUntil(4500) { share()?.view != null } // the export runs on worker threads: a loaded machine takes longer
        val output = File(player.contentPaths!!.first())
        assertTrue(output.length() > 0)
        // The MP4 as the device's retriever describes it (Robolectric's reads no file): the template's length at the export's size.
        val keys = mapOf(
            MediaMetadataRetriever.METADATA_KEY_DURATION to (player.projectDurationUs / 1000).toString(),
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to player.exportResolution.toString(),
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to player.exportResolution.toString(),
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0",
            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes"
        )
        val sources = listOf(DataSource.toDataSource(output.path), DataSource.toDataSource(editor, Uri.fromFile(output)))
        for (source in sources) for ((key, value) in keys) ShadowMediaMetadataRetriever.addMetadata(source, key, value)
        share()!!.requireView().findViewById<View>(R.id.useProject).performClick()
        val project = started<MediaActivity>(editor)
        idleUntil { project.mediaViewModel.getMediaPlayInfos().isNotEmpty() }
        assertEquals(output.path, project.mediaViewModel.getMediaPlayInfos().single().filepath)
    }

    /** The like on a template's page puts it in the like list that the tab's heart opens. */
    @Test
    fun likedTemplateIsInTheLikeList() {
        val (editor, page) = openTemplate21()
        page.requireView().findViewById<View>(R.id.likeLayout).performClick()
        editor.finish()
        templateTab().binding.ivFavorite.performClick()
        val list = started<TemplateListActivity>(home).findViewById<RecyclerView>(R.id.rv_list)
        idleUntil { list.adapter?.itemCount == 1 }
        assertEquals("Seaside", row(list).findViewById<TextView>(R.id.title).text.toString())
    }

    /** A tag of the tag cloud opens its tag page (its fragment in the page's container), which lists the tag's templates. */
    @Test
    fun tagOfTheCloudOpensItsTagPage() {
        templateTab().binding.firstTagRow.getChildAt(0).performClick()
        val items = started<TemplateTagActivity>(home).findViewById<RecyclerView>(R.id.rv_template_items)
        idleUntil { items.adapter?.itemCount == 4 }
        assertEquals(4, items.adapter!!.itemCount) // the tag's header and its three templates
    }

    /** Another tag tapped while a tag page is open reaches that page as a new intent (CLEAR_TOP with SINGLE_TOP), which then lists the new tag's templates. */
    @Test
    fun anotherTagReusesTheOpenTagPage() {
        templateTab().binding.firstTagRow.getChildAt(0).performClick()
        var first: Intent? = null
        idleUntil { first = shadowOf(home).nextStartedActivity; first != null }
        val page = Robolectric.buildActivity(TemplateTagActivity::class.java, first).setup()
        val items = page.get().findViewById<RecyclerView>(R.id.rv_template_items)
        idleUntil { items.adapter?.itemCount == 4 }
        templateTab().binding.firstTagRow.getChildAt(1).performClick() // #music, two templates
        var second: Intent? = null
        idleUntil { second = shadowOf(home).nextStartedActivity; second != null }
        page.newIntent(second)
        idleUntil { page.get().findViewById<RecyclerView>(R.id.rv_template_items).adapter?.itemCount == 3 }
        assertEquals(3, page.get().findViewById<RecyclerView>(R.id.rv_template_items).adapter!!.itemCount)
    }

    /** A creator's name in a tag page's row opens the creator's profile, which lists the creator's templates. */
    @Test
    fun creatorOfATagPageRowOpensTheProfile() {
        templateTab().binding.firstTagRow.getChildAt(0).performClick()
        val tag = started<TemplateTagActivity>(home)
        val items = tag.findViewById<RecyclerView>(R.id.rv_template_items)
        idleUntil { items.adapter?.itemCount == 4 }
        row(items, 1).findViewById<View>(R.id.nickname).performClick()
        val list = started<EditorProfileActivity>(tag).findViewById<RecyclerView>(R.id.list)
        idleUntil { list.adapter?.itemCount == 3 }
        assertEquals(3, list.adapter!!.itemCount) // the creator's header and two templates
    }

    /** A used template left with back is saved in the project list's template category; tapped there, it reopens on its edit screen with its slot. */
    @Test
    fun usedTemplateReopensFromTheProjectList() {
        val editor = useTemplate21()
        val metaId = (editor.supportFragmentManager.findFragmentByTag("TemplateMainFragment") as SavedTemplateMainFragment).templateViewModel.templateMetaSubject.value!!.id
        editor.onBackPressed() // saves the meta and starts the template page again, which closes the editor
        // The saved template's reminder (a local push) is scheduled.
        idleUntil { shadowOf(alarms()).peekNextScheduledAlarm() != null }
        assertEquals(metaId, editor.getSharedPreferences("local_preference", 0).getString("pushProjectID", ""))
        assertEquals(EditorTemplateActivity::class.java.name, shadowOf(editor).nextStartedActivity?.component?.className)
        editor.finish()
        home.findViewById<View>(R.id.home_tab_project).performClick()
        val projects = { home.supportFragmentManager.findFragmentByTag(HomeViewModel.HomeTab.PROJECT.name)?.view }
        idleUntil { projects()?.findViewById<RecyclerView>(R.id.rv_template)?.adapter?.itemCount == 1 }
        projects()!!.findViewById<View>(R.id.cl_category_template).performClick()
        row(projects()!!.findViewById(R.id.rv_template)).performClick()
        val saved = started<EditorTemplateActivity>(home)
        val screen = { saved.supportFragmentManager.findFragmentByTag(SavedTemplateMainFragment.tag) as SavedTemplateMainFragment? }
        idleUntil(600) { screen()?.isResumed == true && screen()!!.mainMediaListAdapter.itemCount == 1 }
        assertEquals(ClipPickTest.picked.path, screen()!!.mainMediaListAdapter.items!!.single().trackModel.selectedPath)
    }

    /** A used template left with back starts the template page again on that template (the meta's template id; -1 would close the page at once). */
    @Test
    fun usedTemplateLeftWithBackReopensItsPage() {
        val editor = useTemplate21()
        editor.onBackPressed()
        val page = started<EditorTemplateActivity>(editor)
        assertEquals(21L, page.intent.getLongExtra("templateId", -1))
        assertFalse(page.isFinishing)
    }

    /** The links button of a template's page opens the creator's out-link dialog (the template's info names the channels); a tapped channel opens its page. */
    @Test
    fun creatorsLinksOpenTheOutLinkDialog() {
        val (_, page) = openTemplate21()
        page.requireView().findViewById<View>(R.id.outLinkLayout).performClick()
        val channels = { page.childFragmentManager.findFragmentByTag("OutLinkDialogFragment")?.view?.findViewById<RecyclerView>(R.id.influencer_sns_recycler_view) }
        idleUntil { channels()?.adapter?.itemCount == 1 }
        row(channels()!!).performClick()
        var link: Intent? = null
        idleUntil { link = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity; link != null }
        assertEquals(SimpleWebViewActivity::class.java.name, link!!.component?.className)
        assertEquals("https://www.youtube.com/@mina", link!!.getStringExtra("url"))
    }
}
