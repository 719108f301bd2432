package com.quavetia.stuckyi.presentation.store

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.MainActivity
import com.quavetia.stuckyi.allFragments
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.presentation.editor.ClipPickTest
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.editor.ShadowBitmapFactoryResource
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListActivity
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllActivity
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllFragment
import com.quavetia.stuckyi.setUpMediaStore
import com.quavetia.stuckyi.shownGrid
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import unnamed.EditFavoriteFragment
import unnamed.EditFavoritePageFragment
import unnamed.MediaLoaderFragment
import unnamed.TextEditorFragment
import unnamed.StorePackageAdapter
import org.robolectric.shadows.ShadowChoreographer
import unnamed.DecoChooserFragment
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListFragment2
import com.quavetia.stuckyi.presentation.store.itemlist.PackageListAdapter
import unnamed.FavoriteProjectFragment
import unnamed.AudioListFragment
import com.quavetia.stuckyi.presentation.audio.SoundListAdapter
import unnamed.FilterEditorFragment
import com.quavetia.stuckyi.presentation.viewmodel.effectTrims
import com.quavetia.stuckyi.setEglNoObjects
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.GroupTrim

/** The home screen's store tab: see-all, the favourites list and its edit, a banner's link, a pack's use. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {

    private val server = LocalApiServer.startForApp()
    private lateinit var homeController: ActivityController<HomeActivity>

    @After
    fun closeServer() = server.close()

    /** The home screen with its store tab tapped, once the tab lists the stand-in store's groups. */
    private fun openStoreTab(): Pair<HomeActivity, StoreFragment> {
        homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = homeController.get()
        home.findViewById<View>(R.id.home_tab_store).performClick()
        val store = { home.supportFragmentManager.findFragmentByTag(HomeViewModel.HomeTab.STORE.name) as StoreFragment? }
        idleUntil(1000) { (store()?.view?.findViewById<RecyclerView>(R.id.itemList)?.adapter?.itemCount ?: 0) > 1 }
        return home to store()!!
    }

    /** The store tab's row of the group [groupId]. */
    private fun groupRow(store: StoreFragment, groupId: Long): View {
        val list = store.requireView().findViewById<RecyclerView>(R.id.itemList)
        val index = (list.adapter as unnamed.StoreGroupAdapter2).items!!.indexOfFirst { it.id == groupId }
        return holderAt(list, index).itemView
    }

    /**
     * The view holder at [index] of [list], scrolled to; where the screen's arrangement leaves the
     * list too short to reach it, the list is laid out tall enough to hold every row.
     */
    private fun holderAt(list: RecyclerView, index: Int): RecyclerView.ViewHolder {
        list.scrollToPosition(index)
        idleUntil(50) { list.findViewHolderForAdapterPosition(index) != null }
        if (list.findViewHolderForAdapterPosition(index) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.top + 5000)
        }
        return list.findViewHolderForAdapterPosition(index)!!
    }

    /** The activity [from] started last, checked to be [type], run. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Store tab -> the sticker group's first pack -> its page's favourite button. */
    private fun favoriteStickerPack(store: StoreFragment) {
        val packs = groupRow(store, 2L).findViewById<RecyclerView>(R.id.recycler)
        idleUntil { packs.findViewHolderForAdapterPosition(0) != null }
        packs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = follow(store.requireActivity(), StoreItemDetailActivity::class.java)
        assertEquals(11L, page.intent.getLongExtra("keyId", -1L))
        val favorite = { page.window.decorView.findViewById<View>(R.id.btnFavorite) }
        idleUntil(1000) { favorite()?.isShown == true }
        idleUntil(20) { false }
        favorite().performClick()
        idleUntil { stickerPackFavorites().isNotEmpty() }
    }

    /** Store tab's favourite button -> the favourites list (StoreItemListActivity); its ALL page's list. */
    private fun openFavorites(home: HomeActivity, store: StoreFragment): Pair<EditFavoriteFragment, () -> View?> {
        store.requireView().findViewById<View>(R.id.favoriteView).performClick()
        val list = follow(home, StoreItemListActivity::class.java)
        assertTrue(list.intent.getBooleanExtra("keyFromHome", false))
        val edit = { list.supportFragmentManager.fragments.filterIsInstance<EditFavoriteFragment>().firstOrNull { it.view != null } }
        idleUntil { edit() != null }
        val page = { edit()!!.childFragmentManager.fragments.filterIsInstance<EditFavoritePageFragment>().firstOrNull { it.isResumed }?.view }
        return edit()!! to page
    }

    /** The sticker packs favourited, as the app's database holds them. */
    private fun stickerPackFavorites(): List<Long> =
        SQLiteDatabase.openDatabase(ApplicationProvider.getApplicationContext<Context>().getDatabasePath("stuckyi").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT storeId FROM StickerFavorite", null).use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }
        }

    /** A group's see-all opens on the group (its title), lists its packs, and a pack opens its page. */
    @Test
    fun seeAllListsTheGroupsPacksAndAPackOpensItsPage() {
        val (home, store) = openStoreTab()
        groupRow(store, 2L).findViewById<View>(R.id.seeAllText).performClick()
        val seeAll = follow(home, StoreSeeAllActivity::class.java)
        val fragment = { seeAll.supportFragmentManager.fragments.filterIsInstance<StoreSeeAllFragment>().firstOrNull { it.view != null } }
        val packs = { fragment()?.view?.findViewById<RecyclerView>(R.id.rc_item) }
        idleUntil { packs()?.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Stickers", fragment()!!.requireView().findViewById<TextView>(R.id.tvTypeName).text.toString())
        assertEquals(1, packs()!!.adapter!!.itemCount)

        packs()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = follow(seeAll, StoreItemDetailActivity::class.java)
        assertEquals(11L, page.intent.getLongExtra("keyId", -1L))
        assertEquals(2L, page.intent.getLongExtra("keyGroupId", -1L))
    }

    /** On a phone's screen the store tab's sticker row lays its packs side by side: a pack's cell takes less than half the row. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun stickerRowShowsPacksSideBySide() {
        val (_, store) = openStoreTab()
        val packs = groupRow(store, 2L).findViewById<RecyclerView>(R.id.recycler)
        idleUntil { packs.findViewHolderForAdapterPosition(0) != null }
        val cell = packs.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue("cell ${cell.width} of row ${packs.width}", cell.width in 1 until packs.width / 2)
    }

    /** A pack favourited on its page (opened from the store tab) is in the list the store tab's favourite button opens. */
    @Test
    fun favoriteButtonListsThePackFavoritedOnItsPage() {
        val (home, store) = openStoreTab()
        favoriteStickerPack(store)
        val (_, page) = openFavorites(home, store)
        val packs = { page()?.findViewById<RecyclerView>(R.id.itemListRv) }
        idleUntil { (packs()?.adapter?.itemCount ?: 0) > 0 }
        idleUntil(20) { false }
        assertEquals(listOf(11L), (packs()!!.adapter as StorePackageAdapter).getItems()!!.map { it.id })
    }

    /** Edit favourites: the pack selected and deleted (confirmed) leaves the list and the store's favourites. */
    @Test
    fun favoriteRemovedInTheEditLeavesTheListAndTheStore() {
        val (home, store) = openStoreTab()
        favoriteStickerPack(store)
        val (edit, page) = openFavorites(home, store)
        val packs = { page()?.findViewById<RecyclerView>(R.id.itemListRv) }
        idleUntil { packs()?.findViewHolderForAdapterPosition(0) != null }

        val editStart = edit.requireView().findViewById<View>(R.id.editStart)
        assertTrue(editStart.isShown) // the list has a pack to edit
        editStart.performClick()
        idleUntil(20) { false }
        packs()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil(20) { false }
        page()!!.findViewById<View>(R.id.confirmLayout).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm_bg).performClick()
        idleUntil { stickerPackFavorites().isEmpty() && packs()?.adapter?.itemCount == 0 }

        assertEquals(emptyList<Long>(), stickerPackFavorites())
        assertEquals(0, packs()!!.adapter!!.itemCount)
    }

    /**
     * The Hot group's banner (pack 16, linking to group 2) hands its link to the home screen, which opens the group's
     * see-all; also once no pack is new (the new pack 11 seen on its page before the home screen opens again).
     */
    @Test
    fun bannerOpensTheGroupItLinksTo() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("STUCKYI", Context.MODE_PRIVATE).edit().putBoolean("termsAgree", true).commit()
        val (_, first) = openStoreTab()
        val stickers = groupRow(first, 2L).findViewById<RecyclerView>(R.id.recycler)
        idleUntil { stickers.findViewHolderForAdapterPosition(0) != null }
        stickers.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        follow(first.requireActivity(), StoreItemDetailActivity::class.java)
        val hasNew = { first.storeViewModel.storeRepository.storeHasNewItem.blockingFirst() }
        idleUntil { !hasNew() }
        assertEquals(false, hasNew())
        homeController.pause().stop().destroy()

        val (home, store) = openStoreTab()
        val banners = groupRow(store, 7L).findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { banners.findViewHolderForAdapterPosition(0) != null }
        banners.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        val link = shadowOf(home).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, link.component?.className)

        homeController.newIntent(link)
        val seeAll = follow(home, StoreSeeAllActivity::class.java)
        assertEquals(2L, seeAll.intent.getLongExtra("keyGroupId", -1L))
    }

    /**
     * The use on a pack's page (store tab -> the pack of group [groupId]) goes through the home screen (its project tab
     * takes the link) to the new-project picker, whose picked image opens the editor on the menu of the pack's landing
     * ([menu]); returns that menu.
     */
    private fun useOpensTheEditorOn(groupId: Long, menu: EditorMenuType): Fragment {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences("STUCKYI", Context.MODE_PRIVATE).edit().putBoolean("termsAgree", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setUpMediaStore(ClipPickTest.pickedRow)
        DeviceInfo.setMaxTextureSize(4096) // a text is captured no larger than the GPU's limit, which Robolectric can't tell
        val (home, store) = openStoreTab()
        val packs = groupRow(store, groupId).let { it.findViewById<RecyclerView>(R.id.recycler) ?: it.findViewById(R.id.itemList) } // a sound group's grid: itemList
        idleUntil { packs.findViewHolderForAdapterPosition(0) != null }
        packs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = follow(home, StoreItemDetailActivity::class.java)
        val use = { page.window.decorView.findViewById<View>(R.id.btnUse)?.takeIf { it.isShown } }
        idleUntil(1000) { use() != null }
        idleUntil(20) { false }
        use()!!.performClick()
        // The filter page routes its use through the home screen (HomeActivity.launcher.openWithScheme: clear top, single top), which takes it as a new intent.
        idleUntil(20) { shadowOf(app).peekNextStartedActivity() != null }
        shadowOf(app).peekNextStartedActivity()?.takeIf { it.component?.className == HomeActivity::class.java.name }?.let { homeController.newIntent(shadowOf(app).nextStartedActivity) }
        val picker = Robolectric.buildActivity(MainActivity::class.java, started(MainActivity::class.java)).setup().get()

        val loader = { allFragments(picker.supportFragmentManager).filterIsInstance<MediaLoaderFragment>().firstOrNull { it.view != null } }
        repeat(3) { idleUntil { loader()?.let { shownGrid(it) }?.findViewHolderForAdapterPosition(1) != null } }
        shownGrid(loader()!!)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { picker.videoLoaderViewModel.selectedItemsValue.isNotEmpty() }
        (loader()!!.requireView() as ViewGroup).children.single { it.id == R.id.composite_button }.performClick()
        val activity = Robolectric.buildActivity(MediaActivity::class.java, started(MediaActivity::class.java)).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.childFragmentManager.findFragmentByTag(menu.name)?.isResumed == true }
        return editor.childFragmentManager.findFragmentByTag(menu.name)!!
    }

    /** The next activity started of [types] (others started meanwhile passed over). */
    private fun started(vararg types: Class<*>): Intent {
        val app = ApplicationProvider.getApplicationContext<Application>()
        var found: Intent? = null
        idleUntil { found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { i -> types.any { it.name == i.component?.className } }; found != null }
        return found!!
    }

    /** A text pack's use opens the editor's text menu on a new text in the pack's style (3001). */
    @Test
    @Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
    fun usedTextPackOpensTheEditorOnATextOfItsStyle() {
        val menu = useOpensTheEditorOn(5L, EditorMenuType.TEXT)
        val creator = { menu.childFragmentManager.findFragmentByTag("TextCreatorFragment") as TextEditorFragment? }
        repeat(3) { idleUntil { creator()?.editorTextViewModel?.currentTextItem?.textStyle?.id == 3001L } }
        assertEquals(3001L, creator()!!.editorTextViewModel.currentTextItem!!.textStyle.id)
    }

    /** A sticker pack's use opens the editor's sticker menu on its sticker chooser. */
    @Test
    @Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
    fun usedStickerPackOpensTheStickerChooser() {
        ShadowChoreographer.setPaused(true) // frames come with the clock's steps (the chooser's loading rings turn for ever)
        val menu = useOpensTheEditorOn(2L, EditorMenuType.STICKER)
        idleUntil { menu.childFragmentManager.findFragmentByTag("StickerChooserFragment")?.isResumed == true }
        assertTrue(menu.childFragmentManager.findFragmentByTag("StickerChooserFragment") is DecoChooserFragment)
    }

    /**
     * A stock pack's use (pack 13 of the Stock group 3) goes through the home screen to the new-project picker, which
     * opens on its stock tab and takes the pack's clip as the picker's store page hands it over: the editor opens on a
     * project of that one clip.
     */
    @Test
    @Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
    fun usedStockPackOpensTheEditorOnItsClip() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences("STUCKYI", Context.MODE_PRIVATE).edit().putBoolean("termsAgree", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (home, store) = openStoreTab()
        val packs = groupRow(store, 3L).findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { packs.findViewHolderForAdapterPosition(0) != null }
        packs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = follow(home, StoreItemDetailActivity::class.java)
        assertEquals(13L, page.intent.getLongExtra("keyId", -1L))
        val use = { page.window.decorView.findViewById<View>(R.id.btnUse)?.takeIf { it.isShown } }
        idleUntil(1000) { use() != null }
        idleUntil(20) { false }
        use()!!.performClick()
        Robolectric.buildActivity(MainActivity::class.java, started(MainActivity::class.java)).setup()

        val opened = started(MediaActivity::class.java)
        val editor = Robolectric.buildActivity(MediaActivity::class.java, opened).setup().get()
            .supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() }
        assertEquals(1, editor.editorViewModel.getMediaPlayInfos().size)
        assertTrue(editor.editorViewModel.getMediaPlayInfos().single().filepath.endsWith("9001_1.png"))
    }

    /**
     * The editor's favourites panel, on its sticker tab: its store button opens the store's item list from the project
     * (STORE_FROM_PROJECT) on the sticker packs; a pack's use on its page (from the project) closes the page and the list.
     */
    @Test
    @Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
    fun favoritePanelStoreButtonOpensTheStoreListOfItsKind() {
        openStoreTab()
        val editor = openPausedEditor()
        val panel = openEditorMenu<FavoriteProjectFragment>(editor, EditorMenuType.FAVORITE)
        val tabs = panel.requireView().findViewById<RecyclerView>(R.id.menuItemList)
        idleUntil { (tabs.adapter?.itemCount ?: 0) > 0 }
        holderAt(tabs, panel.favoriteViewModel.menuItemSubject.value!!.indexOfFirst { it.type == StoreItemType.STICKER }).itemView.performClick()
        idleUntil { panel.favoriteViewModel.currentStoreType == StoreItemType.STICKER }
        panel.requireView().findViewById<View>(R.id.storeLayout).performClick()

        val list = follow(editor.requireActivity(), StoreItemListActivity::class.java)
        val packs = { list.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<StoreItemListFragment2>()
            .firstOrNull { it.isResumed }?.view?.findViewById<RecyclerView>(R.id.itemListRv) }
        idleUntil(1000) { packs()?.findViewHolderForAdapterPosition(0) != null }
        assertEquals(listOf(11L), (packs()!!.adapter as PackageListAdapter).getItems()!!.map { it.id })

        packs()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = follow(list, StoreItemDetailActivity::class.java)
        assertTrue(page.intent.getBooleanExtra("keyFromProject", false))
        val use = { page.window.decorView.findViewById<View>(R.id.btnUse)?.takeIf { it.isShown } }
        idleUntil(1000) { use() != null }
        idleUntil(20) { false }
        use()!!.performClick()
        idleUntil(1000) { page.isFinishing && list.isFinishing }
        assertTrue(page.isFinishing)
        assertTrue(list.isFinishing)
    }

    /** A music pack's use (pack 12, sound 301) opens the editor's music picker on the sound's category (Calm), its sound downloaded and selected. */
    @Test
    @Config(qualifiers = "w411dp-h891dp", shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
    fun usedMusicPackOpensTheMusicPickerOnItsSound() {
        val menu = useOpensTheEditorOn(4L, EditorMenuType.SOUND)
        val list = { menu.childFragmentManager.findFragmentByTag("AudioChooserFragment")?.childFragmentManager?.findFragmentByTag(AudioListFragment.TAG)?.view }
        val sound = { (list()?.findViewById<RecyclerView>(R.id.rc_audio)?.adapter as SoundListAdapter?)?.items?.firstOrNull { it.id == 301L } }
        repeat(3) { idleUntil { sound()?.let { it.isSelected && it.isReady() } == true } }
        assertEquals("Calm", list()!!.findViewById<TextView>(R.id.titleView).text.toString())
        assertTrue(sound()!!.isSelected && sound()!!.isReady())
    }

    /** An effect pack's use (pack 17 of group 8) opens the editor's effect menu on its chooser, with the pack's effect (2001) previewed on the clip. */
    @Test
    @Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
    fun usedEffectPackOpensTheEffectMenuOnItsEffect() {
        ShadowChoreographer.setPaused(true) // frames come with the clock's steps (the chooser's loading rings turn for ever)
        val menu = useOpensTheEditorOn(8L, EditorMenuType.EFFECT)
        val editor = menu.parentFragment as MediaFragment
        repeat(4) { idleUntil { editor.editorViewModel.effectTrims.any { it.stickerId == 2001L } } }
        assertTrue(menu.childFragmentManager.findFragmentByTag("StickerChooserFragment") is DecoChooserFragment)
        assertEquals(listOf(2001L), editor.editorViewModel.effectTrims.map { it.stickerId })
    }

    /** A filter pack's use (pack 15 of group 6, its filter page) opens the editor's filter menu on the clip, with the pack's filter (2001) on it. */
    @Test
    @Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
    fun usedFilterPackOpensTheFilterMenu() {
        setEglNoObjects() // the filter pack's page previews the filter with the player
        val menu = useOpensTheEditorOn(6L, EditorMenuType.FILTER)
        assertTrue(menu is FilterEditorFragment)
        val editor = menu.parentFragment as MediaFragment
        repeat(3) { idleUntil { editor.editorViewModel.findTrimsByType(TrimType.Filter).isNotEmpty() } }
        assertEquals(listOf(2001L), editor.editorViewModel.findTrimsByType(TrimType.Filter).map { (it as GroupTrim).stickerId })
    }

}
