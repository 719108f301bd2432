package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.uncaughtDuring
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.updateVideoItems
import java.io.File
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import unnamed.EditorMenuItem
import unnamed.ViewBindingFragment
import unnamed.VoiceChangerStore

/**
 * The clip menu (MEDIA_TRIM) of an opened editor: its split cuts the selected clip at the
 * playhead, its buttons are switched off where their job cannot be done, its voice changer gives
 * the clip a voice, and clips put in from the favorites panel are laid out after the clip they go
 * behind.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class ClipMenuTest {

    /** Split, tapped with the playhead inside the second of two clips, leaves three clips one after another. */
    @Test
    fun splitCutsTheSelectedClipAtThePlayhead() {
        val item = VideoViewItem.firstItem.data
        val editor = open(Project.create(listOf(item, item)))
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == 2 }
        val second = viewModel.getMediaPlayInfos()[1]
        val length = second.duration
        viewModel.setSelectedInfo(second.hash)
        val menu = openClipMenu(editor)
        seek(editor, second.offsetTimeUs + 500_000L)

        menuItemView(menu) { it is EditorMenuItem.SplitButton }.performClick()
        idleUntil { viewModel.getMediaPlayInfos().size == 3 }
        val clips = viewModel.getMediaPlayInfos()
        assertEquals(3, clips.size)
        assertEquals(second.hash, clips[1].hash)
        assertEquals(500_000L, clips[1].duration)
        assertEquals(length - 500_000L, clips[2].duration)
        assertConsecutive(clips)
    }

    /**
     * On an image clip the clip menu's reverse is off; its split is off with the playhead at the
     * clip's start and on again once the playhead stands inside the clip.
     */
    @Test
    fun clipMenuSwitchesSplitOffAtTheClipsEdgeAndReverseOnAnImage() {
        // A photo (not the blank clip, whose menu has no reverse): a copy of the blank image under another name.
        val photo = File(PluginConfig.blankImagePath).copyTo(File(PluginConfig.appContext.filesDir, "photo.png"), true)
        val editor = open(Project.create(listOf(VideoItem(photo.path, 0L, 10, 10, 1L, MediaItemType.IMAGE))))
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().isNotEmpty() }
        viewModel.setSelectedInfo(viewModel.getMediaPlayInfos().first().hash)
        val menu = openClipMenu(editor)
        seek(editor, 0L)
        val split = { menuItemView(menu) { it is EditorMenuItem.SplitButton } }
        idleUntil { split().alpha < 1f }
        assertEquals(0.4f, split().alpha, 0.01f)
        assertEquals(0.4f, menuItemView(menu) { it is EditorMenuItem.ReversePlayButton }.alpha, 0.01f)

        seek(editor, 1_000_000L)
        idleUntil { split().alpha == 1f }
        assertEquals(1f, split().alpha, 0.01f)
    }

    /**
     * Cut from now is dimmed with the play head near the selected clip's end, and a tap on it
     * leaves the clip as it is; inside the clip it is on again and cuts the clip's start off there.
     */
    @Test
    fun cutFromNowIsOffNearTheClipsEnd() {
        val item = VideoViewItem.firstItem.data
        val editor = open(Project.create(listOf(item, item)))
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == 2 }
        val first = viewModel.getMediaPlayInfos()[0]
        val length = first.duration
        viewModel.setSelectedInfo(first.hash)
        val menu = openClipMenu(editor)
        val cut = { menuItemView(menu) { it is EditorMenuItem.CutFromNowButton } }
        seek(editor, first.worldEndTimeUs - 50_000L)
        idleUntil { cut().alpha < 1f }
        assertEquals(0.4f, cut().alpha, 0.01f)
        cut().performClick()
        idleUntil(10) { false }
        assertEquals(length, viewModel.getMediaPlayInfos()[0].duration)

        seek(editor, first.offsetTimeUs + 500_000L)
        idleUntil { cut().alpha == 1f }
        assertEquals(1f, cut().alpha, 0.01f)
        cut().performClick()
        idleUntil { viewModel.getMediaPlayInfos()[0].duration != length }
        assertEquals(length - 500_000L, viewModel.getMediaPlayInfos()[0].duration)
    }

    /** A clip put in from the favorites panel goes after the clip playing at its time; the clips after it move on. */
    @Test
    fun favoriteClipGoesInAfterTheClipAtItsTime() {
        val item = VideoViewItem.firstItem.data
        val editor = open(Project.create(listOf(item, item)))
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == 2 }
        val before = viewModel.getMediaPlayInfos().map { it.hash }

        val added = viewModel.updateVideoItems(listOf(item), 500_000L).blockingGet()!!.single()
        val clips = viewModel.getMediaPlayInfos()
        assertEquals(listOf(before[0], added.hash, before[1]), clips.map { it.hash })
        assertConsecutive(clips)
    }

    /**
     * The voice changer button follows the file of the selected clip: on for a video of a picture
     * and a sound track, off and labelled for a video with more tracks than that.
     */
    @Test
    fun voiceChangerFollowsTheTracksOfTheSelectedClip() {
        val editor = open(Project.create(listOf(video("three.mp4", 3), video("two.mp4", 2))))
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == 2 }
        val (three, two) = viewModel.getMediaPlayInfos()
        viewModel.setSelectedInfo(three.hash)
        val menu = openClipMenu(editor)
        val voice = { menu.submenuViewModel.getSelectedSubMenu()!!.items.first { it is EditorMenuItem.VoiceChangerMenuButton } }
        seek(editor, 500_000L)
        idleUntil { !voice().isEnabled }
        assertEquals(0.4f, menuItemView(menu) { it is EditorMenuItem.VoiceChangerMenuButton }.alpha, 0.01f)
        assertEquals(EditorMenuType.voiceChangerUnavailableMessage, voice().label)

        viewModel.setSelectedInfo(two.hash)
        seek(editor, two.offsetTimeUs + 500_000L)
        idleUntil { voice().isEnabled }
        assertEquals(1f, menuItemView(menu) { it is EditorMenuItem.VoiceChangerMenuButton }.alpha, 0.01f)
    }

    /**
     * The clip menu's voice changer lists the voices of the store (stand-in server, loaded as the
     * home screen starts); a tapped voice (downloaded before) becomes the selected clip's voice.
     */
    @Test
    fun voiceChangerGivesTheSelectedClipTheTappedVoice() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            File(VoiceChangerStore.buildPath(7001L, 1), "7001.dat").apply { parentFile!!.mkdirs() }.writeText("robot")
            val editor = open(Project.create(listOf(video("voice.mp4", 2))))
            val viewModel = editor.editorViewModel
            viewModel.setSelectedInfo(viewModel.getMediaPlayInfos().first().hash)
            val menu = openClipMenu(editor)
            menuItemView(menu) { it is EditorMenuItem.VoiceChangerMenuButton }.performClick()
            val voices = { menu.childFragmentManager.findFragmentByTag("VoiceChangerFragment")?.view?.findViewById<RecyclerView>(R.id.rv_contents_list) }
            idleUntil { voices()?.findViewHolderForAdapterPosition(0) != null }
            voices()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val clip = { viewModel.getMediaPlayInfos().first() }
            idleUntil { clip().voiceChangeAssetId != null }
            assertEquals(7001L, clip().voiceChangeAssetId)
            assertTrue(clip().getVoiceChangeAssetPath().endsWith("/7001.dat"))
        } finally {
            server.close()
        }
    }

    /** A clip whose voice (9999) is no longer in the store opens the voice changer on the store's voices, with no crash. */
    @Test
    fun voiceChangerOpensOnAClipWhoseVoiceLeftTheStore() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val editor = open(Project.create(listOf(video("gone.mp4", 2))))
            val viewModel = editor.editorViewModel
            val clip = viewModel.getMediaPlayInfos().first()
            clip.setVoiceChangeAssetPath(File(VoiceChangerStore.buildPath(9999L, 1), "9999.dat").path)
            clip.voiceChangeAssetId = 9999L
            viewModel.setSelectedInfo(clip.hash)
            val menu = openClipMenu(editor)
            assertEquals(emptyList<Throwable>(), uncaughtDuring {
                menuItemView(menu) { it is EditorMenuItem.VoiceChangerMenuButton }.performClick()
                val voices = { menu.childFragmentManager.findFragmentByTag("VoiceChangerFragment")?.view?.findViewById<RecyclerView>(R.id.rv_contents_list) }
                idleUntil { voices()?.findViewHolderForAdapterPosition(0) != null }
                shadowOf(Looper.getMainLooper()).idle()
            })
        } finally {
            server.close()
        }
    }

    /** A video of 2 s in [name] with [tracks] tracks, as the device's media store describes it. */
    private fun video(name: String, tracks: Int): VideoItem {
        val file = File(PluginConfig.appContext.filesDir, name).apply { writeBytes(ByteArray(16)) }
        val keys = mapOf(
            MediaMetadataRetriever.METADATA_KEY_DURATION to "2000",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1280",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "720",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0",
            MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS to tracks.toString()
        )
        val sources = listOf(DataSource.toDataSource(file.path), DataSource.toDataSource(PluginConfig.appContext, Uri.fromFile(file)))
        for (source in sources) for ((key, value) in keys) ShadowMediaMetadataRetriever.addMetadata(source, key, value)
        return VideoItem(file.path, 2_000L, 1280, 720, tracks.toLong(), MediaItemType.VIDEO)
    }

    private fun assertConsecutive(clips: List<MediaPlayInfo>) {
        assertEquals(0L, clips[0].offsetTimeUs)
        for (i in 1 until clips.size) assertEquals(clips[i - 1].worldEndTimeUs + 1, clips[i].offsetTimeUs)
    }

    private fun seek(editor: MediaFragment, timeUs: Long) {
        editor.editorViewModel.seekTo(timeUs)
        idleUntil { editor.editorViewModel.transitionFlow.value!!.timeline == timeUs }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openClipMenu(editor: MediaFragment): ViewBindingFragment {
        editor.openMenu(EditorMenuType.MEDIA_TRIM)
        val menu = { editor.childFragmentManager.findFragmentByTag(EditorMenuType.MEDIA_TRIM.name) as ViewBindingFragment? }
        idleUntil { menu()?.isResumed == true && (menu()!!.commonBinding.menuRecyclerView.adapter?.itemCount ?: 0) > 0 }
        return menu()!!
    }

    /** The view of the clip menu's item that [matches], scrolled into the list. */
    private fun menuItemView(menu: ViewBindingFragment, matches: (EditorMenuItem) -> Boolean): View {
        val list = menu.commonBinding.menuRecyclerView
        val position = menu.submenuViewModel.getSelectedSubMenu()!!.items.indexOfFirst(matches)
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun open(project: Project): MediaFragment {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MediaActivity::class.java)
            .putExtra("project", project).putExtra("isNewProject", true)
        val activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        val editor = activity.supportFragmentManager.findFragmentByTag(MediaFragment.TAG) as MediaFragment
        // A new project starts playing once its clips are in: it is paused so that the playhead stays where it is put.
        idleUntil { editor.editorViewModel.getMediaPlayInfos().isNotEmpty() && editor.editorViewModel.isPlayerReady() }
        editor.editorViewModel.setPlaybackLocked()
        return editor
    }
}
