package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditor
import com.quavetia.plugin.media.codec.common.DecodedFrame
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A project made of an image opens in the editor, and playing it gives the editor's player decoded
 * frames of that image.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class])
class ImageClipFrameTest {

    @Test
    fun playingGivesThePlayerTheImagesFrames() {
        val viewModel = openEditor().editorViewModel
        // The editor starts playing as it opens, before its clips are loaded.
        val shown = AtomicReference<DecodedFrame>()
        viewModel.player.imageSubject
            .filter { !it.isEmpty }
            .subscribe { shown.compareAndSet(null, it) }
        idleUntil { viewModel.getMediaPlayInfos().isNotEmpty() && viewModel.isPlayerReady() }
        val clip = viewModel.getMediaPlayInfos().first()
        assertTrue(clip.videoResolution.isImage)

        idleUntil { shown.get() != null }
        assertNotNull(shown.get())
        assertEquals(clip.hash, shown.get().mediaPlayInfoKey)
        assertTrue(viewModel.player.isPlaying)
        assertTrue(shown.get().size.width > 0 && shown.get().size.height > 0)
        viewModel.setPlaybackLocked()
    }
}
