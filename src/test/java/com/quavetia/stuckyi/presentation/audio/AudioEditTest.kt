package com.quavetia.stuckyi.presentation.audio

import com.quavetia.stuckyi.idleUntil
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AudioCategoryFragment
import unnamed.AudioEditorFragment
import unnamed.AudioListFragment
import unnamed.AudioListFragment2
import unnamed.EditorMenuItem
import unnamed.SoundViewModel
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3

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
        tap(slider, 0f) // the slider's left end: no sound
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
        tap(bar, bar.width.toFloat())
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

    /** A tap (down and up) at [x] of a seek bar, as a finger sets it. */
    private fun tap(bar: SeekBar, x: Float) {
        val now = SystemClock.uptimeMillis()
        val y = bar.height / 2f
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the first sound and selects its trim on the sound menu's timeline, as a long press on its bar reports it. */
    private fun pickAndSelectFirstSound(): Triple<MediaFragment, AudioEditorFragment, AudioTrim> {
        val (editor, sound, trim) = pickFirstSound()
        val navigator = sound.navigator!!
        val listener = TimelineNavigator3::class.java.getDeclaredMethod("getLayerTimelineListener")
            .apply { isAccessible = true }.invoke(navigator) as TimelineNavigator3.TimelineListener
        listener.onSelectionChanged(true, trim.id)
        shadowOf(Looper.getMainLooper()).idle()
        return Triple(editor, sound, trim)
    }

    /** Picks the music list's first sound in a new project's editor, as MusicPickTest does. */
    private fun pickFirstSound(): Triple<MediaFragment, AudioEditorFragment, AudioTrim> {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(listOf(VideoViewItem.firstItem.data))).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() }
        editor.openMenu(EditorMenuType.SOUND)
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.SOUND.name)?.isResumed == true }
        val sound = editor.childFragmentManager.findFragmentByTag(EditorMenuType.SOUND.name) as AudioEditorFragment
        sound.onItemSelected(EditorMenuItem.MusicButton())
        val chooser = { sound.childFragmentManager.findFragmentByTag("AudioChooserFragment") }
        val category = {
            chooser()?.childFragmentManager?.fragments.orEmpty()
                .filter { it is AudioListFragment2 && it.arguments?.getInt("type") == 2 }
                .flatMap { it.childFragmentManager.fragments }
                .firstOrNull { it is AudioCategoryFragment && it.view != null }
        }
        repeat(4) { idleUntil { category() != null } }
        category()!!.requireView().findViewById<View>(R.id.iv_up_first_thumbnail).performClick()
        val list = { chooser()?.childFragmentManager?.findFragmentByTag(AudioListFragment.TAG)?.view?.findViewById<RecyclerView>(R.id.rc_audio) }
        idleUntil { list()?.findViewHolderForAdapterPosition(0) != null }
        val row = list()!!.findViewHolderForAdapterPosition(0)!!.itemView
        val picked = (list()!!.adapter as SoundListAdapter).items!![0] as SoundViewModel
        row.findViewById<View>(R.id.titleLayout).performClick()
        idleUntil { picked.isSelected && picked.isReady() }
        row.findViewById<View>(R.id.iv_music_use).performClick()
        idleUntil { editor.editorViewModel.audioTrims.isNotEmpty() }
        idleUntil { chooser() == null }
        return Triple(editor, sound, editor.editorViewModel.audioTrims.single())
    }
}
