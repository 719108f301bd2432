package com.quavetia.stuckyi.presentation.editor

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.tapLayer
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import unnamed.DecorationEditFragment
import unnamed.EditorMenuItem

/** The Giphy chooser, opened by editing a Giphy sticker: a sticker picked in it lands in the sticker edited, as the sticker chooser's pick does. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class StickerChooserTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    /** The chooser's first sticker list that holds a cell [position] (the pack of two stickers for 1). */
    private fun cells(chooser: () -> Fragment?, position: Int) =
        chooser()?.childFragmentManager?.fragments.orEmpty().mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }.firstOrNull { (it.adapter?.itemCount ?: 0) > position }

    /** The chooser's cell [position] tapped, the sticker [id] awaited on the single layer, then OK: the chooser closes. */
    private fun pick(editor: MediaFragment, chooser: () -> Fragment?, position: Int, id: Long) {
        repeat(4) { idleUntil { cells(chooser, position)?.findViewHolderForAdapterPosition(position) != null } }
        // The picked cell's loading ring turns for ever: frames come with the clock's steps.
        ShadowChoreographer.setPaused(true)
        cells(chooser, position)!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        repeat(4) { idleUntil { (editor.editorViewModel.decorationTrims.singleOrNull()?.source?.decorationItem as DecorationImageItem?)?.stickerId == id } }
        chooser()!!.requireView().findViewById<View>(R.id.selectOKBtn).performClick()
        idleUntil { chooser() == null }
    }

    /** A template's Giphy sticker (the Sticker menu's sticker, of Giphy's kind) edited: the Giphy chooser's pick and OK put the picked sticker in it. */
    @Test
    fun giphyChooserPickLandsInTheEditedSticker() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openPausedEditor()
        val menu = openEditorMenu<DecorationEditFragment>(editor, EditorMenuType.STICKER)
        DeviceInfo.setMaxTextureSize(4096)
        menuItemView(menu) { it is EditorMenuItem.StickerButton }.performClick()
        pick(editor, { menu.childFragmentManager.findFragmentByTag("StickerChooserFragment") }, 0, 1001L)
        val item = editor.editorViewModel.decorationTrims.single().source.decorationItem as DecorationImageItem
        item.stickerItems[0].owner.localStickerType = Sticker.LocalStickerType.GIPHY
        assertEquals(View.GONE, menu.requireView().findViewById<View>(R.id.stickerFrameLayout).visibility) // OK closed the chooser's frame
        // A tap beside the sticker lets it go, a tap on it selects it; Edit opens its chooser.
        tapLayer(menu, 0.05f, 0.05f)
        tapLayer(menu, 0.5f, 0.5f)
        idleUntil { menu.submenuViewModel.getSelectedSubMenu()?.items?.any { it is EditorMenuItem.MediaEditButton } == true }
        menu.onItemSelected(EditorMenuItem.MediaEditButton())
        val giphy = { menu.childFragmentManager.findFragmentByTag("GiphyChooserFragment") }
        idleUntil { giphy() != null }
        pick(editor, giphy, 1, 1002L)

        assertEquals(null, giphy())
        assertEquals(View.GONE, menu.requireView().findViewById<View>(R.id.giphyFrameLayout).visibility)
        assertEquals(listOf(1002L), editor.editorViewModel.decorationTrims.map { (it.source.decorationItem as DecorationImageItem).stickerId })
    }
}
