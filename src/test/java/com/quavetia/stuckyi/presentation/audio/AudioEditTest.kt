package com.quavetia.stuckyi.presentation.audio

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.tapAt
import com.quavetia.stuckyi.selectOnTimeline
import com.quavetia.stuckyi.openEditorWithSound
import android.view.View
import android.widget.SeekBar
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.AudioEditorFragment
import unnamed.EditorMenuItem

/** The audio editor of a picked music: its volume, fade and delete change the project's audio trim. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class], qualifiers = "w411dp-h891dp")
class AudioEditTest {

    private lateinit var server: LocalApiServer

    @Before
    fun startServer() {
        server = LocalApiServer.startForApp()
    }

    @After
    fun stopServer() {
        server.close()
    }

    /**
     * The volume button opens the volume screen of the selected music: a tap on the slider sets the
     * trim's amp rate, and the submit keeps the trim in the project.
     */
    @Test
    fun volumeSliderSetsTheStoredTrimsVolume() {
        val (editor, sound, trim) = pickAndSelectFirstSound()
        sound.onItemSelected(EditorMenuItem.VolumeButton())
        val detail = { sound.childFragmentManager.findFragmentByTag("AudioDetailFragment") }
        idleUntil { detail()?.view != null }
        val slider = detail()!!.requireView().findViewById<SeekBar>(R.id.audio_amp_slider)
        tapAt(slider, 0f, slider.height / 2f) // the slider's left end: no sound
        val stored = editor.editorViewModel.audioTrims.single()
        assertSame(trim, stored)
        assertEquals(slider.progress / 100.0, stored.source.audioAmpRate, 0.0)
        assertEquals(0.0, stored.source.audioAmpRate, 0.0)
        detail()!!.requireView().findViewById<View>(R.id.submit).performClick()
        idleUntil { detail() == null }
        assertEquals(listOf(trim), editor.editorViewModel.audioTrims)
    }

    /** The fade screen: a fade-in set on its bar is stored on the trim in source seconds, and turned on. */
    @Test
    fun fadeInBarSetsTheStoredTrimsFadeIn() {
        val (editor, sound, trim) = pickAndSelectFirstSound()
        sound.onItemSelected(EditorMenuItem.SoundFadeButton())
        val fade = { sound.childFragmentManager.findFragmentByTag("AudioFadeFragment") }
        idleUntil { fade()?.view != null }
        val bar = fade()!!.requireView().findViewById<SeekBar>(R.id.sb_fade_in)
        tapAt(bar, bar.width.toFloat(), bar.height / 2f)
        val stored = editor.editorViewModel.audioTrims.single()
        assertTrue(stored.source.useFadeIn)
        assertEquals(bar.max / 10f, stored.source.fadeInTime, 0.001f)
        fade()!!.requireView().findViewById<View>(R.id.submit).performClick()
        idleUntil { fade() == null }
        assertEquals(listOf(trim), editor.editorViewModel.audioTrims)
    }

    /** The delete button takes the selected music out of the project. */
    @Test
    fun deleteTakesTheMusicOutOfTheProject() {
        val (editor, sound, _) = pickAndSelectFirstSound()
        sound.onItemSelected(EditorMenuItem.DeleteAltButton())
        assertTrue(editor.editorViewModel.audioTrims.isEmpty())
    }

    /** Picks the first sound and selects its trim on the sound menu's timeline, as a long press on its bar reports it. */
    private fun pickAndSelectFirstSound(): Triple<MediaFragment, AudioEditorFragment, AudioTrim> {
        val (editor, sound, trim) = openEditorWithSound()
        selectOnTimeline(sound, trim.id)
        return Triple(editor, sound, trim)
    }
}
