package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.tapMenuBar
import com.quavetia.stuckyi.menuItemView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionMenuFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipEditorFragment
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.EditorMenuItem
import unnamed.FilterEditorFragment
import unnamed.DecorationEditFragment
import unnamed.MediaLoaderFragment
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode

/**
 * The buttons of the editor's menus, tapped in their menu lists: each one does its job (opens its
 * tool, changes the project) rather than nothing or a crash.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class MenuButtonsTest {

    /** The PIP layer's mask button opens the mask tool, whose list shows each mask by name. */
    @Test
    fun pipMaskButtonShowsTheMasks() {
        val (_, pipMenu) = openPipLayerMenu()
        menuItemView(pipMenu) { it is EditorMenuItem.MaskButton }.performClick()
        val list = { pipMenu.childFragmentManager.findFragmentByTag("PipMaskFragment")?.view?.findViewById<RecyclerView>(R.id.rc_mask) }
        idleUntil { list()?.findViewHolderForAdapterPosition(0) != null }
        val name = list()!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.name_tv)
        assertTrue(name.text.isNotEmpty())
    }

    /** The PIP layer's filter button opens the filter list in its PIP mode. */
    @Test
    fun pipFilterButtonOpensThePipFilterList() {
        val (_, pipMenu) = openPipLayerMenu()
        menuItemView(pipMenu) { it is EditorMenuItem.FilterButton }.performClick()
        idleUntil { pipMenu.childFragmentManager.findFragmentByTag("EditorFilterFragment_PIP")?.isResumed == true }
        assertTrue(pipMenu.childFragmentManager.findFragmentByTag("EditorFilterFragment_PIP") is FilterEditorFragment)
    }

    /** The PIP layer's motion button opens the motion menu on the layer. */
    @Test
    fun pipMotionButtonOpensTheLayersMotionMenu() {
        val (_, pipMenu) = openPipLayerMenu()
        menuItemView(pipMenu) { (it as? EditorMenuItem.EditorMenuModeButton)?.menuType == EditorMenuType.TRACK_MOTION }.performClick()
        idleUntil { pipMenu.childFragmentManager.findFragmentByTag("TrackMotionMenuFragment_PIP")?.isResumed == true }
        assertTrue(pipMenu.childFragmentManager.findFragmentByTag("TrackMotionMenuFragment_PIP") is TrackMotionMenuFragment)
    }

    /** The PIP layer's replace button opens the clip picker in PIP replace mode. */
    @Test
    fun pipReplaceButtonOpensThePickerToReplaceTheLayersClip() {
        val (_, pipMenu) = openPipLayerMenu()
        menuItemView(pipMenu) { it is EditorMenuItem.ReplaceButton }.performClick()
        val picker = { pipMenu.childFragmentManager.findFragmentByTag("VideoLoaderDialog") as VideoLoaderDialog? }
        idleUntil { picker()?.dialog?.isShowing == true }
        assertTrue(picker()!!.dialog!!.isShowing)
        val loader = picker()!!.childFragmentManager.fragments.single { it is MediaLoaderFragment }
        assertTrue(loader.requireArguments().getParcelable<MediaLoaderMode>("modeKey")!!.isReplaceModeActive)
    }

    /** The PIP layer's delete button takes the layer out of the project. */
    @Test
    fun pipDeleteButtonTakesTheLayerOut() {
        val (editor, pipMenu) = openPipLayerMenu()
        menuItemView(pipMenu) { it is EditorMenuItem.DeleteTabButton }.performClick()
        idleUntil { editor.editorViewModel.pipTrims.isEmpty() }
        assertEquals(0, editor.editorViewModel.pipTrims.size)
    }

    /** The menu bar's sticker menu shows its add buttons: its sticker button opens the sticker chooser. */
    @Test
    fun stickerMenuShowsItsStickerButton() {
        val editor = openPausedEditor()
        tapMenuBar(editor, EditorMenuType.STICKER)
        val menu = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.STICKER.name) as DecorationEditFragment? }
        idleUntil { menu()?.submenuViewModel?.getSelectedSubMenu()?.items.orEmpty().any { it is EditorMenuItem.StickerButton } }
        menuItemView(menu()!!) { it is EditorMenuItem.StickerButton }.performClick()
        idleUntil { menu()!!.childFragmentManager.findFragmentByTag("StickerChooserFragment") != null }
        assertTrue(menu()!!.childFragmentManager.findFragmentByTag("StickerChooserFragment") != null)
    }

    /** The editor on a new project with one PIP layer, its PIP menu open with the layer selected. */
    /** The back key closes the open menu's tool, then the menu, and only then the editor. */
    @Test
    fun backKeyClosesTheToolThenTheMenuThenTheEditor() {
        val (editor, pipMenu) = openPipLayerMenu()
        menuItemView(pipMenu) { it is EditorMenuItem.FilterButton }.performClick()
        idleUntil { pipMenu.childFragmentManager.findFragmentByTag("EditorFilterFragment_PIP")?.isResumed == true }
        val activity = editor.requireActivity()

        activity.onBackPressed()
        idleUntil { pipMenu.childFragmentManager.findFragmentByTag("EditorFilterFragment_PIP") == null }
        assertEquals(null, pipMenu.childFragmentManager.findFragmentByTag("EditorFilterFragment_PIP"))
        activity.onBackPressed()
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.PIP.name) == null }
        assertEquals(null, editor.childFragmentManager.findFragmentByTag(EditorMenuType.PIP.name))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    private fun openPipLayerMenu(): Pair<MediaFragment, PipEditorFragment> {
        val editor = openPausedEditor()
        val viewModel = editor.editorViewModel
        val info = viewModel.getMediaPlayInfos().first()
        val pip = PipTrim.createTrim(info.hash, 0L, 0L, info.duration, PipTrim.Source.createSource(info, info.copy(false)), 0, TrimExpressionType.DRAWER)
        viewModel.updateTrim(pip)
        val pipMenu = openEditorMenu<PipEditorFragment>(editor, EditorMenuType.PIP)
        pipMenu.pipViewModel.setSelectedId(pip.id)
        idleUntil { pipMenu.submenuViewModel.getSelectedSubMenu()?.items.orEmpty().any { it is EditorMenuItem.MaskButton } }
        return editor to pipMenu
    }
}
