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
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.DecorationEditFragment
import unnamed.EditorMenuItem
import unnamed.TextEditorFragment

/** The Text menu's split and cut buttons act on the text in edit at the playhead. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class DecorationSplitTest {

    private val server = LocalApiServer.startForApp()

    @After
    fun closeServer() = server.close()

    /** The editor on a new project, paused, with a text "Half" added and confirmed in its Text menu. */
    private fun openWithText(): Pair<MediaFragment, DecorationEditFragment> {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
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
        creator()!!.requireView().findViewById<EditText>(R.id.editText).setText("Half")
        creator()!!.binding.btnOk.performClick()
        idleUntil { texts(editor) == listOf("Half") }
        return editor to textMenu
    }

    private fun texts(editor: MediaFragment) =
        editor.editorViewModel.decorationTrims.map { (it.source.decorationItem as DecorationTextItem).text }

    private fun seek(editor: MediaFragment, timeUs: Long) {
        editor.editorViewModel.seekTo(timeUs)
        idleUntil { editor.editorViewModel.transitionFlow.value!!.timeline == timeUs }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Selects the text by a tap on its view through the activity's window, after a tap beside it
     * (the new text is still captured, and a tap on a captured text opens its keyboard instead).
     */
    private fun selectText(editor: MediaFragment, textMenu: DecorationEditFragment) {
        val layer = textMenu.layoutDeco
        val text = layer.findViewByTag(editor.editorViewModel.decorationTrims.single().viewTag)!!
        val at = IntArray(2).also { layer.getLocationInWindow(it) }
        tap(editor, at[0] + 2f, at[1] + 2f)
        tap(editor, at[0] + text.x + text.width / 2f, at[1] + text.y + text.height / 2f)
    }

    private fun tap(editor: MediaFragment, x: Float, y: Float) {
        val window = editor.requireActivity().window.decorView
        window.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(0L, 50L, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view of the text menu's item that [matches], scrolled into its list. */
    private fun menuItemView(menu: DecorationEditFragment, matches: (EditorMenuItem) -> Boolean): View {
        val list = menu.commonBinding.menuRecyclerView
        idleUntil { menu.submenuViewModel.getSelectedSubMenu()?.items?.any(matches) == true }
        val position = menu.submenuViewModel.getSelectedSubMenu()!!.items.indexOfFirst(matches)
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Split with the playhead inside the text leaves two texts "Half" that meet at the playhead. */
    @Test
    fun splitLeavesTwoTextsMeetingAtThePlayhead() {
        val (editor, textMenu) = openWithText()
        val trim = editor.editorViewModel.decorationTrims.single()
        val start = trim.anchor.startPresentationTimeUsInWorld
        val end = trim.anchor.endPresentationTimeUs
        val at = start + 1_000_000L
        seek(editor, at)
        selectText(editor, textMenu)

        menuItemView(textMenu) { it is EditorMenuItem.SplitTabButton }.performClick()
        idleUntil { editor.editorViewModel.decorationTrims.size == 2 }
        val halves = editor.editorViewModel.decorationTrims.sortedBy { it.anchor.startPresentationTimeUsInWorld }
        assertEquals(listOf("Half", "Half"), texts(editor))
        assertEquals(start, halves[0].anchor.startPresentationTimeUsInWorld)
        assertEquals(at, halves[0].anchor.endPresentationTimeUs)
        // The second half starts one frame after the playhead, so that the two do not overlap.
        assertEquals(at + TrimConstant.ONE_FRAME_DURATION, halves[1].anchor.startPresentationTimeUsInWorld)
        assertEquals(end, halves[1].anchor.endPresentationTimeUs)
    }

    /** Cut until now with the playhead inside the text ends the text at the playhead. */
    @Test
    fun cutUntilNowEndsTheTextAtThePlayhead() {
        val (editor, textMenu) = openWithText()
        val trim = editor.editorViewModel.decorationTrims.single()
        val at = trim.anchor.startPresentationTimeUsInWorld + 1_000_000L
        seek(editor, at)
        selectText(editor, textMenu)

        menuItemView(textMenu) { it is EditorMenuItem.CutUntilNowTabButton }.performClick()
        idleUntil { editor.editorViewModel.decorationTrims.single().anchor.endPresentationTimeUs == at }
        assertEquals(at, editor.editorViewModel.decorationTrims.single().anchor.endPresentationTimeUs)
        assertEquals(listOf("Half"), texts(editor))
    }

    /** Cut from now with the playhead inside the text starts the text at the playhead; its end stays. */
    @Test
    fun cutFromNowStartsTheTextAtThePlayhead() {
        val (editor, textMenu) = openWithText()
        val trim = editor.editorViewModel.decorationTrims.single()
        val end = trim.anchor.endPresentationTimeUs
        val at = trim.anchor.startPresentationTimeUsInWorld + 1_000_000L
        seek(editor, at)
        selectText(editor, textMenu)

        menuItemView(textMenu) { it is EditorMenuItem.CutFromNowTabButton }.performClick()
        idleUntil { editor.editorViewModel.decorationTrims.single().anchor.startPresentationTimeUsInWorld == at }
        val cut = editor.editorViewModel.decorationTrims.single()
        assertEquals(at, cut.anchor.startPresentationTimeUsInWorld)
        assertEquals(end, cut.anchor.endPresentationTimeUs)
        assertEquals(listOf("Half"), texts(editor))
    }
}
