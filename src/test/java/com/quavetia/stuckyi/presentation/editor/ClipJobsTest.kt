package com.quavetia.stuckyi.presentation.editor

import android.graphics.Rect
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.deviceVideo
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.presentation.viewmodel.PlayerFrameListener
import com.quavetia.stuckyi.seek
import com.quavetia.stuckyi.tapEditorButton
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.EditorMenuItem
import unnamed.ViewBindingFragment

/**
 * The clip menu's jobs on the main track: freeze puts the frame under the play head in as a still
 * clip, as one undo step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class ClipJobsTest {

    /**
     * Freeze, tapped with the play head inside a video clip, cuts the clip there and puts the frame
     * the preview shows (handed on as the player hands its decoded frames; Robolectric decodes
     * none) in between as a still image clip; undo takes the still and the cut back.
     */
    @Test
    fun freezePutsTheShownFrameInAsAStillClip() {
        val editor = openPausedEditor(Project.create(listOf(deviceVideo())))
        val viewModel = editor.editorViewModel
        val clip = viewModel.getMediaPlayInfos().single()
        viewModel.setSelectedInfo(clip.hash)
        val menu = openEditorMenu<ViewBindingFragment>(editor, EditorMenuType.MEDIA_TRIM)
        seek(editor, 2_000_000L)
        PlayerFrameListener(viewModel).onFrame(frame(clip.hash), false)

        val freeze = { menuItemView(menu) { it is EditorMenuItem.FreezeButton } }
        idleUntil { freeze().alpha == 1f }
        freeze().performClick()
        idleUntil { viewModel.getMediaPlayInfos().size == 3 }
        val (before, still, after) = viewModel.getMediaPlayInfos()
        assertEquals(listOf(clip.hash, clip.filepath), listOf(before.hash, after.filepath))
        assertTrue(still.videoResolution.isImage && File(still.filepath).exists())
        assertEquals(before.worldEndTimeUs + 1, still.offsetTimeUs)
        assertEquals(still.worldEndTimeUs + 1, after.offsetTimeUs)

        tapEditorButton(editor, R.id.undo)
        assertEquals(listOf(clip.hash), viewModel.getMediaPlayInfos().map { it.hash })
        assertEquals(10_000_000L, viewModel.getMediaPlayInfos().single().duration)
    }

    /** A grey 8x8 frame of the clip [hash], as the player hands its decoded frames on. */
    private fun frame(hash: Int) = DecodedFrame(0, 0, 0).apply {
        val (y, u, v) = prepareAndGetPlanes(8, 8)
        repeat(64) { y.put(120.toByte()) }
        repeat(16) { u.put(128.toByte()); v.put(128.toByte()) }
        setFrame(Rect(0, 0, 8, 8), 8, 8, 1f, 2_000_000L, 33333.0, 0)
        mediaPlayInfoKey = hash
    }
}
