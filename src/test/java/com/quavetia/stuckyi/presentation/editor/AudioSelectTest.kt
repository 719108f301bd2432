package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.tapAt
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.AudioEditorFragment
import unnamed.EditorMenuItem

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
        tapAt(timeline, timeline.width / 2f + 10f, y) // just after the play head (0 s), on the music's bar

        val split = { menuItemView(sound()!!) { it is EditorMenuItem.SplitTabButton } }
        idleUntil { menuItemView(sound()!!) { it is EditorMenuItem.VolumeButton }.alpha == 1f && split().alpha < 1f }
        assertEquals(0.4f, split().alpha, 0.01f)
        assertEquals(0.4f, menuItemView(sound()!!) { it is EditorMenuItem.CutUntilNowTabButton }.alpha, 0.01f)
        assertEquals(1f, menuItemView(sound()!!) { it is EditorMenuItem.CutFromNowTabButton }.alpha, 0.01f)
    }

    /** The editor on a new project of one photo, paused with the play head at 0 s. */
    private fun open(): MediaFragment {
        val photo = File(PluginConfig.blankImagePath).copyTo(File(PluginConfig.appContext.filesDir, "photo.png"), true)
        val editor = openPausedEditor(Project.create(listOf(VideoItem(photo.path, 0L, 10, 10, 1L, MediaItemType.IMAGE))))
        editor.editorViewModel.seekTo(0L)
        idleUntil { editor.editorViewModel.transitionFlow.value!!.timeline == 0L }
        return editor
    }
}
