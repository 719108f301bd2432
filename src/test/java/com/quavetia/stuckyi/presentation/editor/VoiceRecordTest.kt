package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditor
import com.quavetia.stuckyi.openEditorMenu
import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.presentation.audio.EditorAudioFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import unnamed.AudioEditorFragment
import unnamed.EditorMenuItem

/**
 * The sound menu's recording screen: record, stop and OK put the take into the project as a voice
 * (RECORD) sound trim at the play head. Robolectric's AudioRecord stands for the microphone; the
 * test's source gives it silence at the pace of a microphone (48 kHz, stereo, 16 bit).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class VoiceRecordTest {

    @Before
    fun microphone() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes * 1000L / 192000L + 1)
                return sizeInBytes
            }
        })
    }

    @After
    fun noMicrophone() = ShadowAudioRecord.clearSource()

    /** Opens a project of one image (2 s) with the play head at 0.5 s, and the sound menu's recording screen. */
    private fun openRecorder(): Pair<MediaFragment, View> {
        val editor = openEditor()
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() && editor.editorViewModel.isPlayerReady() }
        editor.editorViewModel.seekTo(500_000L)
        val sound = openEditorMenu<AudioEditorFragment>(editor, EditorMenuType.SOUND)
        sound.onItemSelected(EditorMenuItem.RecordButton())
        idleUntil { sound.childFragmentManager.findFragmentByTag("EditorAudioFragment")?.view != null }
        val recorder = sound.childFragmentManager.findFragmentByTag("EditorAudioFragment") as EditorAudioFragment
        return editor to recorder.requireView()
    }

    /** Record starts the microphone and the preview at the play head; stop and OK keep the take as a voice trim there. */
    @Test
    fun recordStopAndOkPutAVoiceTrimAtThePlayHead() {
        val (editor, view) = openRecorder()
        val viewModel = editor.editorViewModel
        view.findViewById<View>(R.id.record_start).performClick()
        idleUntil { view.findViewById<View>(R.id.record_stop).visibility == View.VISIBLE }
        idleUntil { viewModel.frameCounter.get() >= 1_200_000L }
        view.findViewById<View>(R.id.record_stop).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        view.findViewById<View>(R.id.ok_btn).performClick()
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.SOUND.name)
            ?.childFragmentManager?.findFragmentByTag("EditorAudioFragment") == null }

        val voice = viewModel.audioTrims.single()
        assertEquals(AudioTrim.AudioType.RECORD, voice.source.audioType)
        assertEquals(500_000L, voice.anchor.startPresentationTimeUsInWorld)
        assertTrue(voice.anchor.duration >= 500_000L)
        // A WAV file: its 44-byte header and the microphone's samples.
        assertTrue(File(voice.source.filePath).length() > 44)
    }

    /** The screen's play button plays the preview from the play head. */
    @Test
    fun playButtonPlaysThePreview() {
        val (editor, view) = openRecorder()
        view.findViewById<View>(R.id.media_control_bar).findViewById<View>(R.id.play).performClick()
        idleUntil { editor.editorViewModel.isPlaying() }
        assertTrue(editor.editorViewModel.isPlaying())
    }

    /** A take under 0.5 s is dropped: no trim, its file deleted, and record can start again. */
    @Test
    fun aTakeUnderHalfASecondIsDropped() {
        val (editor, view) = openRecorder()
        view.findViewById<View>(R.id.record_start).performClick()
        idleUntil { view.findViewById<View>(R.id.record_stop).visibility == View.VISIBLE }
        view.findViewById<View>(R.id.record_stop).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(editor.editorViewModel.audioTrims.isEmpty())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.record_start).visibility)
        val takes = File(ApplicationProvider.getApplicationContext<Application>().filesDir, "recording").walk()
        assertTrue(takes.none { it.name.endsWith(".wav") })
    }
}
