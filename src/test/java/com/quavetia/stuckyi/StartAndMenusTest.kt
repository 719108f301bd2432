package com.quavetia.stuckyi

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.TextureView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.cover.CoverDialogFragment
import com.quavetia.stuckyi.presentation.cover.CoverFragment
import com.quavetia.stuckyi.presentation.editor.ClipPickTest
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.ReplaceClipTest
import com.quavetia.stuckyi.presentation.editor.ShadowBitmapFactoryResource
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.presentation.editor.ShadowGpuLimits
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.splash.SplashActivity
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CountDownLatch
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.FilterEditFragment

/**
 * Jobs as a new user runs them: the launcher's start once the terms are agreed, the menu bar's adjust
 * menu left with back and with its submit, and a photo of the cover page's photo tab made the cover.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    instrumentedPackages = ["com.linecorp.kuru"],
    shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class, ShadowGpuLimits::class, ReplaceClipTest.ShadowDecodedAlpha::class]
)
class StartAndMenusTest {

    private lateinit var server: LocalApiServer
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        server = LocalApiServer.startForApp()
    }

    @After
    fun stopServer() {
        server.close()
    }

    /**
     * With the agreement stored, the start (the app's agreed work on its single thread, the launcher and
     * the home screen it opens) lets no exception reach a thread's uncaught handler, which on a phone
     * ends the process.
     */
    @Test
    fun launcherStartAfterTheAgreementEndsNoThread() {
        assertEquals(emptyList<Throwable>(), uncaughtDuring {
            app.getSharedPreferences("STUCKYI", Context.MODE_PRIVATE).edit().putBoolean("termsAgree", true).commit()
            // The stored agreement, sent as the app's start sends it.
            StuckyiApplication.instance.privacyAgreeEvent.onNext(true)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
            var home: Intent? = null
            idleUntil { home = shadowOf(splash).nextStartedActivity; home != null }
            assertEquals(HomeActivity::class.java.name, home!!.component!!.className)
            val homeScreen = Robolectric.buildActivity(HomeActivity::class.java, home).setup()
            // The agreed work has run once a step queued after it on the same thread runs.
            val done = CountDownLatch(1)
            Schedulers.single().scheduleDirect { done.countDown() }
            idleUntil { done.count == 0L }
            homeScreen.pause().stop().destroy() // a popup that it loads late shows in no later case
        })
    }

    /**
     * The menu bar's adjust menu is left with the back key, back to the menu bar; opened again, an
     * adjustment kept with its submit closes it too and stays on the clip.
     */
    @Test
    fun adjustMenuIsLeftWithBackAndWithItsSubmit() {
        val editor = openPausedEditor()
        val viewModel = editor.editorViewModel
        val clip = viewModel.getMediaPlayInfos().first()
        val menu = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.CUSTOM_FILTER.name) }
        val adjust = { menu()?.childFragmentManager?.findFragmentByTag("CustomFilterFragment") as FilterEditFragment? }
        tapMenuBar(editor, EditorMenuType.CUSTOM_FILTER)
        idleUntil { adjust()?.isResumed == true }

        editor.requireActivity().onBackPressed()
        idleUntil { menu() == null }
        assertNull(menu())
        assertEquals(0, editor.childFragmentManager.backStackEntryCount)
        assertFalse(editor.requireActivity().isFinishing)

        viewModel.setSelectedInfo(clip.hash)
        tapMenuBar(editor, EditorMenuType.CUSTOM_FILTER)
        idleUntil { adjust()?.customFilterViewModel?.currentEditor != null }
        val adjustViewModel = adjust()!!.customFilterViewModel
        adjustViewModel.selectItem(adjustViewModel.filterItemsLiveData.value!![1])
        adjustViewModel.onSeekBarChanged(80)
        adjustViewModel.editedEvents.onNext(adjustViewModel.currentEditor!!)
        adjust()!!.requireView().findViewById<View>(R.id.submit).performClick()
        idleUntil { menu() == null }
        assertNull(menu())
        assertFalse(viewModel.findMediaPlayInfo(clip.hash)!!.imageDetailParam!!.isAllZero())
    }

    /**
     * The cover page's photo tab lists the device's photo; tapped, it opens the trim dialog, whose OK
     * (once its player has the surface a device gives its TextureView) stores that photo as the
     * project's cover.
     */
    @Test
    fun addedPhotoFromTheCoverPhotoTabIsTheStoredCover() {
        setEglNoObjects()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setUpMediaStore(ClipPickTest.pickedRow)
        // A project of the photo itself (a file of this test's own data folder).
        val editor = openLoadedEditor(Project.create(listOf(VideoItem(ClipPickTest.picked.path, 3000L, 16, 16, 7L, MediaItemType.IMAGE))))
        editor.openMenu(EditorMenuType.COVER)
        idleUntil { editor.childFragmentManager.findFragmentByTag(CoverFragment.tag())?.view != null }
        val cover = editor.childFragmentManager.findFragmentByTag(CoverFragment.tag()) as CoverFragment
        // The photo tab is the last tab, scrolled into the tab list.
        val tabs = cover.requireView().findViewById<RecyclerView>(R.id.categoryList)
        val photoTab = cover.coverViewModel.editSteps.lastIndex
        idleUntil { tabs.scrollToPosition(photoTab); tabs.findViewHolderForAdapterPosition(photoTab) != null }
        tabs.findViewHolderForAdapterPosition(photoTab)!!.itemView.performClick()
        // The device's one photo: the grid's photo cell (after the picker's header row), scrolled to.
        val grid = { cover.childFragmentManager.findFragmentByTag("PickMediaFragment")?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        val photo = {
            grid()?.let { g -> (0 until (g.adapter?.itemCount ?: 0)).firstOrNull { g.adapter!!.getItemViewType(it) == R.layout.vh_video_item }?.let { g.scrollToPosition(it); g.findViewHolderForAdapterPosition(it) } }
        }
        var cell: RecyclerView.ViewHolder? = null
        repeat(3) { idleUntil { cell = photo(); cell != null } }
        cell!!.itemView.performClick()

        val dialog = { cover.childFragmentManager.findFragmentByTag(CoverDialogFragment.TAG) as CoverDialogFragment? }
        idleUntil { dialog()?.view?.findViewById<TextureView>(R.id.gl_textureview_)?.surfaceTextureListener != null }
        val page = dialog()!!.requireView()
        page.findViewById<TextureView>(R.id.gl_textureview_).surfaceTextureListener!!
            .onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
        idleUntil { page.findViewById<View>(R.id.btnOk).hasOnClickListeners() }
        page.findViewById<View>(R.id.btnOk).performClick()

        val viewModel = editor.editorViewModel
        val stored = { runCatching { viewModel.projectRepository.loadProjectCover(viewModel.projectId).blockingGet() }.getOrNull() }
        idleUntil { stored()?.mediaPlayInfoList.orEmpty().isNotEmpty() }
        assertEquals(listOf(ClipPickTest.picked.path), stored()!!.mediaPlayInfoList.map { it.videoResolution.srcFilePath })
        assertEquals(MediaItemType.IMAGE, stored()!!.selectedMediaType)
        idleUntil { dialog() == null }
        assertNull(dialog())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cover.isResumed)
    }
}
