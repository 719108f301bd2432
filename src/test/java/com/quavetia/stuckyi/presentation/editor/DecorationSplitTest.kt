package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.seek
import com.quavetia.stuckyi.addText
import com.quavetia.stuckyi.typeText
import com.quavetia.stuckyi.texts
import android.os.Looper
import android.view.MotionEvent
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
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
        val editor = openPausedEditor()
        val textMenu = addText(editor)
        typeText(editor, textMenu, "Half")
        return editor to textMenu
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
