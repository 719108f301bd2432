/*
 * Robolectric tests that pick a filter by clicking real views in the editor's menus, then check
 * where the picked filter ends up. Each test sets up HomeActivity, opens the editor paused, opens
 * a menu on a clip or PIP layer, and polls with idleUntil until the lists have bound rows. It then
 * clicks the first row and waits for the view model to hold the filter. The checks are sticker id
 * 2001 on the kept filter, an undo that removes it again, and a banner that shows and then hides.
 * One LocalApiServer per test instance serves the data the panels load.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.setEglNoObjects
import com.quavetia.stuckyi.tapEditorButton
import com.quavetia.stuckyi.uncaughtDuring
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.pip.PipEditorFragment
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.presentation.viewmodel.getPipTrim
import com.quavetia.stuckyi.stack.EditorLabel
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
import unnamed.EditorMenuItem
import unnamed.FavoriteProjectFragment
import unnamed.FilterEditorFragment
import unnamed.StoragePaths
import unnamed.StoreItemFragment

/** Filters picked in the editor's lists and kept with OK. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class FilterPickTest {

    /**
     * JUnit makes a new instance for each test, so each test starts its own server when the class
     * is constructed, before its body runs.
     */
    private val server = LocalApiServer.startForApp()

    /**
     * Runs after a failed assertion too, so the next test's server starts fresh.
     */
    @After
    fun closeServer() = server.close()

    /** The filter pack 15 favorited on its store page, its filter picked in the favorites panel's filter tab and kept with OK: the clip has the filter after the panel closes. */
    @Test
    fun filterFavoriteKeptWithOkLandsOnTheClip() {
        setEglNoObjects() // the filter pack's page previews the filter with the player
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val intent = Intent(ApplicationProvider.getApplicationContext(), StoreItemDetailActivity::class.java)
            .putExtra("keyId", 15L).putExtra("keyGroupId", 6L).putExtra("keyStoreType", StoreItemType.FILTER).putExtra("keyFromType", "store")
        val store = Robolectric.buildActivity(StoreItemDetailActivity::class.java, intent).setup().get()
        // A lambda rather than a value, because the button is not inflated until the page loads;
        // findViewById returns null until then.
        val favorite = { store.window.decorView.findViewById<View>(R.id.btnFavorite) }
        idleUntil { favorite()?.isShown == true }
        // The condition is never true, so this idles for its full bound of 20, letting the page's
        // pending work run before the tap.
        idleUntil(20) { false }
        favorite().performClick()
        val editor = openPausedEditor()
        val clip = editor.editorViewModel.getMediaPlayInfos().first()
        editor.editorViewModel.setSelectedInfo(clip.hash)
        editor.openMenu(EditorMenuType.FAVORITE)
        // Looked up by tag on each call, so it becomes null once the panel is removed; the wait
        // after OK relies on that.
        val panel = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.FAVORITE.name) as FavoriteProjectFragment? }
        idleUntil { panel()?.isResumed == true }

        val tabs = panel()!!.requireView().findViewById<RecyclerView>(R.id.menuItemList)
        idleUntil { (tabs.adapter?.itemCount ?: 0) > 0 }
        // indexOfFirst gives -1 when no FILTER tab exists. The view holder lookup then fails at
        // the !! below.
        val index = panel()!!.favoriteViewModel.menuItemSubject.value!!.indexOfFirst { it.type == StoreItemType.FILTER }
        tabs.scrollToPosition(index)
        // Idling runs the layout the scroll requested, so the row's view holder is bound before it
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        tabs.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // Recomputed on each call, since clicking a tab creates and resumes StoreItemFragment
        // children. Only a resumed one whose itemList has rows counts.
        val list = { panel()!!.childFragmentManager.fragments.filterIsInstance<StoreItemFragment>().filter { it.isResumed }
            .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.itemList) }.firstOrNull { (it.adapter?.itemCount ?: 0) > 0 } }
        idleUntil { list()?.findViewHolderForAdapterPosition(0) != null }
        list()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Repeating the wait gives the pick up to three bounds to reach the view model before OK
        // is pressed.
        repeat(3) { idleUntil { editor.editorViewModel.findTrimsByType(TrimType.Filter).isNotEmpty() } }
        panel()!!.requireView().findViewById<View>(R.id.selectOKBtn).performClick()
        idleUntil { panel() == null }

        assertNull(panel())
        // Exactly one filter trim must exist. Each trim is cast to GroupTrim, so a trim of another
        // type throws instead of comparing.
        assertEquals(listOf(2001L), editor.editorViewModel.findTrimsByType(TrimType.Filter).map { (it as GroupTrim).stickerId })
    }

    /**
     * A filter picked in the PIP layer's filter list and kept with OK is the layer's filter; undo takes it off. The list's
     * server thumbnail is kept at its row's path, with no exception on any thread.
     */
    @Test
    fun pipFilterPickedIsTheLayersFilter() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openPausedEditor()
        val viewModel = editor.editorViewModel
        val info = viewModel.getMediaPlayInfos().first()
        // A PIP layer made from the first clip, starting at 0 and spanning the clip's whole
        // duration.
        val pip = PipTrim.createTrim(info.hash, 0L, 0L, info.duration, PipTrim.Source.createSource(info, info.copy(false)), 0, TrimExpressionType.DRAWER)
        viewModel.updateTrim(pip)
        viewModel.onStackChanged(EditorLabel.PipLabel.PipButtonLabel)
        val pipMenu = openEditorMenu<PipEditorFragment>(editor, EditorMenuType.PIP)
        pipMenu.pipViewModel.setSelectedId(pip.id)
        // In PIP mode the filter list is a child of the PIP menu under this tag, not the editor's
        // FILTER tag.
        val menu = { pipMenu.childFragmentManager.findFragmentByTag("EditorFilterFragment_PIP") as FilterEditorFragment? }
        val list = { menu()?.view?.findViewById<RecyclerView>(R.id.filter_recycler_view) }
        // The path joins filterThumbPath with the same id, 2001, that the kept filter is expected
        // to carry.
        val thumbnail = File("${StoragePaths.filterThumbPath}2001/2001.png")
        // uncaughtDuring collects throwables from any thread. Comparing the result to an empty
        // list makes a failure print the exceptions.
        assertEquals(emptyList<Throwable>(), uncaughtDuring {
            menuItemView(pipMenu) { it is EditorMenuItem.FilterButton }.performClick()
            repeat(3) { idleUntil { list()?.findViewHolderForAdapterPosition(0) != null } }
            // length() is 0 while the file is missing, so this waits until a non-empty thumbnail
            // is written.
            idleUntil { thumbnail.length() > 0 }
        })
        assertTrue(thumbnail.length() > 0)

        list()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The !! requires the layer to stay in the project; only its source's filterTrim is
        // expected to change.
        repeat(3) { idleUntil { viewModel.getPipTrim(pip.id)!!.source.filterTrim != null } }
        menu()!!.requireView().findViewById<View>(R.id.submitView).performClick()
        idleUntil { menu() == null }

        assertNull(menu())
        assertEquals(2001L, viewModel.getPipTrim(pip.id)!!.source.filterTrim!!.stickerId)
        // Undo reverts the kept filter, so the layer's filterTrim goes back to null.
        tapEditorButton(editor, R.id.undo)
        assertNull(viewModel.getPipTrim(pip.id)!!.source.filterTrim)
    }

    /** A filter picked in the filter menu shows the favorite banner, which fades out by itself after its 4 s. */
    @Test
    fun favoriteBannerFadesOutAfterAFilterIsPicked() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openPausedEditor()
        // The first clip is selected before the menu opens, as in the favorite test.
        editor.editorViewModel.setSelectedInfo(editor.editorViewModel.getMediaPlayInfos().first().hash)
        editor.openMenu(EditorMenuType.FILTER)
        val menu = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.FILTER.name) as FilterEditorFragment? }
        val list = { menu()?.view?.findViewById<RecyclerView>(R.id.filter_recycler_view) }
        repeat(3) { idleUntil { list()?.findViewHolderForAdapterPosition(0) != null } }
        list()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val banner = menu()!!.requireView().findViewById<View>(R.id.favoriteBannerLayout)
        idleUntil { banner.isShown }
        assertTrue(banner.isShown)
        // The banner is not hidden by the test; this wait passes only if the menu hides it on its
        // own within idleUntil's bound.
        idleUntil { !banner.isShown }
        assertFalse(banner.isShown)
    }
}
