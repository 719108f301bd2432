package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.view.ItemFavoriteView
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.presentation.viewmodel.applyFilter
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import java.io.File
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.android.controller.ActivityController
import unnamed.EffectListAdapter
import unnamed.FavoriteProjectFragment
import unnamed.StoreItemFragment

/** The editor's favorites panel acts on the project's trims. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class FavoritePanelTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    private lateinit var editorActivity: ActivityController<MediaActivity>

    /** The editor on a new project, paused, with its clip selected. */
    private fun open(home: Boolean = true): MediaFragment {
        if (home) Robolectric.buildActivity(HomeActivity::class.java).setup()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(listOf(VideoViewItem.firstItem.data))).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().also { editorActivity = it }.get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() && editor.editorViewModel.isPlayerReady() }
        editor.editorViewModel.setPlaybackLocked()
        editor.editorViewModel.setSelectedInfo(editor.editorViewModel.getMediaPlayInfos().first().hash)
        return editor
    }

    /** The panel opened on [editor]. */
    private fun openPanel(editor: MediaFragment): FavoriteProjectFragment {
        editor.openMenu(EditorMenuType.FAVORITE)
        val panel = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.FAVORITE.name) as FavoriteProjectFragment? }
        idleUntil { panel()?.isResumed == true }
        return panel()!!
    }

    /** The stand-in store's pack [id] of group [group] (sticker pack 11) is favorited with its store page's favorite button; then the editor opens. */
    private fun favoritePackOnItsStorePage(id: Long = 11L, group: Long = 2L, type: StoreItemType = StoreItemType.STICKER): MediaFragment {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val intent = Intent(ApplicationProvider.getApplicationContext(), StoreItemDetailActivity::class.java)
            .putExtra("keyId", id).putExtra("keyGroupId", group).putExtra("keyStoreType", type).putExtra("keyFromType", "store")
        val store = Robolectric.buildActivity(StoreItemDetailActivity::class.java, intent).setup().get()
        val favorite = { store.window.decorView.findViewById<View>(R.id.btnFavorite) }
        idleUntil(1000) { favorite()?.isShown == true }
        idleUntil(20) { false }
        favorite().performClick()
        return open(home = false)
    }

    /** The panel's [type] tab (sticker), tapped in its menu row: the page's item list once it lists something. */
    private fun tab(panel: FavoriteProjectFragment, type: StoreItemType = StoreItemType.STICKER): RecyclerView {
        val tabs = panel.requireView().findViewById<RecyclerView>(R.id.menuItemList)
        idleUntil { (tabs.adapter?.itemCount ?: 0) > 0 }
        val index = panel.favoriteViewModel.menuItemSubject.value!!.indexOfFirst { it.type == type }
        tabs.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        tabs.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        val list = { panel.childFragmentManager.fragments.filterIsInstance<StoreItemFragment>().filter { it.isResumed }
            .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.itemList) }.firstOrNull { (it.adapter?.itemCount ?: 0) > 0 } }
        idleUntil { list()?.findViewHolderForAdapterPosition(0) != null }
        return list()!!
    }

    /** A sticker pack favorited on its store page is listed in the favorites panel's sticker tab. */
    @Test
    fun packFavoritedOnItsStorePageIsListedInTheStickerTab() {
        val page = tab(openPanel(favoritePackOnItsStorePage()))

        assertEquals(listOf(11L), (page.adapter as EffectListAdapter).items!!.map { it.getId() })
    }

    /** The stock pack 13 favorited, its clip picked in the panel's stock tab and kept with OK: the clip is in the project after the panel closes. */
    @Test
    fun stockFavoriteKeptWithOkLandsInTheProject() {
        val editor = favoritePackOnItsStorePage(13L, 3L, StoreItemType.BRIDGE)
        val panel = openPanel(editor)
        tab(panel, StoreItemType.BRIDGE).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { editor.editorViewModel.getMediaPlayInfos().size == 2 }
        panel.requireView().findViewById<View>(R.id.selectOKBtn).performClick()
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.FAVORITE.name) == null }

        assertNull(editor.childFragmentManager.findFragmentByTag(EditorMenuType.FAVORITE.name))
        assertTrue(editor.editorViewModel.getMediaPlayInfos().last().filepath.endsWith("9001_1.png"))
    }

    /** The stock clips' own favorites, as the app's database holds them (the lists leave out a clip its pack stands for). */
    private fun clipFavorites(): List<Long> =
        SQLiteDatabase.openDatabase(ApplicationProvider.getApplicationContext<Context>().getDatabasePath("stuckyi").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT stickerId FROM BridgeItemFavorite", null).use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }
        }

    /** The stock pack 13 and its clip favorited: the pack taken off with the panel's heart takes the clip's own favorite (a stock one) with it. */
    @Test
    fun stockPackUnfavoritedInThePanelTakesItsClipFavorite() {
        val panel = openPanel(favoritePackOnItsStorePage(13L, 3L, StoreItemType.BRIDGE))
        panel.favoriteViewModel.storeFavoriteManager2.add(9001L, StoreItemType.BRIDGE)
        idleUntil { clipFavorites().isNotEmpty() }
        assertEquals(listOf(9001L), clipFavorites())
        tab(panel, StoreItemType.BRIDGE).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val heart = panel.requireView().findViewById<ItemFavoriteView>(R.id.favoriteView)
        idleUntil { heart.isShown && heart.isFavorite }
        assertTrue(heart.isFavorite)
        heart.binding.favoriteLayout.performClick()
        idleUntil { clipFavorites().isEmpty() }

        assertEquals(emptyList<Long>(), clipFavorites())
    }

    /** The sticker pack 11 listed in the panel's sticker tab, the app sent to the background and back: the pack taken off with a long press on its cell leaves the tab. */
    @Test
    fun packUnfavoritedAfterTheAppCameBackLeavesTheStickerTab() {
        val page = tab(openPanel(favoritePackOnItsStorePage()))
        editorActivity.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        page.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        idleUntil { page.adapter!!.itemCount == 0 }

        assertEquals(0, page.adapter!!.itemCount)
    }

    /** The sound pack 12 favorited, its sound picked in the panel's sound tab and kept with OK: the sound is the project's audio trim after the panel closes. */
    @Test
    fun soundFavoriteKeptWithOkLandsAsAudioTrim() {
        val editor = favoritePackOnItsStorePage(12L, 4L, StoreItemType.SOUND)
        val panel = openPanel(editor)
        tab(panel, StoreItemType.SOUND).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { editor.editorViewModel.audioTrims.isNotEmpty() }
        panel.requireView().findViewById<View>(R.id.selectOKBtn).performClick()
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.FAVORITE.name) == null }

        assertEquals(listOf("301.wav"), editor.editorViewModel.audioTrims.map { File(it.source.filePath).name })
    }

    /** The text pack 14 favorited, its text picked in the panel's text tab and kept with OK: the project has a text of the pack's style. */
    @Test
    @Config(shadows = [ShadowSizedTextPaint::class]) // the style's text is fitted to its box by measuring it at shrinking sizes
    fun textFavoriteKeptWithOkLandsAsTextTrim() {
        DeviceInfo.setMaxTextureSize(4096)
        val editor = favoritePackOnItsStorePage(14L, 5L, StoreItemType.TEXT)
        val panel = openPanel(editor)
        // The page's click handler hands the cell's item over (a tapped text cell spins its loading ring until the text is placed).
        panel.favoriteViewModel.onItemClicked((tab(panel, StoreItemType.TEXT).adapter as EffectListAdapter).items!!.first(), null)
        idleUntil { editor.editorViewModel.decorationTrims.isNotEmpty() }
        panel.requireView().findViewById<View>(R.id.selectOKBtn).performClick()
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.FAVORITE.name) == null }

        assertEquals(listOf(3001L), editor.editorViewModel.decorationTrims.map { (it.source.decorationItem as DecorationTextItem).textStyle.id })
    }

    /** The effect pack 17 favorited, its effect tapped in the panel's effect tab: the applied effect's cell shows its adjust button. */
    @Test
    fun effectPickedInThePanelShowsItsAdjustButton() {
        DeviceInfo.setMaxTextureSize(4096)
        val page = tab(openPanel(favoritePackOnItsStorePage(17L, 8L, StoreItemType.EFFECT)), StoreItemType.EFFECT)
        // The tapped cell's loading ring turns for ever: frames come with the clock's steps.
        ShadowChoreographer.setPaused(true)
        page.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val adjust = { page.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.adjust_layout) }
        repeat(4) { idleUntil { adjust()?.visibility == View.VISIBLE } }

        assertEquals(View.VISIBLE, adjust()?.visibility)
    }

    /** A tapped stock cell whose download fails (the server is gone) loses its loading ring as the download ends. */
    @Test
    fun stockCellLoadingRingGoesWhenItsDownloadFails() {
        val panel = openPanel(favoritePackOnItsStorePage(13L, 3L, StoreItemType.BRIDGE))
        val cell = tab(panel, StoreItemType.BRIDGE).findViewHolderForAdapterPosition(0)!!.itemView
        server.close()
        cell.performClick()
        val ring = cell.findViewById<View>(R.id.loadingLayout)
        // While the ring shows, its endless animation keeps the looper busy at one instant: it is run a task at a time.
        repeat(3000) { if (ring.isShown) { Thread.sleep(5); shadowOf(Looper.getMainLooper()).runOneTask() } }

        assertEquals(View.GONE, ring.visibility)
    }

    /** A drag on the filter strength slider sets the selected clip's filter to the strength released at, and the filter stays on the clip. */
    @Test
    fun filterStrengthSliderStoresTheClipsFilter() {
        val editor = open()
        val viewModel = editor.editorViewModel
        viewModel.applyFilter("filter", listOf(StickerItem(id = 1)), 1f, viewModel.getMediaPlayInfos().first()).blockingGet()
        val filter = viewModel.findTrimsByType(TrimType.Filter).single()
        editor.openMenu(EditorMenuType.FAVORITE)
        idleUntil { (editor.childFragmentManager.findFragmentByTag(EditorMenuType.FAVORITE.name) as FavoriteProjectFragment?)?.isResumed == true }
        val panel = editor.childFragmentManager.findFragmentByTag(EditorMenuType.FAVORITE.name) as FavoriteProjectFragment
        // The filter the panel has put on the clip, as a filter chosen in it is kept (onFilterTrimCreated).
        panel.filterViewModel.filterValueContainer.putTrim(filter.anchor.mediaKey, filter)
        val slider = panel.requireView().findViewById<TextBubbleSeekBar>(R.id.filterStrengthSlider)

        val y = slider.height / 2f
        slider.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, slider.width - 1f, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(0L, 20L, MotionEvent.ACTION_MOVE, slider.width / 2f, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(0L, 40L, MotionEvent.ACTION_UP, slider.width / 2f, y, 0))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(filter), viewModel.findTrimsByType(TrimType.Filter))
        val strength = ((filter as GroupTrim).source.trimList.single() as KuruSceneTrim).source.filterStrength
        assertEquals(slider.progress / 100f, strength)
    }
}
