package com.quavetia.stuckyi.presentation.home

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.android.controller.ContentProviderController
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.MotionEvent
import android.view.TextureView
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.setEglNoObjects
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.ShadowGpuLimits
import com.quavetia.stuckyi.presentation.editor.ShadowKuruEngineHandle
import com.quavetia.stuckyi.presentation.editor.segmentation.ImageEditActivity
import unnamed.DecorationEditFragment
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import org.robolectric.shadows.ShadowChoreographer
import unnamed.EditorMenuItem
import unnamed.PickMediaFragment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.MainActivity
import com.quavetia.stuckyi.allFragments
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.globalRect
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.presentation.editor.ClipPickTest
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.editor.ShadowBitmapFactoryResource
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.presentation.loader.VideoLoaderFragment
import com.quavetia.stuckyi.presentation.loader.VideoLoaderTitleBar
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.project.ProjectItemAdapter
import com.quavetia.stuckyi.presentation.project.ProjectRenameActivity
import com.quavetia.stuckyi.setUpMediaStore
import io.reactivex.schedulers.Schedulers
import com.quavetia.stuckyi.shownGrid
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import unnamed.ContentKind
import unnamed.ListItemModel
import localapi.LocalApiServer
import unnamed.MediaLoaderFragment
import com.quavetia.stuckyi.presentation.loader.WidgetSolver
import com.quavetia.plugin.media.component.video.SpecialVideoItem
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel

/**
 * The home screen's project list: a project's more menu (duplicate, rename, delete) and the edit
 * mode's delete bar; and its new-project button's picker: the selection tray, the grid loaded
 * once the storage permission is granted, and a stock clip that opens the editor once downloaded;
 * and the editor's gallery sticker picker, whose cut-out becomes a gallery sticker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class ProjectListTest {

    private lateinit var server: LocalApiServer

    @Before
    fun startServer() {
        server = LocalApiServer.startForApp()
    }

    @After
    fun stopServer() {
        server.close()
        System.clearProperty(LocalApiServer.BASE_URL_PROPERTY)
    }

    /** The more button opens the menu under it; duplicate copies the project, rename renames it, delete takes it out. */
    @Test
    @Config(qualifiers = "h1500dp") // a screen tall enough to show the first row's more button and its menu
    fun moreMenuDuplicatesRenamesAndDeletesAProject() {
        val home = homeWithProjects(1)
        val projects = { home.projectStore.projectsLiveData.value.orEmpty() }

        val more = openMoreMenu(home, 0)
        val menu = globalRect(home.findViewById<View>(R.id.cl_more_button_area))
        assertEquals(more.bottom, menu.top)
        assertTrue(menu.left <= more.left && menu.right >= more.right)
        home.findViewById<View>(R.id.copyLayout).performClick()
        idleUntil { projects().size == 2 }
        assertEquals(2, projects().size)
        assertNull(home.findViewById<View>(R.id.cl_more_button_area))

        idleUntil { projectRows(home).size == 2 }
        openMoreMenu(home, 0)
        home.findViewById<View>(R.id.renameLayout).performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(ProjectRenameActivity::class.java.name, started.component?.className)
        val rename = Robolectric.buildActivity(ProjectRenameActivity::class.java, started).setup().get()
        val name = rename.findViewById<EditText>(R.id.editText)
        idleUntil { name.text.toString() == "Clip" }
        name.setText("Trip")
        rename.findViewById<View>(R.id.okButton).performClick()
        idleUntil { projects().any { it.name == "Trip" } }
        assertTrue(projects().any { it.name == "Trip" })

        val deleted = rowProject(home, 0).id
        openMoreMenu(home, 0)
        home.findViewById<View>(R.id.deleteLayout).performClick()
        idleUntil { projects().size == 1 }
        assertEquals(1, projects().size)
        assertTrue(projects().none { it.id == deleted })
    }

    /** Edit shows the delete bar; its delete takes the selected project out, its cancel leaves edit mode with nothing deleted. */
    @Test
    fun deleteBarDeletesTheSelectedProjectsAndCancelLeavesEditMode() {
        val home = homeWithProjects(2)
        val projects = { home.projectStore.projectsLiveData.value.orEmpty() }
        val bar = home.findViewById<View>(R.id.bottom_delete_project_layout)
        val edit = home.findViewById<TextView>(R.id.tv_edit)

        tapUntil({ edit.performClick() }) { bar.isShown }
        assertTrue(bar.isShown)
        val selected = rowProject(home, 0).id
        projectList(home).findViewHolderForAdapterPosition(projectRows(home)[0])!!.itemView.performClick()
        idleUntil { home.projectStore.selectedProjects.size == 1 }
        home.findViewById<View>(R.id.delete_project_list_layout).performClick()
        idleUntil { projects().size == 1 && !bar.isShown }
        assertEquals(1, projects().size)
        assertTrue(projects().none { it.id == selected })
        assertTrue(home.findViewById<View>(R.id.home_tab_bar).isShown)

        tapUntil({ edit.performClick() }) { bar.isShown }
        home.findViewById<View>(R.id.cancel_delete_project_list_layout).performClick()
        idleUntil { !bar.isShown }
        assertEquals(home.getString(R.string.media_edit_btn), edit.text.toString())
        assertEquals(1, projects().size)
    }

    /** A tapped image of the new-project picker's grid fills its tray and counts; a tap in the tray takes it out. */
    @Test
    fun pickedMediaFillsTheTrayAndATrayTapDeselects() {
        grantStorage()
        setUpMediaStore(ClipPickTest.pickedRow)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val picker = Robolectric.buildActivity(MainActivity::class.java, newProjectIntent(home)).setup().get()
        val loader = { allFragments(picker.supportFragmentManager).filterIsInstance<MediaLoaderFragment>().firstOrNull { it.view != null } }
        // The grid: the blank cell, then the device's image.
        repeat(3) { idleUntil { loader()?.let { shownGrid(it) }?.findViewHolderForAdapterPosition(1) != null } }
        shownGrid(loader()!!)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val tray = allFragments(picker.supportFragmentManager).filterIsInstance<VideoLoaderFragment>().single().requireView()
        val items = tray.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { items.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, items.adapter!!.itemCount)
        assertEquals("1 Photos", tray.findViewById<TextView>(R.id.photo_count_tv).text.toString())

        items.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { items.adapter!!.itemCount == 0 }
        assertEquals(0, items.adapter!!.itemCount)
        assertEquals("0 Photos", tray.findViewById<TextView>(R.id.photo_count_tv).text.toString())
    }

    /** Without the storage permission the picker asks for it; granted in the settings it opens, the grid loads the device's media. */
    @Test
    fun grantedStoragePermissionLoadsThePickersGrid() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val controller = Robolectric.buildActivity(MainActivity::class.java, newProjectIntent(home)).setup()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm_bg).performClick()

        grantStorage()
        setUpMediaStore(ClipPickTest.pickedRow)
        controller.pause().resume()
        val loader = { allFragments(controller.get().supportFragmentManager).filterIsInstance<MediaLoaderFragment>().firstOrNull { it.isResumed } }
        // The grid: the blank cell, and the device's image once loaded.
        val count = { loader()?.let { shownGrid(it) }?.adapter?.itemCount ?: 0 }
        repeat(3) { idleUntil { count() == 2 } }
        assertEquals(2, count())
    }

    /** Media the picker listed before the storage permission was granted (the app's own, which a device shows without it) is listed once after the grant. */
    @Test
    fun mediaListedBeforeTheGrantIsListedOnceAfterIt() {
        setUpMediaStore(ClipPickTest.pickedRow)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val controller = Robolectric.buildActivity(MainActivity::class.java, newProjectIntent(home)).setup()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm_bg).performClick()
        // The sizes of the lists the picker's grid is given (its blank cell aside).
        val lists = mutableListOf<Int>()
        controller.get().videoLoaderViewModel.loadVideoItems(MediaPickerViewModel.FilterType2.ALL, SpecialVideoItem.NONE)
            .subscribe { lists.add(it.size) }
        assertEquals(listOf(1), lists)

        grantStorage()
        controller.pause().resume()
        idleUntil { lists.size > 1 }
        assertEquals(listOf(1, 1), lists)
    }

    /** A next page the media store answers with no cursor (all tab) is loaded by the next tap on the all tab. */
    @Test
    fun allTabLoadsAPageTheMediaStoreOnceLeftUnanswered() {
        grantStorage()
        val store = FortyImages()
        ContentProviderController.of(store).create("media")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val picker = Robolectric.buildActivity(MainActivity::class.java, newProjectIntent(home)).setup().get()
        val lists = mutableListOf<Int>()
        picker.videoLoaderViewModel.loadVideoItems(MediaPickerViewModel.FilterType2.ALL, SpecialVideoItem.NONE)
            .subscribe { lists.add(it.size) }
        val page = { allFragments(picker.supportFragmentManager).filterIsInstance<WidgetSolver>().firstOrNull { it.view != null } }
        val allTab = { page()?.requireView()?.findViewById<ViewGroup>(R.id.video_list_filter_list)?.takeIf { it.childCount > 0 }?.getChildAt(0) }
        repeat(3) { idleUntil { lists.lastOrNull() == 32 && allTab() != null } }

        store.failNext = true
        allTab()!!.performClick()
        idleUntil { !store.failNext }
        // Tapped again until it pages on: a tap that lands while the failed load is still ending is dropped.
        idleUntil { allTab()!!.performClick(); lists.last() == 40 }
        assertEquals(40, lists.last())
    }

    /** The all tab paged to its end, then the device's media changes (its store tells its observers): the tab loads a full first page again. */
    @Test
    fun allTabPagedToItsEndLoadsAFullFirstPageAfterAMediaChange() {
        grantStorage()
        ContentProviderController.of(FortyImages()).create("media")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val picker = Robolectric.buildActivity(MainActivity::class.java, newProjectIntent(home)).setup().get()
        val lists = mutableListOf<Int>()
        picker.videoLoaderViewModel.loadVideoItems(MediaPickerViewModel.FilterType2.ALL, SpecialVideoItem.NONE)
            .subscribe { lists.add(it.size) }
        val page = { allFragments(picker.supportFragmentManager).filterIsInstance<WidgetSolver>().firstOrNull { it.view != null } }
        val allTab = { page()?.requireView()?.findViewById<ViewGroup>(R.id.video_list_filter_list)?.takeIf { it.childCount > 0 }?.getChildAt(0) }
        repeat(3) { idleUntil { lists.lastOrNull() == 32 && allTab() != null } }
        idleUntil { allTab()!!.performClick(); lists.last() == 40 }

        val resolver = ApplicationProvider.getApplicationContext<Application>().contentResolver
        idleUntil { shadowOf(resolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isNotEmpty() }
        val paged = lists.size
        resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        idleUntil { lists.size > paged }
        assertEquals(32, lists[paged])
    }

    /** A stock clip picked in the new-project picker: the editor opens once the clip is downloaded, on that clip. */
    @Test
    fun stockClipPickedInTheNewProjectPickerOpensTheEditorOnceDownloaded() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val picker = Robolectric.buildActivity(MainActivity::class.java, newProjectIntent(home)).setup().get()
        val fragments = { allFragments(picker.supportFragmentManager) }
        val loader = { fragments().filterIsInstance<MediaLoaderFragment>().firstOrNull { it.view != null } }
        idleUntil { loader() != null }
        (loader()!!.requireView() as ViewGroup).children.filterIsInstance<VideoLoaderTitleBar>().single()
            .findViewById<View>(R.id.stock_title_container).performClick()
        // The stock tab's categories: the store, the recent clips (none), then the API's category.
        val categories = { fragments().firstNotNullOfOrNull { it.view?.findViewById<RecyclerView>(R.id.rc_category_menu) } }
        repeat(3) { idleUntil { (categories()?.adapter?.itemCount ?: 0) == 3 } }
        val grid = { fragments().filter { it.isResumed }.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rc_bridge) }.firstOrNull { (it.adapter?.itemCount ?: 0) > 0 } }
        repeat(4) {
            if (grid() == null) {
                categories()!!.scrollToPosition(2); idleUntil(1000) { categories()?.findViewHolderForAdapterPosition(2) != null }
                categories()!!.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            }
            idleUntil { grid()?.findViewHolderForAdapterPosition(0) != null }
        }
        grid()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { picker.videoLoaderViewModel.selectedItemsValue.isNotEmpty() }
        (loader()!!.requireView() as ViewGroup).children.single { it.id == R.id.composite_button }.performClick()

        val opened = { shadowOf(picker).peekNextStartedActivity()?.takeIf { it.component?.className == MediaActivity::class.java.name } }
        idleUntil(1000) { opened() != null }
        val item = opened()!!.getParcelableExtra<Project>("project")!!.items.single()
        assertTrue(item.path.endsWith("9001_1.png"))
        assertTrue(File(item.path).exists())
        val editor = Robolectric.buildActivity(MediaActivity::class.java, opened()).setup().get()
            .supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() }
        assertEquals(item.stockInfo!!.id, editor.editorViewModel.getMediaPlayInfos().single().videoResolution.stockInfo!!.id)
    }

    /** The picker's pages re-created with their screen keep their filters: the video page lists the blank cell, not the device's image. */
    @Test
    fun recreatedPickerPagesKeepTheirFilters() {
        grantStorage()
        // As a device's, the store answers the video page's query (media type 3) without the image.
        setUpMediaStore(ClipPickTest.pickedRow) { it?.startsWith("media_type=3") != true }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val controller = Robolectric.buildActivity(MainActivity::class.java, newProjectIntent(home)).setup()
        // The sizes of the pages' grids: the video page's blank cell; the all and image pages' blank cell and image.
        val counts = { allFragments(controller.get().supportFragmentManager).filterIsInstance<com.quavetia.stuckyi.presentation.loader.MediaListFragment>()
            .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.media_list)?.adapter?.itemCount }.sorted() }
        repeat(3) { idleUntil { counts() == listOf(1, 2, 2) } }
        assertEquals(listOf(1, 2, 2), counts())

        controller.recreate()
        repeat(3) { idleUntil { counts().size == 3 && 0 !in counts() } }
        assertEquals(listOf(1, 2, 2), counts())
    }

    /** In the new-project picker the stock button opens the stock tab, and the title brings the video tab back. */
    @Test
    fun pickerTitleBringsBackTheVideoTabAfterTheStockTab() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val picker = Robolectric.buildActivity(MainActivity::class.java, newProjectIntent(home)).setup().get()
        val loader = { allFragments(picker.supportFragmentManager).filterIsInstance<MediaLoaderFragment>().firstOrNull { it.view != null } }
        idleUntil { loader() != null }
        val root = loader()!!.requireView() as ViewGroup
        val pager = root.children.single { it.id == R.id.pager } as ViewPager
        val titleBar = root.children.filterIsInstance<VideoLoaderTitleBar>().single()
        titleBar.findViewById<View>(R.id.stock_title_container).performClick()
        idleUntil { pager.currentItem == 1 }
        titleBar.findViewById<View>(R.id.title_container).performClick()
        idleUntil { pager.currentItem == 0 }
        assertEquals(0, pager.currentItem)
    }

    /**
     * The editor's sticker chooser: its photo button opens the gallery picker, whose cut-out cell and
     * then a photo open the cut-out editor on the photo; pen, eraser and undo run on its mask (the
     * ImageSeg stand-in's whole mask) and OK saves the cut-out, which comes back to the picker and is
     * stored as a gallery sticker, which the chooser's gallery pack lists; tapped there, it lands in
     * the project as a decoration trim.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp", instrumentedPackages = ["com.linecorp.kuru"], shadows = [ShadowKuruEngineHandle::class, ShadowGpuLimits::class])
    fun cutOutOfAGalleryPhotoBecomesAGalleryStickerPlacedInTheProject() {
        grantStorage()
        setUpMediaStore(ClipPickTest.pickedRow)
        setEglNoObjects()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openLoadedEditor()
        editor.openMenu(EditorMenuType.STICKER)
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.STICKER.name)?.isResumed == true }
        val menu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.STICKER.name) as DecorationEditFragment
        menu.onItemSelected(EditorMenuItem.StickerButton())
        val photoButton = { allFragments(menu.childFragmentManager).firstNotNullOfOrNull { it.view?.findViewById<View>(R.id.photo_sticker_add_btn) } }
        idleUntil { photoButton() != null }
        photoButton()!!.performClick()

        val picker = { menu.childFragmentManager.findFragmentByTag("PickBgImageFragment") as PickMediaFragment? }
        val grid = { picker()?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // The grid's cell of [layout], scrolled to (the header row may fill the small area).
        val cell = { layout: Int ->
            grid()?.let { g -> (0 until (g.adapter?.itemCount ?: 0)).firstOrNull { g.adapter!!.getItemViewType(it) == layout }?.let { g.scrollToPosition(it); g.findViewHolderForAdapterPosition(it) } }
        }
        repeat(3) { idleUntil { cell(R.layout.vh_video_item_cutout) != null } }
        cell(R.layout.vh_video_item_cutout)!!.itemView.performClick()
        idleUntil { grid()?.adapter?.let { ad -> (0 until ad.itemCount).none { ad.getItemViewType(it) == R.layout.vh_video_item_cutout } } == true && cell(R.layout.vh_video_item) != null }
        cell(R.layout.vh_video_item)!!.itemView.performClick()
        idleUntil { shadowOf(editor.requireActivity()).peekNextStartedActivityForResult() != null }
        val request = shadowOf(editor.requireActivity()).nextStartedActivityForResult.intent
        assertEquals(ClipPickTest.picked.path, request.getStringExtra("keyFilePath"))

        val cutOut = Robolectric.buildActivity(ImageEditActivity::class.java, request).setup().get()
        val seg = cutOut.supportFragmentManager.findFragmentByTag("ImageSegFragment")!!.requireView()
        val texture = seg.findViewById<TextureView>(R.id.seg_preview_texture)
        idleUntil { texture.width > 0 }
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), texture.width, texture.height)
        idleUntil(1000) { seg.findViewById<View>(R.id.seg_loading).visibility == View.GONE }
        val stroke = { fx: Float ->
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEach { action ->
                texture.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, texture.width * fx, texture.height / 2f, 0))
            }
        }
        seg.findViewById<View>(R.id.seg_eraser).performClick()
        stroke(0.5f)
        seg.findViewById<View>(R.id.seg_undo).performClick()
        seg.findViewById<View>(R.id.seg_pen).performClick()
        stroke(0.5f)
        seg.findViewById<View>(R.id.seg_confirm).performClick()
        idleUntil(1000) { cutOut.isFinishing }
        val result = shadowOf(cutOut).resultIntent
        val png = result.getStringExtra("segFilePath")!!
        assertTrue(File(png).exists())

        shadowOf(editor.requireActivity()).receiveResult(request, shadowOf(cutOut).resultCode, result)
        idleUntil { picker() == null }
        val stored = { menu.decoViewModel.stickerRepository.stickerDao.loadGalleryStickers().subscribeOn(Schedulers.io()).blockingGet().orEmpty() }
        idleUntil { stored().any { it.originalFilePath == png } }
        assertTrue(stored().any { it.originalFilePath == png })
        // The chooser's gallery pack (its last tab) lists it after its add item; tapped, it lands
        // in the project as a decoration trim of its gallery sticker.
        // The chooser's loading rings turn for ever; frames then come with the clock's steps
        // rather than each moving the clock on, so that the looper can go idle.
        DeviceInfo.setMaxTextureSize(4096)
        ShadowChoreographer.setPaused(true)
        val chooser = menu.childFragmentManager.findFragmentByTag("StickerChooserFragment")!!
        val tabs = { chooser.view?.findViewById<RecyclerView>(R.id.rc_decoration) }
        idleUntil { (tabs()?.adapter?.itemCount ?: 0) == 3 }
        tabs()!!.scrollToPosition(2)
        idleUntil { tabs()!!.findViewHolderForAdapterPosition(2) != null }
        tabs()!!.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val gallery = { chooser.childFragmentManager.fragments.firstOrNull { it.arguments?.getInt("packIndex") == 2 }?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        repeat(3) { idleUntil { gallery()?.findViewHolderForAdapterPosition(1) != null } }
        assertEquals(2, gallery()!!.adapter!!.itemCount)
        gallery()!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        repeat(4) { idleUntil { editor.editorViewModel.decorationTrims.isNotEmpty() } }
        val sticker = editor.editorViewModel.decorationTrims.single().source.decorationItem as DecorationImageItem
        assertEquals(stored().single { it.originalFilePath == png }.stickerId, sticker.stickerId)
        assertTrue(sticker.isGallerySticker())
    }

    private fun grantStorage() = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** The home screen with [count] saved projects (named "Clip"), once its list shows them. */
    private fun homeWithProjects(count: Int): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        repeat(count) { home.projectRepository.saveProject(Project.create(listOf(VideoViewItem.firstItem.data)).apply { name = "Clip" }) }
        idleUntil { projectRows(home).size == count && projectList(home).findViewHolderForAdapterPosition(projectRows(home)[0]) != null }
        return home
    }

    private fun projectList(home: HomeActivity) = home.supportFragmentManager.findFragmentByTag(HomeViewModel.HomeTab.PROJECT.name)!!
        .requireView().findViewById<RecyclerView>(R.id.rv_project)

    /** The list's positions of saved projects (samples of the API may stand between them). */
    private fun projectRows(home: HomeActivity): List<Int> {
        val adapter = projectList(home).adapter ?: return emptyList()
        return (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == ContentKind.Project.ordinal }
    }

    private fun rowProject(home: HomeActivity, index: Int) =
        ((projectList(home).adapter as ProjectItemAdapter).items[projectRows(home)[index]] as ListItemModel.ProjectItem).project

    /** Taps the more button of the [index]th project until its menu is open; the button's place. */
    private fun openMoreMenu(home: HomeActivity, index: Int): Rect {
        idleUntil { projectList(home).findViewHolderForAdapterPosition(projectRows(home)[index]) != null }
        val more = projectList(home).findViewHolderForAdapterPosition(projectRows(home)[index])!!.itemView.findViewById<View>(R.id.iv_more)
        tapUntil({ more.performClick() }) { home.findViewById<View>(R.id.cl_more_button_area) != null }
        return globalRect(more)
    }

    /** Taps again (a button takes one tap in its throttle time) until [done]. */
    private fun tapUntil(tap: () -> Unit, done: () -> Boolean) {
        idleUntil { done() || run { tap(); false } }
    }

    /** The picker the project list's new-project button starts. */
    private fun newProjectIntent(home: HomeActivity): Intent {
        home.supportFragmentManager.findFragmentByTag(HomeViewModel.HomeTab.PROJECT.name)!!
            .requireView().findViewById<View>(R.id.rcl_new_project).performClick()
        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        return shadowOf(home).nextStartedActivity
    }
}

/** The device's media store holding the picked image 40 times; while [failNext], its next query of the all tab's media answers no cursor. */
private class FortyImages : ContentProvider() {
    @Volatile var failNext = false
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? {
        if (failNext && selection.orEmpty().startsWith("((")) return null.also { failNext = false }
        val columns = projection ?: ClipPickTest.pickedRow.keys.toTypedArray()
        return MatrixCursor(columns).apply {
            repeat(40) { i -> addRow(columns.map { if (it == "_id") i + 1L else ClipPickTest.pickedRow[it] }) }
        }
    }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
