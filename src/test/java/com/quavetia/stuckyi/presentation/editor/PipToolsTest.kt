package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.allFragments
import com.quavetia.stuckyi.deviceVideo
import com.quavetia.stuckyi.idleUntil
import com.quavetia.stuckyi.menuItemView
import com.quavetia.stuckyi.openEditorMenu
import com.quavetia.stuckyi.openPausedEditor
import com.quavetia.stuckyi.seek
import com.quavetia.stuckyi.tapEditorButton
import com.quavetia.stuckyi.tapSlider
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.sticker.StickerItem.BlendType
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionFragment
import com.quavetia.stuckyi.presentation.editor.pip.PipEditorFragment
import com.quavetia.stuckyi.presentation.home.HomeActivity
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.getPipTrim
import com.quavetia.stuckyi.stack.EditorLabel
import java.io.File
import localapi.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import unnamed.EditorMenuItem

/**
 * The PIP layer menu's tools, each opened from its button on a selected layer: what it changes in
 * the layer, kept by its submit as one undo step (or put back when left without submit).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowExifInterface::class, ShadowBitmapFactoryResource::class])
class PipToolsTest {

    /** A tapped blend mode becomes the layer's; undo takes it back. */
    @Test
    fun blendTappedBecomesTheLayersBlend() {
        val (editor, pipMenu, pip) = openWithLayer()
        val blend = openTool(pipMenu, "PipBlendFragment") { it is EditorMenuItem.BlendingButton }
        val list = blend.findViewById<RecyclerView>(R.id.rc_blend)
        idleUntil { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        submit(pipMenu, blend.findViewById(R.id.submitView))

        assertEquals(BlendType.BLEND_AVERAGE, layer(editor, pip).source.blendType)
        tapEditorButton(editor, R.id.undo)
        assertEquals(BlendType.NORMAL, layer(editor, pip).source.blendType)
    }

    /** The opacity slider sets the layer's opacity; undo takes it back. */
    @Test
    fun opacitySliderSetsTheLayersOpacity() {
        val (editor, pipMenu, pip) = openWithLayer()
        val opacity = openTool(pipMenu, "PipOpacityFragment") { it is EditorMenuItem.OpacityButton }
        tapSlider(opacity.findViewById(R.id.opacity_slider), 0.3f)
        submit(pipMenu, opacity.findViewById(R.id.submitView))

        assertEquals(0.3f, layer(editor, pip).source.blendOpacity, 0.02f)
        tapEditorButton(editor, R.id.undo)
        assertEquals(1f, layer(editor, pip).source.blendOpacity, 0.001f)
    }

    /** The volume slider, let go, sets the layer's clip volume; undo takes it back. */
    @Test
    fun volumeSliderSetsTheLayersClipVolume() {
        val (editor, pipMenu, pip) = openWithLayer()
        val volume = openTool(pipMenu, "PipAudioAmplificationFragment") { (it as? EditorMenuItem.EditorMenuModeButton)?.menuType == EditorMenuType.MEDIA_AUDIO_AMPLIFICATION }
        val slider = volume.findViewById<SeekBar>(R.id.audio_amp_slider)
        tapSlider(slider, 0.3f)
        submit(pipMenu, volume.findViewById(R.id.submit))

        assertTrue(slider.progress < 100)
        assertEquals(slider.progress / 100.0, layer(editor, pip).source.mediaPlayInfo.audioAmpRate, 0.001)
        tapEditorButton(editor, R.id.undo)
        assertEquals(1.0, layer(editor, pip).source.mediaPlayInfo.audioAmpRate, 0.001)
    }

    /** The volume screen's speaker shows the volume icon while the layer's clip sounds and the mute icon once its button mutes it. */
    @Test
    fun speakerIconShowsWhetherTheLayerIsMuted() {
        val (_, pipMenu, _) = openWithLayer()
        val volume = openTool(pipMenu, "PipAudioAmplificationFragment") { (it as? EditorMenuItem.EditorMenuModeButton)?.menuType == EditorMenuType.MEDIA_AUDIO_AMPLIFICATION }
        shadowOf(Looper.getMainLooper()).idle()
        val icon = volume.findViewById<ImageView>(R.id.audio_amp_icon)
        val shows = { id: Int -> icon.drawable.constantState == volume.resources.getDrawable(id, null).constantState }
        assertTrue(shows(R.drawable.btn_volume_max))

        volume.findViewById<View>(R.id.audio_amp_icon_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shows(R.drawable.btn_volume_mute))
    }

    /** A speed tapped on the speed bar plays the layer's clip faster, the layer shorter; undo takes it back. */
    @Test
    fun speedBarSpeedsTheLayerUp() {
        val (editor, pipMenu, pip) = openWithLayer()
        val speed = openTool(pipMenu, "PipSpeedFragment") { (it as? EditorMenuItem.EditorMenuModeButton)?.menuType == EditorMenuType.MEDIA_SPEED }
        val bar = speed.findViewById<View>(R.id.speedSeekBar)
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width * 0.8f, bar.height / 2f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, bar.width * 0.8f, bar.height / 2f, 0))
        submit(pipMenu, speed.findViewById(R.id.submit))

        assertEquals(4.0, layer(editor, pip).source.mediaPlayInfo.speed, 0.001)
        assertEquals(1_250_000L, layer(editor, pip).anchor.endPresentationTimeUs)
        tapEditorButton(editor, R.id.undo)
        assertEquals(1.0, layer(editor, pip).source.mediaPlayInfo.speed, 0.001)
    }

    /** In the arrangement list the tapped layer's place goes to the selected layer: it is drawn over the other. */
    @Test
    fun arrangementPutsTheLayerOverTheTappedOne() {
        val (editor, pipMenu, pip) = openWithLayer()
        val info = editor.editorViewModel.getMediaPlayInfos().first()
        val other = PipTrim.createTrim(info.hash, 500_000L, 500_000L, 3_000_000L, PipTrim.Source.createSource(info, info.copy(false)), 1, TrimExpressionType.DRAWER)
        editor.editorViewModel.updateTrim(other)
        val arrange = openTool(pipMenu, "PipArrangeFragment") { it is EditorMenuItem.ArrangementButton }
        val list = arrange.findViewById<RecyclerView>(R.id.recycler_view)
        list.scrollToPosition(1)
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        submit(pipMenu, arrange.findViewById(R.id.submit))

        assertEquals(1 to 0, layer(editor, pip).anchor.renderOrder to layer(editor, other).anchor.renderOrder)
    }

    /** A rotation left with the tool's back button, not submitted, is taken off the layer again. */
    @Test
    fun rotationLeftWithoutSubmitIsPutBack() {
        val (editor, pipMenu, pip) = openWithLayer()
        val rotate = openTool(pipMenu, "PipRotateFragment") { (it as? EditorMenuItem.EditorMenuModeButton)?.menuType == EditorMenuType.CANVAS_ROTATE }
        rotate.findViewById<View>(R.id.rotate_next).performClick()
        idleUntil { layer(editor, pip).source.pipTransform.userRotationF == 90f }
        assertEquals(90f, layer(editor, pip).source.pipTransform.userRotationF, 0.001f)
        submit(pipMenu, rotate.findViewById(R.id.navigate))

        assertEquals(0f, layer(editor, pip).source.pipTransform.userRotationF, 0.001f)
    }

    /** A tapped mask shape becomes the layer's mask; undo takes it off. */
    @Test
    fun maskTappedBecomesTheLayersMask() {
        val (editor, pipMenu, pip) = openWithLayer()
        val mask = openTool(pipMenu, "PipMaskFragment") { it is EditorMenuItem.MaskButton }
        val list = mask.findViewById<RecyclerView>(R.id.rc_mask)
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        submit(pipMenu, mask.findViewById(R.id.submitView))

        assertEquals(MaskType.LINEAR, layer(editor, pip).source.maskData.type)
        tapEditorButton(editor, R.id.undo)
        assertEquals(MaskType.NONE, layer(editor, pip).source.maskData.type)
    }

    /** A motion tapped in the layer's motion menu (the API's motions, stand-in server) becomes the layer's frame-in. */
    @Test
    fun motionTappedBecomesTheLayersFrameIn() {
        val server = LocalApiServer.startForApp()
        try {
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            val (editor, pipMenu, pip) = openWithLayer()
            val motionMenu = openTool(pipMenu, "TrackMotionMenuFragment_PIP") { (it as? EditorMenuItem.EditorMenuModeButton)?.menuType == EditorMenuType.TRACK_MOTION }
            motionMenu.findViewById<View>(R.id.frame_in_layout).performClick()
            val cells = {
                allFragments(pipMenu.childFragmentManager).filterIsInstance<TrackMotionFragment>().flatMap { allFragments(it.childFragmentManager) }
                    .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }.firstOrNull { (it.adapter?.itemCount ?: 0) > 0 }
            }
            idleUntil { cells()?.findViewHolderForAdapterPosition(0) != null }
            ShadowChoreographer.setPaused(true) // the tapped cell's loading ring turns for ever
            cells()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val frameIn = { layer(editor, pip).source.motionModel?.getAnimationData(AnimationActionType.FrameIn) }
            repeat(4) { idleUntil { frameIn() != null } }

            assertEquals(4001L, frameIn()!!.id)
        } finally {
            server.close()
        }
    }

    /**
     * A dimmed button only shows its reason, as in the clip menu: the voice changer of a layer
     * whose clip file has three tracks tells it is unavailable and opens nothing.
     */
    @Test
    fun dimmedVoiceChangerShowsItsReasonAndOpensNothing() {
        val (editor, pipMenu, _) = openWithLayer(tracks = 3)
        val voice = { pipMenu.submenuViewModel.getSelectedSubMenu()?.items?.firstOrNull { it is EditorMenuItem.VoiceChangerTypeButton } }
        idleUntil { voice()?.isEnabled == false }
        val toasts = mutableListOf<ToastDisplay>()
        editor.editorViewModel.toastSubject.subscribe { toasts += it }
        menuItemView(pipMenu) { it is EditorMenuItem.VoiceChangerTypeButton }.performClick()
        idleUntil(10) { false }

        assertEquals(EditorMenuType.voiceChangerUnavailableMessage, toasts.lastOrNull()?.desc)
        assertNull(pipMenu.childFragmentManager.findFragmentByTag("VoiceChangerFragment"))
    }

    /**
     * The paused editor on a 10 s video (its file of [tracks] tracks, when given) with a layer of it
     * from 0.5 s for 3 s as one undo step, selected in the PIP menu, the play head on it at 1 s.
     */
    private fun openWithLayer(tracks: Int? = null): Triple<MediaFragment, PipEditorFragment, PipTrim> {
        val video = deviceVideo()
        val sources = listOf(DataSource.toDataSource(video.path), DataSource.toDataSource(ApplicationProvider.getApplicationContext(), Uri.fromFile(File(video.path))))
        if (tracks != null) for (source in sources) ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, tracks.toString())
        val editor = openPausedEditor(Project.create(listOf(video)))
        val info = editor.editorViewModel.getMediaPlayInfos().first()
        val pip = PipTrim.createTrim(info.hash, 500_000L, 500_000L, 3_000_000L, PipTrim.Source.createSource(info, info.copy(false)), 0, TrimExpressionType.DRAWER)
        editor.editorViewModel.updateTrim(pip)
        editor.editorViewModel.onStackChanged(EditorLabel.PipLabel.PipButtonLabel)
        val pipMenu = openEditorMenu<PipEditorFragment>(editor, EditorMenuType.PIP)
        pipMenu.pipViewModel.setSelectedId(pip.id)
        seek(editor, 1_000_000L)
        return Triple(editor, pipMenu, pip)
    }

    /** Taps the layer menu's button that [matches] and returns the view of the tool it opens under [tag]. */
    private fun openTool(pipMenu: PipEditorFragment, tag: String, matches: (EditorMenuItem) -> Boolean): View {
        menuItemView(pipMenu, matches).performClick()
        idleUntil { pipMenu.childFragmentManager.findFragmentByTag(tag)?.view != null }
        return pipMenu.childFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /** Taps the tool's [button] (submit or back) and waits until the tool is closed. */
    private fun submit(pipMenu: PipEditorFragment, button: View) {
        shadowOf(Looper.getMainLooper()).idle()
        button.performClick()
        idleUntil { pipMenu.childFragmentManager.fragments.isEmpty() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun layer(editor: MediaFragment, pip: PipTrim) = editor.editorViewModel.getPipTrim(pip.id)!!
}
