package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.data.local.model.Project
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AudioEditorFragment
import unnamed.EditorMenuItem
import unnamed.SubMenuFragment

/**
 * A music bar tapped on the sound menu's timeline is selected: the sound menu shows its buttons,
 * switched on and off by where the play head stands in it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class], qualifiers = "w411dp-h891dp")
class AudioSelectTest {

    /** A tap on the music's bar (the play head at its start) selects it: its cut-until-now and split are off, cut-from-now on. */
    @Test
    fun tapOnAMusicBarSelectsIt() {
        val editor = open()
        val music = AudioTrim(
            Anchor.TimeBaseBuilder(startPresentationTimeUsInWorld = 0L, duration = 1_000_000L).build(),
            AudioTrim.Source(1L, File(PluginConfig.appContext.filesDir, "music.m4a").path, "music", 0L, 1_000_000L, 1_000_000L, 1.0, false, false)
        )
        editor.editorViewModel.addAudioTrim(music)
        editor.openMenu(EditorMenuType.SOUND)
        val sound = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.SOUND.name) as AudioEditorFragment? }
        idleUntil { sound()?.isResumed == true && sound()!!.navigator != null }
        val timeline = sound()!!.commonBinding.timelineView
        val y = (sound()!!.navigator as MediaLayerNavigatorBridge).trimLayout(music)!!
        tap(timeline, timeline.width / 2f + 10f, y) // just after the play head (0 s), on the music's bar

        val split = { menuItemView(sound()!!) { it is EditorMenuItem.SplitTabButton } }
        idleUntil { menuItemView(sound()!!) { it is EditorMenuItem.VolumeButton }.alpha == 1f && split().alpha < 1f }
        assertEquals(0.4f, split().alpha, 0.01f)
        assertEquals(0.4f, menuItemView(sound()!!) { it is EditorMenuItem.CutUntilNowTabButton }.alpha, 0.01f)
        assertEquals(1f, menuItemView(sound()!!) { it is EditorMenuItem.CutFromNowTabButton }.alpha, 0.01f)
    }

    /** A tap (down and up) at ([x], [y]) of the view, as a finger makes it. */
    private fun tap(view: View, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view of the menu's item that [matches], scrolled into the list. */
    private fun menuItemView(menu: SubMenuFragment<*>, matches: (EditorMenuItem) -> Boolean): View {
        val list = menu.commonBinding.menuRecyclerView
        val position = menu.submenuViewModel.getSelectedSubMenu()!!.items.indexOfFirst(matches)
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The editor on a new project of one photo, paused with the play head at 0 s. */
    private fun open(): MediaFragment {
        val photo = File(PluginConfig.blankImagePath).copyTo(File(PluginConfig.appContext.filesDir, "photo.png"), true)
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", Project.create(listOf(VideoItem(photo.path, 0L, 10, 10, 1L, MediaItemType.IMAGE))))
            .putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() && editor.editorViewModel.isPlayerReady() }
        editor.editorViewModel.setPlaybackLocked()
        editor.editorViewModel.seekTo(0L)
        idleUntil { editor.editorViewModel.transitionFlow.value!!.timeline == 0L }
        return editor
    }
}
