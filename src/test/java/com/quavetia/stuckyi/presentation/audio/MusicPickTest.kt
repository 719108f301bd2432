package com.quavetia.stuckyi.presentation.audio

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openEditorWithSound
import com.quavetia.stuckyi.openLoadedEditor
import com.quavetia.stuckyi.pickFirstSound
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import java.io.File
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import com.quavetia.stuckyi.presentation.home.HomeActivity
import unnamed.AudioEditorFragment

/**
 * Music picked in the editor's sound menu lands in the project. A class of its own: surefire runs
 * each class in its own JVM, and EditorOpenTest's cases already fill that JVM's heap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class])
class MusicPickTest {

    /**
     * The sound menu's music button opens the music list of the API (stand-in server): a tapped
     * category lists its sounds, a tapped sound is downloaded from the API's CDN, and its use button
     * puts it in the project as an audio trim (the export's audio mix takes the project's audio trims).
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's screen: the sub menu's area below the preview has room for the list
    fun pickedMusicLandsInTheProjectAsAnAudioTrim() {
        val server = LocalApiServer.startForApp()
        try {
            val (_, sound, trim) = openEditorWithSound()
            assertEquals("Morning walk", trim.source.fileName)
            assertEquals(300_000L, trim.anchor.duration) // the sound's whole length (300 ms)
            assertTrue(File(trim.source.filePath).length() > 0)
            assertNull(sound.childFragmentManager.findFragmentByTag("AudioChooserFragment"))
        } finally {
            server.close()
        }
    }

    /** A picked music plays in the editor's preview: play starts its sound where the play head stands in it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun pickedMusicPlaysInThePreview() {
        val server = LocalApiServer.startForApp()
        try {
            val (editor, _, trim) = openEditorWithSound(untilClosed = false)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(trim.source.filePath), ShadowMediaPlayer.MediaInfo(300, 0))
            val sounds = ArrayList<ShadowMediaPlayer>()
            ShadowMediaPlayer.setCreateListener { _, shadow -> sounds.add(shadow) }
            val viewModel = editor.editorViewModel
            idleUntil { viewModel.isPlayerReady() }
            viewModel.setPlaybackLocked()
            viewModel.seekTo(0L)
            viewModel.play()
            val music = { sounds.firstOrNull { it.dataSource == DataSource.toDataSource(trim.source.filePath) } }
            idleUntil { music()?.state == ShadowMediaPlayer.State.STARTED }
            assertEquals(ShadowMediaPlayer.State.STARTED, music()?.state)
            viewModel.setPlaybackLocked()
            idleUntil { music()!!.state != ShadowMediaPlayer.State.STARTED }
            assertEquals(ShadowMediaPlayer.State.PAUSED, music()!!.state)
        } finally {
            server.close()
        }
    }

    /**
     * The sound menu's sound effect button lists the API's sound effects (stand-in server): a tapped
     * sound effect is downloaded from the API's CDN and its use button puts it in the project as a
     * sound effect trim of its length.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun pickedSoundEffectLandsInTheProjectAsAnEffectTrim() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val editor = openLoadedEditor()
            pickFirstSound(editor, openEditorMenu<AudioEditorFragment>(editor, EditorMenuType.SOUND), effect = true)
            val trim = editor.editorViewModel.audioTrims.single()
            assertEquals("Click", trim.source.fileName)
            assertEquals(AudioTrim.AudioType.EFFECT, trim.source.audioType)
            assertEquals(300_000L, trim.anchor.duration)
            assertTrue(File(trim.source.filePath).length() > 0)
        } finally {
            server.close()
        }
    }
}
