package com.quavetia.stuckyi.presentation.editor

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.stuckyi.allFragments
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.setEglNoObjects
import com.quavetia.stuckyi.setUpMediaStore
import com.quavetia.stuckyi.shownGrid
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditFragment2
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.loader.VideoItemViewHolder
import java.io.File
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.FolderListFragment
import unnamed.PreviewPlayerFragment
import unnamed.TemplateEditDialogFragment
import unnamed.TemplateTrimFragment
import unnamed.TemplateVideoLoaderFragment

/** The template editor: a template opened with the caller's media (a link's resource data) shows its edit screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowGpuLimits::class])
class TemplateEditTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    private fun openEditor(resource: String): EditorTemplateActivity {
        // The template's texts are drawn into bitmaps within the GPU's texture limit, which Robolectric's missing GL context leaves at 0.
        DeviceInfo.setMaxTextureSize(4096)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        EditorTemplateActivity.start(home, 21L, -1, resource, "caller", false)
        return Robolectric.buildActivity(EditorTemplateActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** Opens template 21 with one photo for its one slot and waits until the slot list shows the slot. */
    private fun openWithPhoto(): Pair<EditorTemplateActivity, TemplateEditFragment2> {
        val photo = File(PluginConfig.appContext.filesDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = openEditor(photo.path)
        val screen = { activity.supportFragmentManager.findFragmentByTag("TemplateMainFragment") as TemplateEditFragment2? }
        idleUntil { screen()?.isResumed == true && screen()!!.mainMediaListAdapter.itemCount == 1 }
        return activity to screen()!!
    }

    /** The edit screen opens in the activity's fragment area over the template pager, once the template's category is loaded. */
    @Test
    fun templateWithResourcesOpensItsEditScreen() {
        val activity = openEditor("clip.mp4")
        val screen = { activity.supportFragmentManager.findFragmentByTag("TemplateMainFragment") }
        idleUntil { screen()?.isResumed == true }
        assertTrue(screen() is TemplateEditFragment2)
        assertTrue(screen()!!.requireView().isAttachedToWindow)
    }

    /** A tapped slot opens the template's media picker, with the template's slots in its slot row. */
    @Test
    fun tappedSlotOpensTheMediaPicker() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (activity, screen) = openWithPhoto()
        val picker = tapSlot(activity, screen)
        idleUntil { picker()?.childFragmentManager?.fragments?.any { it is TemplateVideoLoaderFragment && it.isResumed } == true }
        val page = picker()!!.childFragmentManager.fragments.single { it is TemplateVideoLoaderFragment }
        assertTrue(page.childFragmentManager.fragments.any { it is FolderListFragment && it.isResumed })
    }

    /** The navigation bar's back leaves the edit screen for the template's page (the editor reopened on the template). */
    @Test
    fun backLeavesTheEditScreenForTheTemplatePage() {
        val (activity, screen) = openWithPhoto()
        screen.requireView().findViewById<View>(R.id.navigate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EditorTemplateActivity::class.java.name, started.component?.className)
        assertEquals(21L, started.getLongExtra("templateId", -1))
    }

    /** A template opened from the onboarding popup goes straight to its media picker (TemplateVideoLoaderFragment) once its info is downloaded. */
    @Test
    fun onboardingTemplateOpensItsMediaPicker() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.home_tab_template).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tab = home.supportFragmentManager.findFragmentByTag(HomeViewModel.HomeTab.TEMPLATE.name)!!
        EditorTemplateActivity.startFromFragment(tab, 21L, -1, isFromOnboardingPopup = true)
        val activity = Robolectric.buildActivity(EditorTemplateActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val picker = { activity.supportFragmentManager.findFragmentByTag(TemplateVideoLoaderFragment.getLogTag()) }
        idleUntil { picker()?.isResumed == true || activity.isFinishing }
        assertFalse(activity.isFinishing)
        assertTrue(picker()!!.requireView().isAttachedToWindow)
    }

    /** The selected slot, tapped again, opens its trim page over the screen. */
    @Test
    fun selectedSlotTappedAgainOpensItsTrimPage() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (activity, screen) = openWithPhoto()
        openTrimPage(activity, screen)
        assertEquals(screen.mainMediaListAdapter.items!!.single().trackModel, screen.templateViewModel.selectedTrackSubject.value)
    }

    /** The edit screen's player view plays and pauses the template's clips. */
    @Test
    fun playButtonPlaysAndPausesThePreview() {
        val (_, screen) = openWithPhoto()
        val viewModel = screen.mediaViewModel
        val preview = { screen.childFragmentManager.findFragmentByTag(PreviewPlayerFragment.logTag) }
        idleUntil(600) { viewModel.getMediaPlayInfos().isNotEmpty() && preview()?.view != null && viewModel.isPlayerReady() }
        val playButton = preview()!!.requireView().findViewById<View>(R.id.play_iv)
        if (viewModel.isPlaying()) {
            playButton.performClick()
            idleUntil { !viewModel.isPlaying() }
        }
        Thread.sleep(150) // the play button takes one tap each 100 ms
        playButton.performClick()
        idleUntil { viewModel.player.isPlaying }
        assertTrue(viewModel.isPlaying() && viewModel.player.isPlaying)
        Thread.sleep(150)
        playButton.performClick()
        idleUntil { !viewModel.player.isPlaying }
        assertFalse(viewModel.isPlaying() || viewModel.player.isPlaying)
    }

    /** The export button starts the template's encode on the screen's renderer: the save progress shows. */
    @Test
    fun exportStartsTheEncode() {
        setEglNoObjects()
        val (_, screen) = openWithPhoto()
        idleUntil(600) { screen.mediaViewModel.getMediaPlayInfos().isNotEmpty() }
        val texture = screen.requireView().findViewById<TextureView>(R.id.gl_texture_view)
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
        val shown = mutableListOf<String?>()
        screen.templateViewModel.configSubject.subscribe { if (it.show) shown += it.title }
        screen.requireView().findViewById<View>(R.id.export).performClick()
        idleUntil { screen.templateViewModel.isExporting.get() }
        assertTrue(screen.templateViewModel.isExporting.get())
        assertEquals(screen.getString(R.string.save_loading_title), shown.lastOrNull())
    }

    /** The edit screen's text tab lists the template's texts (template 21 has one, "Bright"), as the template loader reports them. */
    @Test
    fun textTabListsTheTemplatesTexts() {
        val (_, screen) = openWithPhoto()
        screen.requireView().findViewById<View>(R.id.text_trim_tap).performClick()
        val texts = screen.requireView().findViewById<RecyclerView>(R.id.text_trim_list)
        idleUntil(600) { texts.childCount == 1 }
        assertEquals("Bright", texts.getChildAt(0).findViewById<TextView>(R.id.tv_text).text.toString())
    }

    /** Back with the slot's trim page open closes the trim page and leaves the edit screen showing; a second back leaves the screen. */
    @Test
    fun backClosesTheTrimPageBeforeTheScreen() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (activity, screen) = openWithPhoto()
        val trim = openTrimPage(activity, screen)
        activity.onBackPressed()
        idleUntil(50) { trim() == null }
        assertNull(trim())
        assertTrue(screen.isResumed && screen.requireView().isAttachedToWindow)
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(EditorTemplateActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    private fun openTrimPage(activity: EditorTemplateActivity, screen: TemplateEditFragment2): () -> TemplateTrimFragment? {
        val picker = tapSlot(activity, screen)
        idleUntil { picker()?.isResumed == true }
        picker()!!.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        screen.requireView().findViewById<RecyclerView>(R.id.media_list).getChildAt(0).performClick()
        val trim = { screen.childFragmentManager.findFragmentByTag(TemplateTrimFragment.tag) as TemplateTrimFragment? }
        idleUntil(50) { trim()?.isResumed == true }
        assertTrue(trim()!!.requireView().isAttachedToWindow)
        return trim
    }

    /** Taps the screen's one slot; returns the lookup of the slot's media picker (null until it opens). */
    private fun tapSlot(activity: EditorTemplateActivity, screen: TemplateEditFragment2): () -> TemplateEditDialogFragment? {
        val slots = screen.requireView().findViewById<RecyclerView>(R.id.media_list)
        idleUntil { slots.childCount == 1 }
        slots.getChildAt(0).performClick()
        return { activity.supportFragmentManager.findFragmentByTag("videoLoader") as TemplateEditDialogFragment? }
    }

    /** In the slot's media picker, a slot freed in its slot row takes the device's photo tapped in the grid: the screen's slot list shows it. */
    @Test
    fun photoPickedIntoTheFreedSlotLands() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setUpMediaStore(ClipPickTest.pickedRow)
        val (activity, screen) = openWithPhoto()
        val picker = tapSlot(activity, screen)
        idleUntil { picker()?.isResumed == true }
        val row = { allFragments(picker()!!.childFragmentManager).filterIsInstance<FolderListFragment>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.selected_video_list) }
        idleUntil { row()?.childCount == 1 }
        row()!!.getChildAt(0).findViewById<View>(R.id.delete_btn).performClick()
        val photo = { shownGrid(picker()!!)?.let { grid -> (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) }.firstOrNull { it is VideoItemViewHolder } } }
        // The freed slot reaches the grid on the main thread; until then its cells are shut (no free slot to fill).
        idleUntil { photo()?.itemView?.findViewById<View>(R.id.disableView)?.visibility == View.GONE }
        photo()!!.itemView.performClick()
        idleUntil { screen.mainMediaListAdapter.items?.single()?.trackModel?.selectedPath == ClipPickTest.picked.path }
        assertEquals(ClipPickTest.picked.path, screen.mainMediaListAdapter.items!!.single().trackModel.selectedPath)
    }
}
