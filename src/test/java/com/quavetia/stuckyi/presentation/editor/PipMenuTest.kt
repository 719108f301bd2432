package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.deviceVideo
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.tapEditorButton
import android.content.Intent
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.pip.PipEditorFragment
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.loader.VideoLoaderTitleBar
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import java.io.File
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import com.quavetia.stuckyi.presentation.viewmodel.getPipTrim
import unnamed.EditorMenuItem
import unnamed.FilterEditFragment
import unnamed.VoiceChangeFragment
import unnamed.MediaLoaderFragment

/**
 * The PIP menu: a stock clip picked in its add picker lands on a new layer as a gallery pick does;
 * a selected layer's menu switches its video buttons with the playhead on or off the layer; its
 * tools (adjust, voice, keyframes, split, copy, cuts, reverse) work on that layer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class PipMenuTest {

    private fun all(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + if (it.isAdded) all(it.childFragmentManager) else emptyList() }

    /**
     * The add picker's stock tab (the API's stock clips, stand-in server): the tapped clip is
     * downloaded and put on a second layer at the playhead; the first layer stays.
     */
    @Test
    fun stockPickInThePipAddAddsASecondLayer() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val editor = open(Project.create(listOf(VideoViewItem.firstItem.data)))
            val viewModel = editor.editorViewModel
            val info = viewModel.getMediaPlayInfos().first()
            val first = PipTrim.createTrim(info.hash, 0L, 0L, info.duration, PipTrim.Source.createSource(info, info.copy(false)), 0, TrimExpressionType.DRAWER)
            viewModel.updateTrim(first)
            val pipMenu = openPipMenu(editor)

            pipMenu.onItemSelected(EditorMenuItem.PipButton())
            val picker = { all(pipMenu.childFragmentManager).firstOrNull { it is MediaLoaderFragment && it.view != null } }
            idleUntil { picker() != null }
            // The picker's own title bar (its pages hold others): its stock button opens the stock tab.
            (picker()!!.requireView() as ViewGroup).children.filterIsInstance<VideoLoaderTitleBar>().single()
                .findViewById<View>(R.id.stock_title_container).performClick()
            // The stock tab's categories: the store, the recent clips (none), then the API's category.
            val categories = { all(pipMenu.childFragmentManager).firstNotNullOfOrNull { it.view?.findViewById<RecyclerView>(R.id.rc_category_menu) } }
            repeat(3) { idleUntil { (categories()?.adapter?.itemCount ?: 0) == 3 } }
            val grid = {
                all(pipMenu.childFragmentManager).filter { it.isResumed }
                    .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rc_bridge) }.firstOrNull { (it.adapter?.itemCount ?: 0) > 0 }
            }
            // A category list rebuilt after the tap (its sources come in one by one) shows the first
            // category again, as for a user: the category is tapped again until its grid is shown.
            repeat(4) {
                if (grid() == null) {
                    categories()!!.scrollToPosition(2); idleUntil(1000) { categories()?.findViewHolderForAdapterPosition(2) != null }
                    categories()!!.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
                }
                idleUntil { grid()?.findViewHolderForAdapterPosition(0) != null }
            }
            grid()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            idleUntil { viewModel.pipTrims.size == 2 }

            assertEquals(2, viewModel.pipTrims.size)
            val added = viewModel.pipTrims.single { it.id != first.id }
            assertTrue(added.source.mediaPlayInfo.filepath.endsWith("9001_1.png"))
            assertEquals(info.filepath, first.source.mediaPlayInfo.filepath)
            assertEquals(added.id, pipMenu.pipViewModel.selectedId)
        } finally {
            server.close()
        }
    }

    /**
     * A selected video layer's menu: with the playhead off the layer its reverse and speed buttons
     * are dimmed, on the layer they are on.
     */
    @Test
    fun pipLayerMenuDimsItsVideoButtonsOffTheLayer() {
        val editor = open(Project.create(listOf(video())))
        val viewModel = editor.editorViewModel
        val info = viewModel.getMediaPlayInfos().first()
        val pip = PipTrim.createTrim(info.hash, 0L, 0L, 3_000_000L, PipTrim.Source.createSource(info, info.copy(false)), 0, TrimExpressionType.DRAWER)
        viewModel.updateTrim(pip)
        val pipMenu = openPipMenu(editor)
        pipMenu.pipViewModel.setSelectedId(pip.id)
        val speed = { button(pipMenu) { (it as? EditorMenuItem.EditorMenuModeButton)?.menuType == EditorMenuType.MEDIA_SPEED } }
        val reverse = { button(pipMenu) { it is EditorMenuItem.ReversePlayTabButton } }

        seek(editor, 5_000_000L)
        idleUntil { speed()?.alpha == 0.4f }
        assertEquals(0.4f, speed()!!.alpha, 0.01f)
        assertEquals(0.4f, reverse()!!.alpha, 0.01f)

        seek(editor, 1_000_000L)
        idleUntil { speed()?.alpha == 1f }
        assertEquals(1f, speed()!!.alpha, 0.01f)
        assertEquals(1f, reverse()!!.alpha, 0.01f)
    }

    /** A layer's adjust button opens the adjust page on that layer: a moved adjustment lands in the layer's adjust values. */
    @Test
    fun pipAdjustChangesTheLayersAdjustValues() {
        val editor = open(Project.create(listOf(video())))
        val viewModel = editor.editorViewModel
        val info = viewModel.getMediaPlayInfos().first()
        val pip = PipTrim.createTrim(info.hash, 0L, 0L, 3_000_000L, PipTrim.Source.createSource(info, info.copy(false)), 0, TrimExpressionType.DRAWER)
        viewModel.updateTrim(pip)
        val pipMenu = openPipMenu(editor)
        pipMenu.pipViewModel.setSelectedId(pip.id)
        idleUntil { button(pipMenu) { it is EditorMenuItem.AdjustTypeButton } != null }

        button(pipMenu) { it is EditorMenuItem.AdjustTypeButton }!!.performClick()
        val adjust = { pipMenu.childFragmentManager.findFragmentByTag("PiPCustomFilterFragment") as FilterEditFragment? }
        idleUntil { adjust()?.customFilterViewModel?.currentEditor != null }
        val adjustViewModel = adjust()!!.customFilterViewModel
        adjustViewModel.selectItem(adjustViewModel.filterItemsLiveData.value!![1])
        adjustViewModel.onSeekBarChanged(80)
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(viewModel.getPipTrim(pip.id)!!.source.imageDetailParam!!.isAllZero())
        assertNull(info.imageDetailParam?.takeUnless { it.isAllZero() })
    }

    /** A layer's voice changer works on that layer: its none button takes the voice off the layer's clip. */
    @Test
    fun pipVoiceChangerNoneTakesTheLayersVoiceOff() {
        val editor = open(Project.create(listOf(video())))
        val viewModel = editor.editorViewModel
        val info = viewModel.getMediaPlayInfos().first()
        val pip = PipTrim.createTrim(info.hash, 0L, 0L, 3_000_000L, PipTrim.Source.createSource(info, info.copy(false)), 0, TrimExpressionType.DRAWER)
        pip.source.mediaPlayInfo.setVoiceChangeAssetPath("voice/7/7.dat")
        pip.source.mediaPlayInfo.voiceChangeAssetId = 7L
        viewModel.updateTrim(pip)
        val pipMenu = openPipMenu(editor)
        pipMenu.pipViewModel.setSelectedId(pip.id)
        idleUntil { button(pipMenu) { it is EditorMenuItem.VoiceChangerTypeButton } != null }

        button(pipMenu) { it is EditorMenuItem.VoiceChangerTypeButton }!!.performClick()
        val changer = { pipMenu.childFragmentManager.findFragmentByTag("VoiceChangerFragment") as VoiceChangeFragment? }
        idleUntil { changer()?.view != null }
        changer()!!.requireView().findViewById<View>(R.id.iv_none).performClick()
        idleUntil { viewModel.getPipTrim(pip.id)!!.source.mediaPlayInfo.voiceChangeAssetId == null }

        assertEquals("", viewModel.getPipTrim(pip.id)!!.source.mediaPlayInfo.getVoiceChangeAssetPath())
        assertNull(viewModel.getPipTrim(pip.id)!!.source.mediaPlayInfo.voiceChangeAssetId)
    }

    /** A layer's keyframe button records the layer's place at the playhead (from the layer's start), and the button turns into delete. */
    @Test
    fun pipKeyframeAddRecordsTheLayersPlaceAtThePlayhead() {
        val editor = open(Project.create(listOf(video())))
        val viewModel = editor.editorViewModel
        val info = viewModel.getMediaPlayInfos().first()
        val pip = PipTrim.createTrim(info.hash, 500_000L, 500_000L, 3_000_000L, PipTrim.Source.createSource(info, info.copy(false)), 0, TrimExpressionType.DRAWER)
        pip.source.pipTransform.scaleX = 0.5f
        viewModel.updateTrim(pip)
        val pipMenu = openPipMenu(editor)
        pipMenu.pipViewModel.setSelectedId(pip.id)
        seek(editor, 1_500_000L)
        idleUntil { button(pipMenu) { it is EditorMenuItem.KeyframeAddButton } != null }

        button(pipMenu) { it is EditorMenuItem.KeyframeAddButton }!!.performClick()
        idleUntil { button(pipMenu) { it is EditorMenuItem.KeyframeDeleteButton } != null }

        val frame = viewModel.getPipTrim(pip.id)!!.source.keyFrameModel!!.keyFrameList.single()
        assertEquals(1_000_000L, frame.startPresentationTime)
        assertEquals(0.5f, frame.transform.scaleX, 0.001f)
        assertTrue(button(pipMenu) { it is EditorMenuItem.KeyframeDeleteButton } != null)
    }

    /** Split at the play head: the layer ends there; a second layer on the clip from there plays the rest of the layer's clip with its later keyframes. */
    @Test
    fun pipSplitLeavesTwoLayersThatMeetAtThePlayhead() {
        val (editor, pipMenu, pip) = openWithLayer { it.source.keyFrameModel = KeyFrameModel().apply { addKeyFrame(0L, GLDisplayObject.Transform()); addKeyFrame(2_000_000L, GLDisplayObject.Transform()) } }
        val viewModel = editor.editorViewModel
        seek(editor, 1_500_000L)
        menuItemView(pipMenu) { it is EditorMenuItem.SplitAltButton }.performClick()
        idleUntil { viewModel.pipTrims.size == 2 }

        val first = viewModel.getPipTrim(pip.id)!!
        val second = viewModel.pipTrims.single { it.id != pip.id }
        assertEquals(500_000L to 1_500_000L, first.anchor.startPresentationTimeUsInWorld to first.anchor.endPresentationTimeUs)
        assertEquals(1_500_001L to 3_500_000L, second.anchor.startPresentationTimeUsInWorld to second.anchor.endPresentationTimeUs)
        assertEquals(viewModel.getMediaPlayInfos().first().hash to 1_500_001L, second.anchor.mediaKey to second.anchor.originalPresentationTimeUs)
        assertEquals(0L to 1_000_000L, first.source.mediaPlayInfo.trimInfo.let { it.trimStartTimeUs to it.trimEndTimeUs })
        assertEquals(1_000_001L to 3_000_000L, second.source.mediaPlayInfo.trimInfo.let { it.trimStartTimeUs to it.trimEndTimeUs })
        assertEquals(listOf(0L), first.source.keyFrameModel!!.keyFrameList.map { it.startPresentationTime })
        assertEquals(listOf(999_999L), second.source.keyFrameModel!!.keyFrameList.map { it.startPresentationTime })
        assertEquals(second.id, pipMenu.pipViewModel.selectedId)
    }

    /** Copy puts a second layer of the layer's clip (its own copy of it) right after the layer, for the layer's length. */
    @Test
    fun pipCopyPutsACopyLayerAfterTheLayer() {
        val (editor, pipMenu, pip) = openWithLayer()
        val viewModel = editor.editorViewModel
        menuItemView(pipMenu) { it is EditorMenuItem.CopyExpandableButton }.performClick()
        idleUntil { viewModel.pipTrims.size == 2 }

        val copy = viewModel.pipTrims.single { it.id != pip.id }
        assertEquals(3_500_001L to 6_500_001L, copy.anchor.startPresentationTimeUsInWorld to copy.anchor.endPresentationTimeUs)
        assertEquals(pip.source.mediaPlayInfo.filepath, copy.source.mediaPlayInfo.filepath)
        assertNotEquals(pip.source.infoHash, copy.source.infoHash)
        assertEquals(500_000L to 3_500_000L, pip.anchor.startPresentationTimeUsInWorld to pip.anchor.endPresentationTimeUs)
        assertEquals(copy.id, pipMenu.pipViewModel.selectedId)
    }

    /** Cut from now moves the layer's start to the play head, cut until now its end; the layer's clip is cut with it. */
    @Test
    fun pipCutsMoveTheLayersEdgesToThePlayhead() {
        val (editor, pipMenu, pip) = openWithLayer()
        val layer = { editor.editorViewModel.getPipTrim(pip.id)!! }
        seek(editor, 1_500_000L)
        menuItemView(pipMenu) { it is EditorMenuItem.CutFromNowTabButton }.performClick()
        idleUntil { layer().anchor.startPresentationTimeUsInWorld == 1_500_000L }
        seek(editor, 3_000_000L)
        // The menu takes one tap in 100 ms (of the clock, not the looper's).
        Thread.sleep(150)
        menuItemView(pipMenu) { it is EditorMenuItem.CutUntilNowTabButton }.performClick()
        idleUntil { layer().anchor.endPresentationTimeUs == 3_000_000L }

        assertEquals(1_500_000L to 3_000_000L, layer().anchor.startPresentationTimeUsInWorld to layer().anchor.endPresentationTimeUs)
        assertEquals(1_000_000L to 2_500_000L, layer().source.mediaPlayInfo.trimInfo.let { it.trimStartTimeUs to it.trimEndTimeUs })
    }

    /** Keyframe delete takes the layer's keyframe at the play head out, and the button turns back into add. */
    @Test
    fun pipKeyframeDeleteTakesTheKeyframeAtThePlayheadOut() {
        val (editor, pipMenu, pip) = openWithLayer { it.source.keyFrameModel = KeyFrameModel().apply { addKeyFrame(1_000_000L, GLDisplayObject.Transform()); addKeyFrame(2_000_000L, GLDisplayObject.Transform()) } }
        seek(editor, 1_500_000L)
        menuItemView(pipMenu) { it is EditorMenuItem.KeyframeDeleteButton }.performClick()
        idleUntil { button(pipMenu) { it is EditorMenuItem.KeyframeAddButton } != null }

        assertEquals(listOf(2_000_000L), editor.editorViewModel.getPipTrim(pip.id)!!.source.keyFrameModel!!.keyFrameList.map { it.startPresentationTime })
        assertNull(button(pipMenu) { it is EditorMenuItem.KeyframeDeleteButton })
    }

    /** The layer's voice changer follows its clip file's tracks, as the clip menu's does: a file of three tracks greys it as unavailable. */
    @Test
    fun pipVoiceChangerIsUnavailableForAClipFileOfThreeTracks() {
        val (editor, pipMenu, _) = openWithLayer(tracks = 3)
        val voice = { pipMenu.submenuViewModel.getSelectedSubMenu()?.items?.firstOrNull { it is EditorMenuItem.VoiceChangerTypeButton } }
        seek(editor, 1_000_000L)
        idleUntil { voice()?.isEnabled == false }

        assertFalse(voice()!!.isEnabled)
        assertEquals(EditorMenuType.voiceChangerUnavailableMessage, voice()!!.label)
    }

    /**
     * Reverse on a selected video layer, as the clip menu's reverse: the layer's clip plays its
     * reversed file (here one made before, which the reverse takes again; Robolectric's codecs give
     * no pictures to transcode), as one undo step that undo takes back.
     */
    @Test
    fun pipReversePlaysTheLayersClipFromItsReversedFile() {
        val (editor, pipMenu, pip) = openWithLayer()
        val viewModel = editor.editorViewModel
        viewModel.onStackChanged(EditorLabel.PipLabel.PipButtonLabel)
        val reversed = viewModel.internalFileProvider.getReversePath(pip.source.mediaPlayInfo.videoResolution.srcFilePath.hashCode())
        File(reversed).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(16))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(reversed), MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720), ByteArray(16))
        for (source in listOf(DataSource.toDataSource(reversed), DataSource.toDataSource(ApplicationProvider.getApplicationContext(), Uri.fromFile(File(reversed)))))
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
        val clip = { viewModel.getPipTrim(pip.id)!!.source.mediaPlayInfo }
        seek(editor, 1_000_000L)
        menuItemView(pipMenu) { it is EditorMenuItem.ReversePlayTabButton }.performClick()
        idleUntil { clip().videoResolution.reverse }

        assertEquals(reversed, clip().filepath)
        tapEditorButton(editor, R.id.undo)
        assertFalse(clip().videoResolution.reverse)
    }

    /**
     * The paused editor on a 10 s video (its file of [tracks] tracks, when given) with a layer of it
     * from 0.5 s for 3 s ([setUp] before it is stored), selected in the PIP menu.
     */
    private fun openWithLayer(tracks: Int? = null, setUp: (PipTrim) -> Unit = {}): Triple<MediaFragment, PipEditorFragment, PipTrim> {
        val video = deviceVideo()
        val sources = listOf(DataSource.toDataSource(video.path), DataSource.toDataSource(ApplicationProvider.getApplicationContext(), Uri.fromFile(File(video.path))))
        if (tracks != null) for (source in sources) ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, tracks.toString())
        val editor = openPausedEditor(Project.create(listOf(video)))
        val info = editor.editorViewModel.getMediaPlayInfos().first()
        val pip = PipTrim.createTrim(info.hash, 500_000L, 500_000L, 3_000_000L, PipTrim.Source.createSource(info, info.copy(false)), 0, TrimExpressionType.DRAWER).also(setUp)
        editor.editorViewModel.updateTrim(pip)
        val pipMenu = openEditorMenu<PipEditorFragment>(editor, EditorMenuType.PIP)
        pipMenu.pipViewModel.setSelectedId(pip.id)
        return Triple(editor, pipMenu, pip)
    }

    /** A video of 10 s, 1280x720, as the device's media store describes it. */
    private fun video(): VideoItem {
        val file = File(ApplicationProvider.getApplicationContext<android.content.Context>().filesDir, "clip.mp4")
        file.writeBytes(ByteArray(16))
        val keys = mapOf(
            MediaMetadataRetriever.METADATA_KEY_DURATION to "10000",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1280",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "720",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0",
            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes",
            MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes"
        )
        val sources = listOf(
            DataSource.toDataSource(file.path),
            DataSource.toDataSource(ApplicationProvider.getApplicationContext(), Uri.fromFile(file))
        )
        for (source in sources) for ((key, value) in keys) ShadowMediaMetadataRetriever.addMetadata(source, key, value)
        return VideoItem(file.path, 10_000L, 1280, 720, 7L, MediaItemType.VIDEO)
    }

    /** The view of the PIP menu's shown button that [matches], scrolled into the list (null while not shown). */
    private fun button(menu: PipEditorFragment, matches: (EditorMenuItem) -> Boolean): View? {
        val position = menu.submenuViewModel.getSelectedSubMenu()?.items.orEmpty().indexOfFirst(matches)
        if (position < 0) return null
        menu.commonBinding.menuRecyclerView.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return menu.commonBinding.menuRecyclerView.findViewHolderForAdapterPosition(position)?.itemView
    }

    private fun seek(editor: MediaFragment, timeUs: Long) {
        editor.editorViewModel.seekTo(timeUs)
        idleUntil { editor.editorViewModel.transitionFlow.value!!.timeline == timeUs }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openPipMenu(editor: MediaFragment): PipEditorFragment {
        editor.openMenu(EditorMenuType.PIP)
        idleUntil { editor.childFragmentManager.findFragmentByTag(EditorMenuType.PIP.name)?.isResumed == true }
        return editor.childFragmentManager.findFragmentByTag(EditorMenuType.PIP.name) as PipEditorFragment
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
