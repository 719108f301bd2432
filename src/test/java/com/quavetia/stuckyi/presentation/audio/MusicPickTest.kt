package com.quavetia.stuckyi.presentation.audio

import com.quavetia.stuckyi.idleUntil
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.editor.ShadowExifInterface
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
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
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import unnamed.AudioCategoryFragment
import unnamed.AudioEditorFragment
import unnamed.AudioListFragment
import unnamed.AudioListFragment2
import unnamed.EditorMenuItem
import unnamed.SoundViewModel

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
            val (editor, trim) = pickFirstSound()
            assertEquals("Morning walk", trim.source.fileName)
            assertEquals(300_000L, trim.anchor.duration) // the sound's whole length (300 ms)
            assertTrue(File(trim.source.filePath).length() > 0)
            val sound = editor.childFragmentManager.findFragmentByTag(EditorMenuType.SOUND.name) as AudioEditorFragment
            idleUntil { sound.childFragmentManager.findFragmentByTag("AudioChooserFragment") == null }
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
            val (editor, trim) = pickFirstSound()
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

    /** Picks the music list's first sound in a new project's editor, as the pick test does; the editor and the sound's trim. */
    private fun pickFirstSound(): Pair<MediaFragment, AudioTrim> {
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
            return editor to editor.editorViewModel.audioTrims.single()
    }
}
