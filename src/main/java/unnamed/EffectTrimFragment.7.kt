package unnamed

import android.os.Bundle
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PreviewGroupTrim
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import unnamed.EventTracker.EventType
import java.util.HashMap
import java.util.concurrent.atomic.AtomicLong

class EffectTrimFragment : BaseFragment<EffectTrimBinding>(), FrameListener {

    companion object {

        /**
         * Built once on first access and shared by every instance. Both the scene anchor and the
         * group anchor are 2_000_000 µs, which is 2 seconds.
         */
        private val previewGroupTrim: PreviewGroupTrim by lazy {
            PreviewGroupTrim(
                trimList = listOf(
                    KuruSceneTrim(
                        source = KuruScene(
                            stickerId = 669404136,
                            subtitle = null,
                            url = "https://res.example/data/img/2f/00/2f00daa67f@1.0.0",
                            lipRes = null,
                            partRes = null,
                            options = StickerOption(
                                isMirrored = false,
                                isReverse = false
                            ),
                            spc = null,
                            needLipCorrect = false,
                            stickerSliderStrengthList = listOf(
                                EffectSliderStrength(
                                    label = "정도",
                                    value = 0f,
                                    minValue = 0f,
                                    maxValue = 100f
                                )
                            ),
                            speed = Speed.DEFAULT
                        ),
                        anchor = VideoTrimAnchor.createFromDurationUS(2_000_000)
                    ) as Trim
                ),
                source = VideoTrimAnchor.createFromDurationUS(2_000_000)
            )
        }

        fun newInstance(focusTrimId: Int?, isFromLayerTimeline: Boolean, isLandingMode: Boolean): EffectTrimFragment {
            return EffectTrimFragment().apply {
                arguments = Bundle().apply {
                    // A Bundle cannot hold a null Int, so a missing focus trim is stored as -1 and
                    // readers of ARG_TRIM_ID must treat -1 as "no focus".
                    putInt(ARG_TRIM_ID, focusTrimId ?: -1)
                    putBoolean(ARG_FROM_LAYER_TIMELINE, isFromLayerTimeline)
                    putBoolean(ARG_IS_LANDING_MODE, isLandingMode)
                }
            }
        }

        const val ARG_TRIM_ID = "focusTrimId"
        const val ARG_FROM_LAYER_TIMELINE = "isFromTimelineLayer"
        const val ARG_IS_LANDING_MODE = "isLandingMode"
    }

    private var selectedTrim: GroupTrim? = null

    private var savedTimeUs: Long? = null

    /**
     * Maps an analytics item id to the ids of the trims that use it.
     */
    private var analyticsTrimIds: HashMap<Long, MutableList<Int>> = hashMapOf()

    private val lastPlayTime: AtomicLong = AtomicLong(-1L)

    /**
     * This must be assigned before any menu item that calls update is handled, or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onTrimChanged: LayoutStateHolder<EditorLabel, Boolean, Unit>

    private val objectLayerListener = ObjectLayerListener()

    override fun onItemSelected(subMenuItem: MenuItem2) {
        super.onItemSelected(subMenuItem)
        // Playback is locked only when the player is ready. Every menu item passes through this
        // first.
        if (mediaViewModel.isPlayerReady) {
            mediaViewModel.setPlaybackLocked()
        }
        when (subMenuItem) {
            is MenuItem2.EffectButton -> {
                // A disabled button only shows a toast with its label. Nothing is logged or
                // changed.
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                eventTracker.logEvent(EventType.EFFECT_1_DEPTH_EFFECT)
                // The presentation time falls back to 0 when the navigator is not a
                // MediaLayerNavigatorBridge.
                setCurrentPresentationTime((navigator as? MediaLayerNavigatorBridge)?.getCurrentPresentationTime() ?: 0L)
                chooserViewModel.selectCategory(ChooserCategory.EFFECT.value, true)
                hideDetectionIfNeeded(true)
                showStickerChooser()
                onTrimChanged.update(EditorLabel.EffectLabel.EffectButtonLabel)
            }
            is MenuItem2.FaceEffectButton -> {
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                eventTracker.logEvent(EventType.EFFECT_1_DEPTH_FACE_EFFECT)
                setCurrentPresentationTime((navigator as? MediaLayerNavigatorBridge)?.getCurrentPresentationTime() ?: 0L)
                chooserViewModel.selectFaceEffectCategory()
                hideDetectionIfNeeded(true)
                showStickerChooser()
                onTrimChanged.update(EditorLabel.EffectLabel.EffectButtonLabel)
            }
            is MenuItem2.CutFromNowTabButton -> {
                selectedTrim?.let {
                    eventTracker.logEvent(EventType.EFFECT_FROMNOW)
                    // The offset is measured from the trim's world start. A selected time of
                    // 5_000_000 and a start of 3_000_000 give 2_000_000. Nothing happens when no
                    // trim is selected.
                    val playbackTime = menuViewModel.lastSelectedTime - it.anchor.startPresentationTimeUsInWorld
                    applyEffectRange(it.id, playbackTime, true, EditorLabel.EffectLabel.CutFromNowEffectLabel)
                }
            }
            is MenuItem2.CutUntilNowTabButton -> {
                selectedTrim?.let {
                    eventTracker.logEvent(EventType.EFFECT_UNTILNOW)
                    // The offset is measured from the trim's end, so it is negative when the
                    // selected time is before the end. A selected time of 5_000_000 and an end of
                    // 8_000_000 give -3_000_000.
                    val playbackTime = menuViewModel.lastSelectedTime - it.anchor.endPresentationTimeUs
                    applyEffectRange(it.id, playbackTime, false, EditorLabel.EffectLabel.CutUntilNowEffectLabel)
                }
            }
            is MenuItem2.SplitTabButton -> {
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                eventTracker.logEvent(EventType.EFFECT_SPLIT)
                // This branch requires a selected trim, because the !! throws otherwise.
                // secondStart is the part after the selected time: an end of 8_000_000 and a
                // selected time of 5_000_000 give 3_000_000. firstStart is that value negated.
                val firstStart = menuViewModel.lastSelectedTime - selectedTrim!!.anchor.endPresentationTimeUs
                val secondStart = selectedTrim!!.anchor.endPresentationTimeUs - menuViewModel.lastSelectedTime
                selectedTrim?.let {
                    val (_, nextTrim) = mediaViewModel.moveTrim(
                        id = it.id,
                        trimType = TrimType.Effect,
                        splitTime = firstStart,
                        removeFromTimeline = false,
                        needNewId = true
                    )
                    // This returns from onItemSelected entirely, so when moveTrim yields no second
                    // trim, no split trim is added and no stack change is recorded.
                    nextTrim ?: return
                    (navigator as? MediaLayerNavigatorBridge)?.showTrim(nextTrim)
                    // Adding 1 µs places the timeline just past the end of the second trim.
                    seekTimeline(nextTrim.anchor.endPresentationTimeUs + 1)
                }
                // A null result ends the handler before any seek or stack change. The new trim
                // starts at the selected time shifted by TimelineNavigator.centerX and lasts
                // secondStart.
                val splitTrim = mediaViewModel.addEffectTrim(
                    trimList = selectedTrim!!.source.copy().trimList,
                    startTimeUs = menuViewModel.lastSelectedTime + TimelineNavigator.centerX,
                    title = selectedTrim!!.source.title,
                    durationUs = secondStart,
                    speed = selectedTrim!!.source.speed,
                    effectDrawAnchor = selectedTrim!!.source.effectDrawAnchor!!.copy(),
                    categoryId = selectedTrim!!.source.categoryId,
                    needDetection = selectedTrim!!.needDetection()
                ) ?: return
                // Fall back to the default draw layer when the new trim no longer overlaps its PiP target
                if (splitTrim.isPipDrawable) {
                    splitTrim.drawAnchorHashId()?.let { codeHash ->
                        mediaViewModel.findPipTrimByHash(codeHash)?.let { pipTrim ->
                            val inRange = splitTrim.anchor.intersect(pipTrim.anchor.startPresentationTimeUsInWorld, pipTrim.anchor.endPresentationTimeUs)
                            // The default layer type depends on whether the trim needs detection.
                            if (!inRange) {
                                splitTrim.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.defaultLayerType(splitTrim.needDetection()))
                            }
                        }
                    }
                }
                // The first seek happens before selection. The option seek after showTrim repeats
                // it once the split trim is selected and shown.
                mediaViewModel.seekPlayback(splitTrim.anchor.startPresentationTimeUsInWorld)
                applyTrimSelection(splitTrim)
                (navigator as MediaLayerNavigatorBridge).showTrim(splitTrim, true)
                mediaViewModel.seekPlaybackWithOptions(splitTrim.anchor.startPresentationTimeUsInWorld)
                // Adding 1 µs places the timeline just past the new trim's end.
                seekTimeline(splitTrim.anchor.endPresentationTimeUs + 1L)
                // The stack change is recorded last, after the trim is added, selected and shown.
                mediaViewModel.onStackChanged(EditorLabel.EffectLabel.SplitEffectLabel)
            }
            is MenuItem2.CopyTabButton -> {
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                eventTracker.logEvent(EventType.EFFECT_COPY)
                val trim = mediaViewModel.addEffectTrim(
                    trimList = selectedTrim!!.source.copy().trimList,
                    startTimeUs = selectedTrim!!.anchor.endPresentationTimeUs + TimelineNavigator.centerX,
                    title = selectedTrim!!.source.title,
                    durationUs = selectedTrim!!.anchor.duration,
                    speed = selectedTrim!!.source.speed,
                    effectDrawAnchor = selectedTrim!!.source.effectDrawAnchor!!.copy(),
                    categoryId = selectedTrim!!.source.categoryId,
                    needDetection = selectedTrim!!.needDetection()
                ) ?: return
                mediaViewModel.seekPlayback(trim.anchor.startPresentationTimeUsInWorld)
                // Fall back to the default draw layer when the copy no longer overlaps its PiP target
                if (trim.isPipDrawable) {
                    trim.drawAnchorHashId()?.let { codeHash ->
                        mediaViewModel.findPipTrimByHash(codeHash)?.let { pipTrim ->
                            val inRange = trim.anchor.intersect(pipTrim.anchor.startPresentationTimeUsInWorld, pipTrim.anchor.endPresentationTimeUs)
                            if (!inRange) {
                                trim.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.defaultLayerType(trim.needDetection()))
                            }
                        }
                    }
                }
                applyTrimSelection(trim)
                (navigator as MediaLayerNavigatorBridge).showTrim(trim, true)
                mediaViewModel.seekPlaybackWithOptions(trim.anchor.startPresentationTimeUsInWorld)
                seekTimeline(trim.anchor.endPresentationTimeUs + 1L)
                mediaViewModel.onStackChanged(EditorLabel.EffectLabel.CopyEffectLabel)
            }
            is MenuItem2.DeleteAltButton -> {
                // Delete requires a selected trim, because the !! throws otherwise.
                val group = selectedTrim!!
                eventTracker.logEvent(EventType.EFFECT_DELETE)
                // Every occurrence of this trim id is removed from its analytics bucket. The key
                // is dropped once the list is empty, so the map never keeps empty lists.
                analyticsTrimIds[group.analyticsItemId]?.also { trims ->
                    trims.removeAll { id -> id == group.id }
                    if (trims.isEmpty()) {
                        analyticsTrimIds.remove(group.analyticsItemId)
                    }
                }

                showChooserIfNeeded(true)
                // The group's trim list is handed to updateTrimsAsync before the group is removed
                // from the navigator and the model.
                mediaViewModel.updateTrimsAsync(group.source.trimList)
                (navigator as MediaLayerNavigatorBridge).removeTrim(group)
                mediaViewModel.removeTrimById(group.id)
                applyTrimSelection(null)
                menuViewModel.clearSwitchFlag()
                // The current time is read after removal. Each cast throws if the navigator is not
                // a MediaLayerNavigatorBridge.
                refreshDetectionState((navigator as MediaLayerNavigatorBridge).getCurrentPresentationTime())
                refreshTimelineAt((navigator as MediaLayerNavigatorBridge).getCurrentPresentationTime())
                scrollTimelineTo((navigator as MediaLayerNavigatorBridge).getCurrentPresentationTime())
                mediaViewModel.seekPlaybackWithOptions((navigator as MediaLayerNavigatorBridge).getCurrentPresentationTime())
                mediaViewModel.onStackChanged(EditorLabel.EffectLabel.RemoveEffectLabel)
            }
            is MenuItem2.ReplaceAltButton -> {
                val group = selectedTrim ?: return
                showStickerChooserPreview()
                eventTracker.logEvent(EventType.EFFECT_REPLACE)
                // Replace assumes the group's first trim is a KuruSceneTrim. first() throws on an
                // empty list, and the cast throws for other trim types.
                val trim = group.source.trimList.first() as KuruSceneTrim
                val sourceDefault = (group.source.trimList.first() as KuruSceneTrim).source.stickerId
                val category = ChooserCategory.EFFECT.value
                // The sticker id must be non-null here or the !! throws.
                val id = sourceDefault!!
                // The strength slider is offered only when the sticker carries at least one
                // strength entry.
                val isEffect = !trim.source.stickerSliderStrengthList.isNullOrEmpty()
                chooserViewModel.selectSticker(category, stickerId = id, isReplace = true, hasStrengthSlider = isEffect)
                hideDetectionIfNeeded(true)
                showStickerChooser()
                strengthController.setStrengthList(trim.source.stickerSliderStrengthList)
                // A null sticker id is passed as 0L.
                adjustController.selectItem(trim.source.stickerId ?: 0L, StoreItemType.EFFECT)
                scheduleBannerFadeOut()
                onTrimChanged.update(EditorLabel.EffectLabel.EffectDefaultLabel)
            }
            is MenuItem2.AdjustMainButton -> {
                syncPreviewTrim()
                mediaViewModel.setEditMenu(subMenuItem)
                selectedTrim?.let { trim ->
                    strengthController.setStrengthList((trim.source.trimList.first() as KuruSceneTrim).source.stickerSliderStrengthList)
                    showAdjustmentPanel(0x1, trim)
                }
                onTrimChanged.update(EditorLabel.EffectLabel.AdjustMainEffectLabel)
                setEffectEnabled(true)
                eventTracker.logEvent(EventType.EFFECT_ADJUST)
            }
            is MenuItem2.EffectPipObjectButton -> {
                hideDetectionIfNeeded(true)
                // The listener is registered before the chooser opens, so an object picked there
                // reaches objectLayerListener.
                layerViewModel.setOnObjectSelectedListener(objectLayerListener)
                showLayerChooser()
                eventTracker.logEvent(EventType.EFFECT_OBJECT)
            }
            is MenuItem2.FillButton -> {
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                val trim = selectedTrim ?: return
                // The draw anchor is replaced in place, and updateTrim then stores the changed
                // trim under its id.
                trim.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FILL)
                mediaViewModel.updateTrim(trim.id, trim)
                menuViewModel.applyEffect(
                    trim.source.effectDrawAnchor?.effectDrawLayerType ?: EffectDrawAnchor.defaultLayerType(trim.needDetection()),
                    trim.needDetection()
                )
                // Trims needing detection seek with sync and apply the time range only once the
                // seek completes. The others just republish the current frame.
                if (trim.needDetection()) {
                    mediaViewModel.seekPlaybackWithOptions(mediaViewModel.frameCounter.get(), needSync = true, onSeekComplete = {
                        mediaViewModel.applyTimeRange(-1, 10L, forceUpdate = false)
                    })
                } else {
                    mediaViewModel.seekSubject.publish(mediaViewModel.frameCounter.get())
                }
                // The toast is centered and shown for 1500 ms.
                mediaViewModel.toastSubject.publish(
                    ToastDisplay(
                        isShow = true,
                        type = ToastDisplay.DisplayType.CENTER,
                        message = getString(R.string.effect_mode_fit_btn),
                        duration = 1500L
                    )
                )
                mediaViewModel.onStackChanged(EditorLabel.EffectLabel.FillLabel)
                eventTracker.logEvent(EventType.EFFECT_MODE, EventParams(effectDrawAnchor = trim.source.effectDrawAnchor))
            }
            is MenuItem2.FitButton -> {
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                val trim = selectedTrim ?: return
                trim.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT)
                mediaViewModel.updateTrim(trim.id, trim)
                menuViewModel.applyEffect(
                    trim.source.effectDrawAnchor?.effectDrawLayerType ?: EffectDrawAnchor.EffectDrawLayerType.MEDIA_FILL,
                    trim.needDetection()
                )
                if (trim.needDetection()) {
                    mediaViewModel.seekPlaybackWithOptions(mediaViewModel.frameCounter.get(), needSync = true, onSeekComplete = {
                        mediaViewModel.applyTimeRange(-1, 10L, forceUpdate = false)
                    })
                } else {
                    mediaViewModel.seekSubject.publish(mediaViewModel.frameCounter.get())
                }
                mediaViewModel.toastSubject.publish(
                    ToastDisplay(
                        isShow = true,
                        type = ToastDisplay.DisplayType.CENTER,
                        message = getString(R.string.effect_mode_fill_btn),
                        duration = 1500L
                    )
                )
                mediaViewModel.onStackChanged(EditorLabel.EffectLabel.FitLabel)
                eventTracker.logEvent(
                    EventType.EFFECT_MODE,
                    EventParams(groupId = trim.id, effectDrawAnchor = trim.source.effectDrawAnchor)
                )
            }
        }
    }
}
