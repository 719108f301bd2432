package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.addText
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.openEditorMenu
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import org.robolectric.shadows.ShadowChoreographer
import com.quavetia.stuckyi.seek
import com.quavetia.stuckyi.tapLayer
import com.quavetia.stuckyi.texts
import com.quavetia.stuckyi.typeText
import android.view.View
import android.widget.EditText
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationType
import unnamed.AnimationDataHolder
import unnamed.AnimationViewModel
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.presentation.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import localapi.LocalApiServer
import org.junit.After
import unnamed.DecorationEditFragment
import unnamed.EditorMenuItem

/** The Text menu's Edit, Animation and Keyframe buttons act on the text selected in it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class DecorationButtonsTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    /** The app started at home (whose expression download is not waited for), the editor on a new project, its Text menu open with a text added ("First") and left selected. */
    private fun openWithText(): Pair<MediaFragment, DecorationEditFragment> {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openPausedEditor()
        val textMenu = addText(editor)
        typeText(editor, textMenu, "First")
        // The play head inside the text; a tap beside the text lets it go, a tap on it selects it and shows its menu.
        seek(editor, 1_000_000L)
        tapLayer(textMenu, 0.05f, 0.05f)
        tapLayer(textMenu, 0.5f, 0.5f)
        idleUntil { textMenu.submenuViewModel.getSelectedSubMenu()?.items?.any { it is EditorMenuItem.MediaEditButton } == true }
        return editor to textMenu
    }

    private fun trim(editor: MediaFragment) = editor.editorViewModel.decorationTrims.single()

    /** Edit opens the text editor on the selected text: a text typed there replaces the stored one. */
    @Test
    fun editOpensTheTextEditorOnTheSelectedText() {
        val (editor, textMenu) = openWithText()
        menuItemView(textMenu) { it is EditorMenuItem.MediaEditButton }.performClick()
        val editText = { textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment")?.view?.findViewById<EditText>(R.id.editText) }
        repeat(4) { idleUntil { editText() != null } }
        assertEquals("First", editText()!!.text.toString())
        typeText(editor, textMenu, "Second")
        assertEquals(listOf("Second"), texts(editor))
    }

    /**
     * Animation opens the animation screen, which lists the server's animations though the store was never
     * downloaded before (its stored list is empty); an animation picked there and confirmed is stored in the text's trim.
     */
    @Test
    fun animationPickedInTheAnimationScreenLandsInTheTrim() {
        val (editor, textMenu) = openWithText()
        menuItemView(textMenu) { it is EditorMenuItem.AnimationButton }.performClick()
        val screen = { textMenu.childFragmentManager.findFragmentByTag("DecorationAnimationFragment") as AnimationDataHolder? }
        // Item 0 of the list is the group's "none"; item 1 the stored fade-in.
        val list = { screen()?.view?.findViewById<RecyclerView>(R.id.rc_expression)?.takeIf { (it.adapter?.itemCount ?: 0) > 1 } }
        idleUntil { list() != null }
        list()!!.scrollToPosition(1)
        idleUntil { list()!!.findViewHolderForAdapterPosition(1) != null }
        list()!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val ok = screen()!!.requireView().findViewById<View>(R.id.ok)
        idleUntil(200) { ok.alpha == 1f }
        ok.performClick()
        idleUntil { trim(editor).source.animationModel?.getAnimationData(AnimationActionType.FrameIn) != null }
        val data = trim(editor).source.animationModel!!.getAnimationData(AnimationActionType.FrameIn)!!
        assertEquals(AnimationType.alpha, data.type)
        assertEquals(5001L, data.id)
    }

    /** A store not downloaded yet publishes its empty stored list: the animation packs are not taken from it but asked of the server. */
    @Test
    fun anEmptyStoredListIsNotTakenForTheAnimationPacks() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().homeViewModel
        home.expressionRepository.getTextAnimationPackSubject().onNext(emptyList())
        val viewModel = AnimationViewModel(home.expressionRepository)
        viewModel.bindAnimation(AnimationModel.empty, false, home.stickerDownloader, true)
        idleUntil { viewModel.menuItems().value?.isNotEmpty() == true }
        assertEquals(listOf(AnimationActionType.FrameIn), viewModel.menuItems().value!!.map { it.actionType })
    }

    /** Keyframe adds a keyframe of the text's place at the play head, counted from the trim's start; the button turns into delete, which takes it away again. */
    @Test
    fun keyframeAddsAKeyframeAtThePlayHead() {
        val (editor, textMenu) = openWithText()
        menuItemView(textMenu) { it is EditorMenuItem.KeyframeAddButton }.performClick()
        idleUntil { trim(editor).source.keyFrameModel?.hasKeyFrame() == true }
        val keyFrame = trim(editor).source.keyFrameModel!!.keyFrameList.single()
        assertEquals(1_000_000L - trim(editor).anchor.startPresentationTimeUsInWorld, keyFrame.startPresentationTime)
        assertEquals(trim(editor).source.displayObject.normalizedCenterX, keyFrame.transform.normalizedCenterX, 0.001f)
        idleUntil { textMenu.submenuViewModel.getSelectedSubMenu()!!.items.any { it is EditorMenuItem.KeyframeDeleteButton } }
        assertTrue(textMenu.submenuViewModel.getSelectedSubMenu()!!.items.any { it is EditorMenuItem.KeyframeDeleteButton })
        // Keyframe delete takes it away again and the button turns back into add. The menu takes one tap per 100 ms: the second tap comes later, as a hand's would.
        Thread.sleep(150)
        menuItemView(textMenu) { it is EditorMenuItem.KeyframeDeleteButton }.performClick()
        idleUntil { textMenu.submenuViewModel.getSelectedSubMenu()!!.items.any { it is EditorMenuItem.KeyframeAddButton } }
        assertFalse(trim(editor).source.keyFrameModel!!.hasKeyFrame(1_000_000L - trim(editor).anchor.startPresentationTimeUsInWorld))
        assertTrue(textMenu.submenuViewModel.getSelectedSubMenu()!!.items.none { it is EditorMenuItem.KeyframeDeleteButton })
    }

    /** The Sticker menu's chooser: a tapped sticker and OK close the chooser and keep the sticker (the menu's timeline is the text menu's layer timeline). */
    @Test
    fun stickerChooserOkKeepsThePickedSticker() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val editor = openPausedEditor()
        val menu = openEditorMenu<DecorationEditFragment>(editor, EditorMenuType.STICKER)
        DeviceInfo.setMaxTextureSize(4096)
        menuItemView(menu) { it is EditorMenuItem.StickerButton }.performClick()
        val chooser = { menu.childFragmentManager.findFragmentByTag("StickerChooserFragment") }
        val cells = { chooser()?.childFragmentManager?.fragments.orEmpty().mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }.firstOrNull { (it.adapter?.itemCount ?: 0) > 0 } }
        repeat(4) { idleUntil { cells() != null } }
        // The picked cell's loading ring turns for ever: frames come with the clock's steps.
        ShadowChoreographer.setPaused(true)
        cells()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        repeat(4) { idleUntil { editor.editorViewModel.decorationTrims.isNotEmpty() } }
        chooser()!!.requireView().findViewById<View>(R.id.selectOKBtn).performClick()
        idleUntil { chooser() == null }
        assertEquals(null, chooser())
        assertEquals(1001L, (trim(editor).source.decorationItem as DecorationImageItem).stickerId)
    }
}
