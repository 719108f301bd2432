package com.quavetia.stuckyi.presentation.audio

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.view.CenterPointSeekBar
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditorWithSound
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.seek
import com.quavetia.stuckyi.selectOnTimeline
import com.quavetia.stuckyi.tapEditorButton
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AudioEditorFragment
import unnamed.EditorMenuItem

/**
 * The audio editor's copy, split, cut and speed on a picked music: each changes the project's
 * audio trims, and the editor's undo takes the change back as one step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class], qualifiers = "w411dp-h891dp")
class SoundToolsTest {

    private lateinit var server: LocalApiServer

    @Before
    fun startServer() {
        server = LocalApiServer.startForApp()
    }

    @After
    fun stopServer() {
        server.close()
    }

    /** The editor with the first music picked (300 ms) and selected, the play head [intoUs] into it. */
    private fun pickAndSelect(intoUs: Long = 0L): Triple<MediaFragment, AudioEditorFragment, AudioTrim> {
        val (editor, sound, trim) = openEditorWithSound()
        selectOnTimeline(sound, trim.id)
        seek(editor, trim.anchor.startPresentationTimeUsInWorld + intoUs)
        return Triple(editor, sound, trim)
    }

    private fun trims(editor: MediaFragment) = editor.editorViewModel.audioTrims.sortedBy { it.anchor.startPresentationTimeUsInWorld }

    private fun undo(editor: MediaFragment) {
        tapEditorButton(editor, R.id.undo)
        idleUntil(10) { false }
    }

    /** Copy puts a copy of the music right after it (1 ms later); undo takes the copy out again. */
    @Test
    fun copyPutsTheMusicAgainAfterItAsOneUndoStep() {
        val (editor, sound, trim) = pickAndSelect()
        val end = trim.anchor.endPresentationTimeUs
        sound.onItemSelected(EditorMenuItem.CopyTabButton())
        idleUntil { trims(editor).size == 2 }
        val copy = trims(editor)[1]
        assertEquals(end + 1000L, copy.anchor.startPresentationTimeUsInWorld)
        assertEquals(trim.source.filePath, copy.source.filePath)

        undo(editor)
        assertEquals(listOf(trim.id), trims(editor).map { it.id })
    }

    /** Split cuts the music at the play head: the first part ends there, the rest follows; undo makes it whole again. */
    @Test
    fun splitCutsTheMusicAtThePlayheadAsOneUndoStep() {
        val (editor, sound, trim) = pickAndSelect(150_000L)
        val at = trim.anchor.startPresentationTimeUsInWorld + 150_000L
        val end = trim.anchor.endPresentationTimeUs
        sound.onItemSelected(EditorMenuItem.SplitTabButton())
        idleUntil { trims(editor).size == 2 }
        val (first, second) = trims(editor)
        assertEquals(at, first.anchor.endPresentationTimeUs)
        assertEquals(at + 10L, second.anchor.startPresentationTimeUsInWorld)
        assertEquals(150_000L, second.source.startPresentation)

        undo(editor)
        assertEquals(listOf(trim.id), trims(editor).map { it.id })
        assertEquals(end, trims(editor).single().anchor.endPresentationTimeUs)
    }

    /** Cut until now ends the music at the play head; undo gives it its end back. */
    @Test
    fun cutUntilNowEndsTheMusicAtThePlayheadAsOneUndoStep() {
        val (editor, sound, trim) = pickAndSelect(150_000L)
        val end = trim.anchor.endPresentationTimeUs
        sound.onItemSelected(EditorMenuItem.CutUntilNowTabButton())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(trim.anchor.startPresentationTimeUsInWorld + 150_000L, trims(editor).single().anchor.endPresentationTimeUs)

        undo(editor)
        assertEquals(end, trims(editor).single().anchor.endPresentationTimeUs)
    }

    /** The speed screen's bar, dragged to its right end, speeds the music up (it plays its sound in less); undo gives its speed back. */
    @Test
    fun speedBarSpeedsTheMusicUpAsOneUndoStep() {
        val (editor, sound, trim) = pickAndSelect()
        val length = trim.anchor.duration
        sound.onItemSelected(EditorMenuItem.SpeedButton())
        val speed = { sound.childFragmentManager.findFragmentByTag("AudioSpeedFragment") }
        idleUntil { speed()?.view != null }
        val bar = speed()!!.requireView().findViewById<CenterPointSeekBar>(R.id.speed_seek_bar)
        idleUntil { bar.width > 0 }
        val y = bar.height - 4f
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, bar.width / 2f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_MOVE, bar.width.toFloat(), y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 20L, MotionEvent.ACTION_UP, bar.width.toFloat(), y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val stored = trims(editor).single()
        assertTrue(stored.source.speed > 1.0)
        assertEquals((trim.source.duration / stored.source.speed).toLong(), stored.anchor.duration)

        speed()!!.requireView().findViewById<View>(R.id.submit).performClick()
        idleUntil { speed() == null }
        undo(editor)
        assertEquals(1.0, trims(editor).single().source.speed, 0.0)
        assertEquals(length, trims(editor).single().anchor.duration)
    }
}
