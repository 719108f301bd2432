package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationType
import unnamed.AnimationDataHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import localapi.LocalApiServer
import org.junit.After
import com.quavetia.stuckyi.presentation.home.HomeActivity
import unnamed.DecorationEditFragment
import unnamed.EditorMenuItem
import unnamed.TextEditorFragment

/** The Text menu's Edit, Animation and Keyframe buttons act on the text selected in it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class DecorationButtonsTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    /** The editor on a new project, its Text menu open with a text added ("First") and left selected. */
    private fun openWithText(): Pair<MediaFragment, DecorationEditFragment> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The home screen loads the expression store (2 s after the store's overview) into the database; the animation screen's
        // packs are read from there when it opens, and an empty read stays: the editor opens once they are in, as after the app's start.
        idleUntil(300) { home.controller.expressionRepository.getTextAnimationPackSubject().value?.isNotEmpty() == true }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(listOf(VideoViewItem.firstItem.data))).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() && editor.editorViewModel.isPlayerReady() }
        editor.editorViewModel.setPlaybackLocked()
        editor.openMenu(EditorMenuType.TEXT)
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.TEXT.name)?.isResumed == true }
        val textMenu = editor.childFragmentManager.findFragmentByTag(EditorMenuType.TEXT.name) as DecorationEditFragment
        DeviceInfo.setMaxTextureSize(4096)
        textMenu.onItemSelected(EditorMenuItem.TextButton())
        val creator = { textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment") as TextEditorFragment? }
        repeat(4) { idleUntil { creator()?.view?.findViewById<EditText>(R.id.editText) != null } }
        creator()!!.requireView().findViewById<EditText>(R.id.editText).setText("First")
        creator()!!.binding.btnOk.performClick()
        idleUntil { storedText(editor) == "First" && creator() == null }
        // The play head inside the text; a tap beside the text lets it go, a tap on it selects it and shows its menu.
        editor.editorViewModel.seekTo(1_000_000L)
        idleUntil { editor.editorViewModel.transitionFlow.value?.timeline == 1_000_000L }
        tapLayer(textMenu, 0.05f, 0.05f)
        tapLayer(textMenu, 0.5f, 0.5f)
        idleUntil { textMenu.submenuViewModel.getSelectedSubMenu()?.items?.any { it is EditorMenuItem.MediaEditButton } == true }
        return editor to textMenu
    }

    private fun storedText(editor: MediaFragment) =
        (editor.editorViewModel.decorationTrims.singleOrNull()?.source?.decorationItem as DecorationTextItem?)?.text

    /** A tap through the activity's window at ([fx], [fy]) of the text menu's decoration layer. */
    private fun tapLayer(textMenu: DecorationEditFragment, fx: Float, fy: Float) {
        val layer = textMenu.layoutDeco
        val at = IntArray(2).also { layer.getLocationInWindow(it) }
        val x = at[0] + layer.width * fx
        val y = at[1] + layer.height * fy
        val window = textMenu.requireActivity().window.decorView
        window.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view of the text menu's item that [matches], scrolled into its list. */
    private fun menuItemView(textMenu: DecorationEditFragment, matches: (EditorMenuItem) -> Boolean): View {
        val list = textMenu.commonBinding.menuRecyclerView
        val position = textMenu.submenuViewModel.getSelectedSubMenu()!!.items.indexOfFirst(matches)
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun trim(editor: MediaFragment) = editor.editorViewModel.decorationTrims.single()

    /** Edit opens the text editor on the selected text: a text typed there replaces the stored one. */
    @Test
    fun editOpensTheTextEditorOnTheSelectedText() {
        val (editor, textMenu) = openWithText()
        menuItemView(textMenu) { it is EditorMenuItem.MediaEditButton }.performClick()
        val creator = { textMenu.childFragmentManager.findFragmentByTag("TextCreatorFragment") as TextEditorFragment? }
        repeat(4) { idleUntil { creator()?.view?.findViewById<EditText>(R.id.editText) != null } }
        assertEquals("First", creator()!!.requireView().findViewById<EditText>(R.id.editText).text.toString())
        creator()!!.requireView().findViewById<EditText>(R.id.editText).setText("Second")
        creator()!!.binding.btnOk.performClick()
        idleUntil { storedText(editor) == "Second" }
        assertEquals("Second", storedText(editor))
    }

    /** Animation opens the animation screen; an animation picked there and confirmed is stored in the text's trim. */
    @Test
    fun animationPickedInTheAnimationScreenLandsInTheTrim() {
        val (editor, textMenu) = openWithText()
        menuItemView(textMenu) { it is EditorMenuItem.AnimationButton }.performClick()
        val screen = { textMenu.childFragmentManager.findFragmentByTag("DecorationAnimationFragment") as AnimationDataHolder? }
        // Item 0 of the list is the group's "none"; item 1 the stored fade-in.
        val list = { screen()?.view?.findViewById<RecyclerView>(R.id.rc_expression)?.takeIf { (it.adapter?.itemCount ?: 0) > 1 } }
        idleUntil(200) { list() != null }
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
}
