package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.openEditor
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.tapEditorButton
import com.quavetia.stuckyi.tapApplyAll
import com.quavetia.stuckyi.deviceVideo
import com.quavetia.stuckyi.allFragments
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionFragment
import com.quavetia.stuckyi.presentation.home.HomeActivity
import localapi.LocalApiServer
import org.robolectric.Robolectric
import unnamed.EffectCategory
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.codec.common.FlipCheck
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.view.CenterPointSeekBar
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.viewmodel.findDecoderTrimFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationModel
import unnamed.EditorMenuItem
import unnamed.SubMenuAdapter
import unnamed.ViewBindingFragment

/**
 * The clip menu's tools in their screens: each opens from the clip menu's button on the selected
 * clip, its control changes that clip, and its submit closes the screen as one undo step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class ClipToolsTest {

    /** Opens the editor on [item], selects its clip, opens the clip menu and taps its [tool] button. */
    private fun openTool(item: VideoItem, tool: EditorMenuType, tag: String, count: Int = 1): Pair<MediaFragment, Fragment> {
        val editor = openEditor(Project.create(List(count) { item }))
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == count }
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.setSelectedInfo(viewModel.getMediaPlayInfos().first().hash)
        val clipMenu = openEditorMenu<ViewBindingFragment>(editor, EditorMenuType.MEDIA_TRIM)
        val buttons = clipMenu.requireView().findViewById<RecyclerView>(R.id.menuRecyclerView)
        idleUntil { (buttons.adapter as SubMenuAdapter).items.orEmpty().any { (it as? EditorMenuItem.EditorMenuButton)?.menuType == tool } }
        val position = (buttons.adapter as SubMenuAdapter).items!!.indexOfFirst { (it as? EditorMenuItem.EditorMenuButton)?.menuType == tool }
        buttons.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        buttons.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idleUntil { clipMenu.childFragmentManager.findFragmentByTag(tag)?.view != null }
        return editor to clipMenu.childFragmentManager.findFragmentByTag(tag)!!
    }

    private fun clip(editor: MediaFragment): MediaPlayInfo = editor.editorViewModel.getMediaPlayInfos().first()

    /** The speed screen's bar, dragged to its right end and let go, gives the clip that speed. */
    @Test
    fun speedBarSetsTheClipsSpeed() {
        val (editor, speed) = openTool(deviceVideo(), EditorMenuType.MEDIA_SPEED, "MediaSpeedFragment")
        val bar = speed.requireView().findViewById<CenterPointSeekBar>(R.id.speedSeekBar)
        idleUntil { bar.width > 0 }
        val y = bar.height - 4f
        val thumb = bar.width / 2f
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, thumb, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_MOVE, bar.width.toFloat(), y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 20L, MotionEvent.ACTION_UP, bar.width.toFloat(), y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(clip(editor).speed > 1.0)
        // The timeline is laid out again: the clip plays its 10 s in less.
        assertEquals(10_000_000.0 / clip(editor).speed, editor.editorViewModel.projectDurationUs.toDouble(), 50_000.0)

        speed.requireView().findViewById<View>(R.id.submit).performClick()
        idleUntil { speed.view == null }
        tapEditorButton(editor, R.id.undo)
        assertEquals(1.0, clip(editor).speed, 0.001)
        assertEquals(10_000_000.0, editor.editorViewModel.projectDurationUs.toDouble(), 50_000.0)
    }

    /** The clip menu's copy puts a copy of the selected clip right after it, the clips after it moving on; undo takes it out. */
    @Test
    fun copyPutsTheClipAgainAfterItAsOneUndoStep() {
        val editor = openPausedEditor(Project.create(List(2) { deviceVideo() }))
        val viewModel = editor.editorViewModel
        idleUntil { viewModel.getMediaPlayInfos().size == 2 }
        val (first, second) = viewModel.getMediaPlayInfos().map { it.hash }
        viewModel.setSelectedInfo(first)
        val clipMenu = openEditorMenu<ViewBindingFragment>(editor, EditorMenuType.MEDIA_TRIM)
        menuItemView(clipMenu) { it is EditorMenuItem.CopyButton }.performClick()
        idleUntil { viewModel.getMediaPlayInfos().size == 3 }
        val (original, copy, next) = viewModel.getMediaPlayInfos()
        assertEquals(listOf(first, second), listOf(original.hash, next.hash))
        assertEquals(original.filepath, copy.filepath)
        assertEquals(original.worldEndTimeUs + 1, copy.offsetTimeUs)
        assertEquals(copy.worldEndTimeUs + 1, next.offsetTimeUs)

        tapEditorButton(editor, R.id.undo)
        assertEquals(listOf(first, second), viewModel.getMediaPlayInfos().map { it.hash })
    }

    /** Drags [bar]'s thumb from its start to [fraction] of its width and lets it go. */
    private fun drag(bar: SeekBar, fraction: Float) {
        val y = bar.height / 2f
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * fraction
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, bar.paddingLeft.toFloat(), y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_MOVE, x, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 20L, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The scale screen's slider, dragged up, zooms the clip in. */
    @Test
    fun scaleSliderZoomsTheClip() {
        val (editor, scale) = openTool(VideoViewItem.firstItem.data, EditorMenuType.CANVAS_SCALE, "EditorScaleFragment")
        val slider = scale.requireView().findViewById<SeekBar>(R.id.scale_slider)
        idleUntil { slider.width > 0 }
        drag(slider, 0.9f)
        assertTrue(clip(editor).transform.scale > 1.5f)

        scale.requireView().findViewById<View>(R.id.submit).performClick()
        idleUntil { scale.view == null }
        tapEditorButton(editor, R.id.undo)
        assertEquals(1.0f, clip(editor).transform.scale, 0.001f)
    }

    /** The rotate screen's quarter turn turns the clip by 90 degrees, its flip mirrors it. */
    @Test
    fun rotateAndFlipTurnAndMirrorTheClip() {
        val (editor, rotate) = openTool(VideoViewItem.firstItem.data, EditorMenuType.CANVAS_ROTATE, "CanvasRotateFragment")
        rotate.requireView().findViewById<View>(R.id.rotate_next).performClick()
        rotate.requireView().findViewById<View>(R.id.flip_horizontal).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(90f, clip(editor).transform.userRotationF, 0.001f)
        assertEquals(FlipCheck.flipHorizontal(0), clip(editor).transform.flip)
        assertEquals(90f, editor.editorViewModel.findDecoderTrimFor(clip(editor))!!.source.transform.userRotationF, 0.001f)

        rotate.requireView().findViewById<View>(R.id.submit).performClick()
        idleUntil { rotate.view == null }
        tapEditorButton(editor, R.id.undo)
        assertEquals(0f, clip(editor).transform.userRotationF, 0.001f)
        assertEquals(0, clip(editor).transform.flip)
        assertEquals(0f, editor.editorViewModel.findDecoderTrimFor(clip(editor))!!.source.transform.userRotationF, 0.001f)
    }

    /** The volume screen's slider sets the clip's volume (up to twice its own); its speaker button mutes the clip. */
    @Test
    fun volumeSliderAndMuteSetTheClipsSound() {
        val (editor, volume) = openTool(deviceVideo(), EditorMenuType.MEDIA_AUDIO_AMPLIFICATION, "MediaAudioAmplificationFragment")
        val slider = volume.requireView().findViewById<SeekBar>(R.id.audio_amp_slider)
        idleUntil { slider.width > 0 && slider.isEnabled }
        // The clip's own volume (100%) stands in the middle of the slider, which goes up to 200%.
        assertEquals(slider.max / 2, slider.progress)
        drag(slider, 0.75f)
        assertEquals(slider.progress / 100.0, clip(editor).audioAmpRate, 0.001)
        assertTrue(clip(editor).audioAmpRate > 1.0)

        volume.requireView().findViewById<View>(R.id.audio_amp_icon_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(clip(editor).muteSound)
        assertEquals(0, slider.progress)

        volume.requireView().findViewById<View>(R.id.submit).performClick()
        idleUntil { volume.view == null }
        tapEditorButton(editor, R.id.undo)
        assertEquals(1.0, clip(editor).audioAmpRate, 0.001)
        assertTrue(!clip(editor).muteSound)
    }

    /** The volume screen's speaker shows the volume icon while the clip sounds and the mute icon once its button mutes it. */
    @Test
    fun speakerIconShowsWhetherTheClipIsMuted() {
        val (_, volume) = openTool(deviceVideo(), EditorMenuType.MEDIA_AUDIO_AMPLIFICATION, "MediaAudioAmplificationFragment")
        val slider = volume.requireView().findViewById<SeekBar>(R.id.audio_amp_slider)
        idleUntil { slider.width > 0 && slider.isEnabled }
        val icon = volume.requireView().findViewById<ImageView>(R.id.audio_amp_icon)
        val shows = { id: Int -> icon.drawable.constantState == volume.resources.getDrawable(id, null).constantState }
        assertTrue(shows(R.drawable.btn_volume_max))

        volume.requireView().findViewById<View>(R.id.audio_amp_icon_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shows(R.drawable.btn_volume_mute))
    }

    /** Apply to all gives every other clip the selected clip's value: the rotate screen's turn and flip, the volume screen's volume. */
    @Test
    fun applyToAllGivesEveryClipTheSelectedClipsValue() {
        val (editor, rotate) = openTool(VideoViewItem.firstItem.data, EditorMenuType.CANVAS_ROTATE, "CanvasRotateFragment", 2)
        rotate.requireView().findViewById<View>(R.id.rotate_next).performClick()
        rotate.requireView().findViewById<View>(R.id.flip_horizontal).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        tapApplyAll(rotate.requireView())
        val other = editor.editorViewModel.getMediaPlayInfos()[1]
        assertEquals(90f, other.transform.userRotationF, 0.001f)
        assertEquals(FlipCheck.flipHorizontal(0), other.transform.flip)

        val (videos, volume) = openTool(deviceVideo(), EditorMenuType.MEDIA_AUDIO_AMPLIFICATION, "MediaAudioAmplificationFragment", 2)
        val slider = volume.requireView().findViewById<SeekBar>(R.id.audio_amp_slider)
        idleUntil { slider.width > 0 && slider.isEnabled }
        drag(slider, 0.25f)
        tapApplyAll(volume.requireView())
        val clips = videos.editorViewModel.getMediaPlayInfos()
        assertEquals(clips[0].audioAmpRate, clips[1].audioAmpRate, 0.001)
        assertTrue(clips[1].audioAmpRate < 1.0)
    }

    /**
     * The clip menu's animation button opens the motion menu, and its frame-in button the list of
     * the API's frame-in motions (stand-in server): one pack of one motion. A tapped motion is
     * downloaded and set on the clip as its frame-in.
     */
    @Test
    fun frameInListShowsTheApisMotions() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val (editor, motionMenu) = openTool(deviceVideo(), EditorMenuType.TRACK_MOTION, "TrackMotionMenuFragment")
            motionMenu.requireView().findViewById<View>(R.id.frame_in_layout).performClick()
            val motions = { motionMenu.childFragmentManager.fragments.filterIsInstance<TrackMotionFragment>().firstOrNull() }
            val cells = {
                motions()?.let { allFragments(it.childFragmentManager) }.orEmpty()
                    .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }
                    .firstOrNull { (it.adapter?.itemCount ?: 0) > 0 }
            }
            idleUntil { cells()?.findViewHolderForAdapterPosition(0) != null } // the home screen's sticker overviews and packs
            assertEquals(1, cells()!!.adapter!!.itemCount)
            val shown = motions()!!.stickerChooserViewModel.getPackListSubject(EffectCategory.MOTION_IN.value).value!!
            assertEquals(listOf(4001L), shown.flatMap { pack -> pack.items.map { it.id } })

            ShadowChoreographer.setPaused(true) // the tapped cell's loading ring turns for ever
            cells()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val motion = { editor.editorViewModel.findDecoderTrimFor(clip(editor))?.source?.motionModel as? AnimationModel }
            repeat(4) { idleUntil { motion()?.getAnimationData(AnimationActionType.FrameIn) != null } }
            assertEquals(4001L, motion()!!.getAnimationData(AnimationActionType.FrameIn)!!.id)
        } finally {
            server.close()
        }
    }
}
