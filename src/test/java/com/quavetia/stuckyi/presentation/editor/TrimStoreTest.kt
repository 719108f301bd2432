package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.audio.SoundListAdapter
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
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
import unnamed.VoiceChangeFragment

/** Screens that edit a trim store it again (updateTrim): the edited trim stays in the project. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class], qualifiers = "w411dp-h891dp")
class TrimStoreTest {

    private lateinit var server: LocalApiServer

    @Before
    fun startServer() {
        server = LocalApiServer.startForApp()
    }

    @After
    fun stopServer() {
        server.close()
    }

    /** The voice changer of a music, applied to all sounds: the other music is changed and stays. */
    @Test
    fun voiceChangeAppliedToAllKeepsTheOtherMusic() {
        val editor = open()
        val viewModel = editor.editorViewModel
        editor.openMenu(EditorMenuType.SOUND)
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.SOUND.name)?.isResumed == true }
        val sound = editor.childFragmentManager.findFragmentByTag(EditorMenuType.SOUND.name) as AudioEditorFragment
        pickFirstSound(editor, sound)
        viewModel.seekTo(viewModel.projectDurationUs / 2)
        shadowOf(Looper.getMainLooper()).idle()
        pickFirstSound(editor, sound)
        idleUntil { viewModel.audioTrims.size == 2 }
        val trims = viewModel.audioTrims.toList()
        val listener = TimelineNavigator3::class.java.getDeclaredMethod("getLayerTimelineListener")
            .apply { isAccessible = true }.invoke(sound.navigator!!) as TimelineNavigator3.TimelineListener
        listener.onSelectionChanged(true, trims[0].id)
        shadowOf(Looper.getMainLooper()).idle()

        sound.onItemSelected(EditorMenuItem.VoiceChangerButton())
        val changer = { sound.childFragmentManager.findFragmentByTag("VoiceChangerFragment") as VoiceChangeFragment? }
        idleUntil { changer()?.view != null }
        val applyAll = changer()!!.requireView().findViewById<View>(R.id.cv_all_apply).findViewById<View>(R.id.applyAllLayout)
        applyAll.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        applyAll.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(trims.map { it.id }.toSet(), viewModel.audioTrims.map { it.id }.toSet())
        assertSame(trims[1], viewModel.findTrimById(trims[1].id))
    }

    private fun open(): MediaFragment {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(listOf(VideoViewItem.firstItem.data))).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() }
        return editor
    }

    /** Picks the music list's first sound from the sound menu, as MusicPickTest does. */
    private fun pickFirstSound(editor: MediaFragment, sound: AudioEditorFragment) {
        val count = editor.editorViewModel.audioTrims.size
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
        idleUntil { editor.editorViewModel.audioTrims.size > count }
        idleUntil { chooser() == null }
    }
}
