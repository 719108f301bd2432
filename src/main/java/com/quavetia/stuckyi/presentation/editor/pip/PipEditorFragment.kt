package com.quavetia.stuckyi.presentation.editor.pip

import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.transform.PipTransformLayout
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.chromakey.ChromakeyFragment
import com.quavetia.stuckyi.presentation.editor.chromakey.ChromakeyParam
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDisplay
import com.quavetia.plugin.media.codec.common.SearchType
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.updatePipTrim
import javax.inject.Inject
import com.quavetia.stuckyi.presentation.viewmodel.getPipTrim
import com.quavetia.stuckyi.presentation.viewmodel.replacePipMedia
import com.quavetia.stuckyi.presentation.viewmodel.findTrackIndex
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import unnamed.EditorMenuItem
import unnamed.FilterEditFragment
import unnamed.FilterEditorFragment
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionFragment
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionMenuFragment
import unnamed.SubMenuFragment
import unnamed.SubMenuPipBinding
import unnamed.TimelineEditorBinding
import unnamed.VoiceChangeFragment

/**
 * The PIP menu of the editor: it works on one PIP layer (the one opened, else the selected one)
 * and opens the layer's tools (mask, blend, opacity, arrangement, volume, rotation, speed, filter,
 * motion) in its sub-menu area, its clip picker to replace the clip; it splits, copies, cuts and
 * deletes the layer.
 */
class PipEditorFragment : SubMenuFragment<SubMenuPipBinding>() {

    @Inject
    lateinit var pipViewModel: PipTrimViewModel

    @Inject
    lateinit var mediaPickerViewModel: MediaPickerViewModel

    override val editorMenuType: EditorMenuType = EditorMenuType.PIP

    override val itemSpacing: Int = DisplayUtil.dipToPx(70.0f).toInt()

    override val itemPadding: Int = 0

    override val reverseLabel: EditorLabel = EditorLabel.PipLabel.ReversePlayPipLabel

    /** The layer the menu works on: the one it was opened for, else the selected one. */
    private val pipTrimId: Int?
        get() = arguments?.getInt(KEY_INDEX, -1)?.takeIf { it >= 0 } ?: pipViewModel.selectedId

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SubMenuPipBinding =
        SubMenuPipBinding.inflate(inflater, container, false)

    override fun createCommonBinding(view: View): TimelineEditorBinding = TimelineEditorBinding.bind(view)

    override fun onRestoreState(savedInstanceState: Bundle?) {
        pipViewModel.setSelectedId(pipTrimId)
    }

    override fun bindViewModels() {
        // A clip picked in the replace picker (pip mode) takes the place of this layer's clip.
        pipViewModel.mediaPlayInfoSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ info ->
                val trim = pipTrimId?.let { mediaViewModel.getPipTrim(it) } ?: return@subscribe
                mediaViewModel.replacePipMedia(trim, info)
                mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.ReplaceButtonLabel)
            }, { it.printStackTrace() })
            .addTo(disposables)
        // A gallery clip picked in the add picker (pip mode re-emits its mode on each pick) lands
        // as a new layer at the picker's time.
        mediaPickerViewModel.modeFlow
            .filter { it.isPip && !it.isReplaceModeActive }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ addPickedPip() }, { it.printStackTrace() })
            .addTo(disposables)
        // A selected layer shows its own menu (its tools), an unselected one the PIP menu's; the
        // layer menu's buttons follow whether the playhead is on the layer, as the clip menu's
        // follow the clip under it.
        pipViewModel.pipTrimIdFlow
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showLayerMenu(mediaViewModel.getPipTrim(it)) }, { it.printStackTrace() })
            .addTo(disposables)
        // The layer box over the preview takes the selected layer at the play head: its keyframes
        // put their place there (into the layer's pipTransform) as the play head moves.
        binding.transformLayout.adapter = object : PipTransformLayout.Adapter {
            override fun getCurrentTime(): Long = mediaViewModel.frameCounter.get()
            override fun getTrim(trimId: Int): PipTrim? = mediaViewModel.getPipTrim(trimId)
            override fun getTrims(): List<PipTrim> = mediaViewModel.pipTrims
        }
        mediaViewModel.transitionFlow
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateLayerMenu(it.timeline); binding.transformLayout.onPlaybackTimeChanged(it.timeline, pipViewModel.selectedId) }, { it.printStackTrace() })
            .addTo(disposables)
        bindReverse()
    }

    private fun showLayerMenu(trim: PipTrim?) {
        if (trim == null) return submenuViewModel.resetMenuType()
        submenuViewModel.setKeyFrameMenu(trim.hasKeyframe())
        updateLayerMenu(mediaViewModel.frameCounter.get())
    }

    /**
     * The selected layer's reverse, speed, volume and voice buttons are on only while the playhead
     * is on the layer (for a video); the voice button also needs at most two tracks in the layer's
     * clip file, as the clip menu's does.
     */
    private fun updateLayerMenu(timeUs: Long) {
        val trim = pipViewModel.selectedId?.let { mediaViewModel.getPipTrim(it) } ?: return
        val tracks = mediaViewModel.findTrackIndex(trim.source.infoHash) ?: 0
        submenuViewModel.updatePipMenu(trim.takeIf { timeUs in it.anchor }, tracks)
    }

    /**
     * Puts the last picked clip (a gallery clip, or a stock clip once downloaded) on a new PIP
     * layer from the picker's time (the playhead when it opened) on the clip playing there, for
     * the clip's length up to the project's end, selects it and closes the picker.
     */
    private fun addPickedPip() {
        val picked = mediaPickerViewModel.selectedItemsValue.lastOrNull()
        val item = (picked as? LoaderItem.VideoItemEntry)?.videoItem ?: (picked as? LoaderItem.BridgeEntry)?.videoItem ?: return
        val start = mediaPickerViewModel.timestamp ?: mediaViewModel.frameCounter.get()
        val anchor = mediaViewModel.mediaRepository.findMediaPlayInfoAtTime(start, SearchType.SECONDARY) ?: return
        val info = MediaPlayInfo.create(
            VideoResolution(
                srcFilePath = item.path,
                yuvScale = item.type == MediaItemType.IMAGE,
                mediaType = item.type,
                stockInfo = item.stockInfo
            )
        )
        val duration = info.duration.coerceAtMost(mediaViewModel.projectDurationUs - start).takeIf { it > 0 } ?: return
        val trim = PipTrim.createTrim(
            anchor.hash,
            anchor.getOriginalPresentationTimeUs(start),
            start,
            duration,
            PipTrim.Source.createSource(anchor, info),
            0,
            TrimExpressionType.DRAWER
        )
        mediaViewModel.updatePipTrim(trim)
        pipViewModel.setSelectedId(trim.id)
        mediaViewModel.onStackChanged(EditorLabel.PipLabel.PipButtonLabel)
        (childFragmentManager.findFragmentByTag("VideoLoaderDialog") as? VideoLoaderDialog)?.dismissAllowingStateLoss()
    }

    override fun onNavigatorReady() {
        pipTrimId?.let { pipViewModel.setSelectedId(it) }
    }

    override fun onItemSelected(item: EditorMenuItem) {
        // A dimmed button only shows its reason, as the clip menu's do.
        if (!item.isEnabled) return mediaViewModel.showToast(item.label.orEmpty())
        // The add button opens the clip picker in PIP mode at the playhead.
        if (item is EditorMenuItem.PipButton) {
            return VideoLoaderDialog.newInstance(pipMode = true, bridgeEnabled = true)
                .apply { setDisplay(VideoLoaderDisplay(show = true, timeline = mediaViewModel.frameCounter.get())) }
                .show(childFragmentManager, "VideoLoaderDialog")
        }
        val trimId = pipTrimId ?: return
        when (item) {
            is EditorMenuItem.MaskButton -> openTool("PipMaskFragment") { PipMaskFragment.newInstance(trimId) }
            is EditorMenuItem.BlendingButton -> openTool("PipBlendFragment") { PipBlendFragment.newInstance(trimId) }
            is EditorMenuItem.OpacityButton -> openTool("PipOpacityFragment") { PipOpacityFragment.newInstance(trimId) }
            is EditorMenuItem.ArrangementButton -> openTool("PipArrangeFragment") { PipArrangeFragment.newInstance(trimId) }
            is EditorMenuItem.ChromakeyButton -> openTool("ChromakeyFragment") { ChromakeyFragment.create(ChromakeyParam.Pip(trimId)) }
            // The filter list in its PIP mode (told by this tag), on the selected layer.
            is EditorMenuItem.FilterButton -> openTool("EditorFilterFragment_PIP") { FilterEditorFragment.newInstance(mediaViewModel.frameCounter.get()) }
            // The adjust page in its PIP mode (told by this tag) edits the layer whose clip hash currentMediaHash gives.
            is EditorMenuItem.AdjustTypeButton -> mediaViewModel.getPipTrim(trimId)?.let {
                mediaViewModel.currentMediaHash.onNext(it.source.infoHash)
                openTool("PiPCustomFilterFragment") { FilterEditFragment.create() }
            }
            // The voice changer in its PIP mode finds the layer by its clip hash in lastTrimId.
            is EditorMenuItem.VoiceChangerTypeButton -> mediaViewModel.getPipTrim(trimId)?.let {
                mediaViewModel.lastTrimId = it.source.infoHash
                openTool("VoiceChangerFragment") { VoiceChangeFragment.newInstance("FROM_PIP") }
            }
            // The clip menu's reverse, on the layer's clip (setReverse finds it by its hash).
            is EditorMenuItem.ReversePlayTabButton -> reversePlay { mediaViewModel.getPipTrim(trimId)?.source?.mediaPlayInfo }
            // The clip picker in PIP replace mode: the picked clip comes back through mediaPlayInfoSubject.
            is EditorMenuItem.ReplaceButton -> VideoLoaderDialog.newInstance(pipMode = true, bridgeEnabled = true)
                .apply { setDisplay(VideoLoaderDisplay(show = true, timeline = mediaViewModel.frameCounter.get(), isReplaceMode = true)) }
                .show(childFragmentManager, "VideoLoaderDialog")
            is EditorMenuItem.DeleteTabButton -> mediaViewModel.getPipTrim(trimId)?.let {
                mediaViewModel.removeTrim(it)
                pipViewModel.setSelectedId(null)
                mediaViewModel.onStackChanged(EditorLabel.PipLabel.RemovePipLabel)
            }
            // A keyframe of the layer's place at the play head (its time counted from the layer's start), as a rotate of a layer with keyframes records one; the button turns into delete.
            is EditorMenuItem.KeyframeAddButton -> mediaViewModel.getPipTrim(trimId)?.let { trim ->
                val transform = trim.source.pipTransform
                (trim.source.keyFrameModel ?: KeyFrameModel().also { trim.source.keyFrameModel = it }).addKeyFrame(
                    mediaViewModel.frameCounter.get() - trim.anchor.startPresentationTimeUsInWorld,
                    GLDisplayObject.Transform(transform.translateX, transform.translateY, transform.userRotationF, transform.scaleX, transform.scaleY, RectF(transform.cropNormalizedRectF))
                )
                mediaViewModel.updatePipTrim(trim)
                submenuViewModel.deselectKeyFrameMenu()
                mediaViewModel.onStackChanged(EditorLabel.PipLabel.KeyframePipLabel)
            }
            // The layer's keyframe at the play head goes, as the other menus' keyframe delete takes it; the button turns back into add.
            is EditorMenuItem.KeyframeDeleteButton -> mediaViewModel.getPipTrim(trimId)?.let { trim ->
                val time = mediaViewModel.frameCounter.get() - trim.anchor.startPresentationTimeUsInWorld
                trim.source.keyFrameModel?.takeIf { it.hasKeyFrame(time) }?.removeFrame(time) ?: return
                mediaViewModel.updatePipTrim(trim)
                submenuViewModel.removeKeyFrameMenu()
                mediaViewModel.onStackChanged(EditorLabel.PipLabel.KeyframePipLabel)
            }
            // Cut from now / until now: the layer's start / end moves to the play head, as a drag of its handle moves it.
            is EditorMenuItem.CutFromNowTabButton, is EditorMenuItem.CutUntilNowTabButton -> mediaViewModel.getPipTrim(trimId)?.let { trim ->
                val fromNow = item is EditorMenuItem.CutFromNowTabButton
                cutLayer(trim, submenuViewModel.lastSelectedTime - if (fromNow) trim.anchor.startPresentationTimeUsInWorld else trim.anchor.endPresentationTimeUs, fromNow)
                mediaViewModel.onStackChanged(if (fromNow) EditorLabel.PipLabel.CutFromNowPipLabel else EditorLabel.PipLabel.CutUntilNowPipLabel)
            }
            // Split, as the mosaic split: a copy of the layer goes on just after the play head (its clip and keyframes from there), the layer ends at the play head.
            is EditorMenuItem.SplitAltButton -> mediaViewModel.getPipTrim(trimId)?.takeIf { submenuViewModel.lastSelectedTime in it.anchor }?.let { trim ->
                val start = submenuViewModel.lastSelectedTime + TimelineNavigator.TIMELINE_GUIDE_CENTER_LINE_OFFSET
                val source = copySource(trim)
                source.mediaPlayInfo.trimInfo.trimStartTimeUs += ((start - trim.anchor.startPresentationTimeUsInWorld) * source.mediaPlayInfo.speed).toLong()
                source.keyFrameModel?.splitKeyframe(start - trim.anchor.startPresentationTimeUsInWorld)
                val second = placeLayer(source, start, trim.anchor.endPresentationTimeUs - start, trim) ?: return
                cutLayer(trim, submenuViewModel.lastSelectedTime - trim.anchor.endPresentationTimeUs, false)
                pipViewModel.setSelectedId(second.id)
                mediaViewModel.onStackChanged(EditorLabel.PipLabel.SplitPipLabel)
            }
            // Copy, as the effect copy: a copy of the layer follows it, for its length within the project.
            is EditorMenuItem.CopyExpandableButton -> mediaViewModel.getPipTrim(trimId)?.let { trim ->
                val source = copySource(trim)
                val copy = placeLayer(source, trim.anchor.endPresentationTimeUs + TimelineNavigator.TIMELINE_GUIDE_CENTER_LINE_OFFSET, trim.anchor.duration, trim) ?: return
                pipViewModel.setSelectedId(copy.id)
                mediaViewModel.onStackChanged(EditorLabel.PipLabel.CopyPipLabel)
            }
            is EditorMenuItem.EditorMenuModeButton -> when (item.menuType) {
                EditorMenuType.MEDIA_AUDIO_AMPLIFICATION -> openTool("PipAudioAmplificationFragment") { PipAudioAmpFragment.newInstance() }
                EditorMenuType.CANVAS_ROTATE -> openTool("PipRotateFragment") { PipRotateFragment.create() }
                EditorMenuType.MEDIA_SPEED -> openTool("PipSpeedFragment") { PipSpeedFragment.create() }
                EditorMenuType.TRACK_MOTION -> openTool("TrackMotionMenuFragment_PIP") { TrackMotionMenuFragment.newInstance(TrackMotionFragment.TrackParam.Pip) }
                else -> Unit
            }
            else -> Unit
        }
    }

    /** Moves the layer's start ([fromStart]) or end by [delta], its clip's trim with it, as a drag of its handle does. */
    private fun cutLayer(trim: PipTrim, delta: Long, fromStart: Boolean) =
        changeTimeTrimLayer(mediaViewModel, navigator, trim.id, delta, fromStart)

    /** The layer's source for a new layer: its own copy of the clip. */
    private fun copySource(trim: PipTrim): PipTrim.Source = trim.source.copy().apply { mediaPlayInfo = mediaPlayInfo.copy(false) }

    /**
     * A new layer of [source] from [start] on the clip playing there, for [duration] up to the
     * project's end, drawn as [like] is (its motion fitted to the new length); null from the project's end on.
     */
    private fun placeLayer(source: PipTrim.Source, start: Long, duration: Long, like: PipTrim): PipTrim? {
        val length = duration.coerceAtMost(mediaViewModel.projectDurationUs - start).takeIf { it > 0 } ?: return null
        val anchor = mediaViewModel.mediaRepository.findMediaPlayInfoAtTime(start, SearchType.SECONDARY) ?: return null
        val trim = PipTrim.createTrim(
            anchor.hash,
            anchor.getOriginalPresentationTimeUs(start),
            start,
            length,
            source,
            like.order,
            like.expressionType
        )
        trim.adjustMotionDuration(like.anchor.duration)
        mediaViewModel.updatePipTrim(trim)
        return trim
    }

    private fun openTool(tag: String, supplier: () -> Fragment) {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        addChildFragment(R.id.sub_menu_fragment, tag, supplier)
    }

    /** Closes the open tool, if any. */
    override fun popSubMenu() {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        }
    }

    override fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            popSubMenu()
            return false
        }
        return true
    }

    companion object {
        private const val KEY_INDEX = "pipTrimIndex"
        private const val KEY_OPEN_EDIT_MODE = "openEditMode"

        /** The menu for the PIP layer with this id (or the selected one when null). */
        fun createFragment(index: Int?, openEditMode: Boolean): PipEditorFragment = PipEditorFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_INDEX, index ?: -1)
                putBoolean(KEY_OPEN_EDIT_MODE, openEditMode)
            }
        }
    }
}
