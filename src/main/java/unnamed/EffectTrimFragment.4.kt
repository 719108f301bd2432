package unnamed

import android.os.Bundle
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.extension.visible
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PreviewGroupTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.checkAndPreDetection
import com.quavetia.stuckyi.presentation.viewmodel.checkAndPreDetectionOnMove
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import java.util.Collections

class EffectTrimFragment : BaseFragment<TrimEditorBinding>(), FrameListener {

    // 변경 사항이 있는지
    private var isDirty = false

    // 현재 선택된 트림
    private var selectedTrim: GroupTrim? = null
    private var isLoading = false
    private var pendingDisposable: Disposable2? = null
    private var isTimelineLayerFocused = false

    private var onDismiss: (() -> Unit)? = null

    private var subscription: Disposable2? = null

    /**
     * -1 means unset; applyDownloadedSticker checks for it.
     */
    private var currentPresentationTime = -1L

    /**
     * Each list call is synchronized; iterating still needs the list's own lock.
     */
    private val trimList: MutableList<Trim<*>> =
        Collections.synchronizedList(ArrayList())

    private var onTrimChanged: OnTrimChangeListener<EditorLabel, Boolean, Unit>? = null

    companion object {

        private val previewGroupTrim: PreviewGroupTrim
            get() = getPreviewGroupTrimLazy().value

        fun newInstance(
            focusTrimId: Int?,
            isFromTimelineLayer: Boolean,
            isLandingMode: Boolean,
        ): EffectTrimFragment {
            val fragment = EffectTrimFragment()
            val bundle = Bundle()
            // A Bundle cannot hold a null Int, so a missing focus id is stored as -1.
            bundle.putInt("focusTrimId", focusTrimId ?: -1)
            bundle.putBoolean("isFromTimelineLayer", isFromTimelineLayer)
            bundle.putBoolean("isLandingMode", isLandingMode)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun applyDownloadedSticker(result: StickerDownloadManager.DownloadResult): Long {
        val (stickerPair, _, parentId) = result
        val (stickerKey, sticker) = stickerPair
        // -1 means no playhead time has been set yet, so start at the selected trim's start.
        if (selectedTrim != null && currentPresentationTime == -1L) {
            setCurrentPresentationTime(selectedTrim!!.anchor.startPresentationTimeUsInWorld)
            editorViewModel.setTrimSelected(selectedTrim!!.id, true)
        }
        // Sticker length is in milliseconds, so multiply to get microseconds. Anything under one
        // second falls back to three seconds, e.g. 800 ms becomes 800,000 µs, which is below
        // 1,000,000, so 3,000,000 is used.
        val maxSequenceDurationUs = sticker.maxSequenceDurationMs * 1000L
        // 1초보다 짧으면 기본 3초로 적용
        val durationUs = if (maxSequenceDurationUs < 1000000L) 3000000L else maxSequenceDurationUs
        trimList.addAll(previewGroupTrim.source.trimList)
        val (minValue, maxValue) = sliderController.getSliderRange(sticker, false)
        adjustController.addRecent(sticker.stickerId, StoreItemType.EFFECT)
        scheduleBannerFadeOut()
        // sliderConfigs wins. The two sliderMeta values are only used when it is null.
        val adjustItems = if (sticker.sliderConfigs != null) {
            effectAdjustViewModel.fromSliderConfigs(sticker.sliderConfigs)
        } else {
            effectAdjustViewModel.fromSliderMeta(sticker.sliderMeta, sticker.sliderMeta2)
        }
        val savedAdjustItems = effectAdjustViewModel.applySavedValues(sticker.stickerId, adjustItems)
        val speed = savedAdjustItems?.firstOrNull { it.type == EffectAdjustItem.Type.SPEED }?.value
        if (sticker.customizedTooltips != null) {
            editorViewModel.toastEvent.accept(
                ToastDisplay(
                    type = ToastDisplay.Type.CENTER_TEXT_ONLY,
                    message = sticker.tooltipString,
                )
            )
        }
        // Drop the dismiss callback and any pending work before the preview source is swapped.
        onDismiss = null
        pendingDisposable?.dispose()
        editorViewModel.setTrimSelected(previewGroupTrim.id, true)
        isDirty = true
        previewGroupTrim.source = GroupTrim.Source(
            createEffectTrims(stickerKey, sticker.items, adjustItems = savedAdjustItems),
            parentId
        )
        previewGroupTrim.source.title = stickerTrimViewModel.getTitle(sticker.stickerId)
        previewGroupTrim.analyticsItemId = sticker.stickerId
        // Speed is applied after the source is replaced, so it changes the new effect trims.
        if (speed != null) {
            previewGroupTrim.groupTrim.source.changeSpeed(speed)
        }
        val needDetection = previewGroupTrim.needDetection()
        // Draw anchor priority: fit to the PIP if the selected trim is PIP-drawable, else reuse
        // the selected trim's anchor, else MEDIA_FIT when detection is needed, else pick the layer
        // from the effect itself.
        previewGroupTrim.groupTrim.source.effectDrawAnchor = if (selectedTrim?.isPipDrawable() == true) {
            EffectDrawAnchor(
                EffectDrawAnchor.EffectDrawLayerType.PIP_FIT,
                selectedTrim?.drawAnchorHashId()
            )
        } else if (selectedTrim?.source?.effectDrawAnchor != null) {
            selectedTrim!!.source.effectDrawAnchor
        } else if (needDetection) {
            EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT)
        } else {
            EffectDrawAnchor(EffectDrawAnchor.getDrawLayerByEffect(previewGroupTrim.groupTrim.needDetection()))
        }
        editorViewModel.setTrimSelected(previewGroupTrim.id, true)
        val (layerIndex, endTimeUs) = editorViewModel.findAvailableLayer(
            currentPresentationTime,
            durationUs,
            previewGroupTrim.needDetection()
        )
        // A negative layer index is clamped to layer 0.
        previewGroupTrim.anchor.layerHierarchy = if (layerIndex < 0) 0 else layerIndex
        editorViewModel.replaceTrim(-1, previewGroupTrim.groupTrim)
        setEffectEnabled(true)
        previewGroupTrim.updatePreviewAnchor(
            editorViewModel.findMediaPlayInfos { it.containsTimeline(currentPresentationTime) }
                .firstOrNull()?.hash,
            currentPresentationTime,
            endTimeUs
        )
        // The adjusted event fires only when saved slider values existed for this sticker.
        if (savedAdjustItems != null) {
            chooserViewModel.stickerAdjustedEvent.accept(sticker.stickerId)
        }
        return durationUs
    }

    private fun showSchemeLoading(pair: Pair<*, *>) {
        editorViewModel.loadingEvent.accept(true)
        isLoading = true
    }

    private fun showFavoriteToast(added: Boolean) {
        if (added) {
            if (chooserViewModel.isNoticeEnabled()) {
                editorViewModel.toastEvent.accept(
                    ToastDisplay(
                        true,
                        ToastDisplay.Type.TOP,
                        getString(R.string.project_favorite_on_toast_desc),
                        displayTime = 2000L,
                        backgroundColor = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                        textColor = -1,
                    )
                )
                // Notices resume after the "added" toast and pause after the "removed" one.
                chooserViewModel.resumeNotice()
            }
        } else {
            if (chooserViewModel.hasUnreadNotice()) {
                editorViewModel.toastEvent.accept(
                    ToastDisplay(
                        true,
                        ToastDisplay.Type.TOP,
                        getString(R.string.project_favorite_off_toast_desc),
                        displayTime = 2000L,
                        backgroundColor = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                        textColor = -1,
                    )
                )
                chooserViewModel.pauseNotice()
            }
        }
    }

    private fun awaitEffectApplied(parentId: Long?): SingleSource2<Unit> {
        val completeSubject: Subject2<Unit> = PublishSubject2.create()
        // Only one detection subscription lives at a time; the previous one is cancelled first.
        subscription?.dispose()
        subscription = editorViewModel.checkAndPreDetection(previewGroupTrim) {
            pendingDisposable?.dispose()
            refreshPlayback()
            for (transition in it) {
                editorViewModel.detectionCache.invalidate(transition.source.dstInfohash)
            }
        }
            .doFinally { clearPendingSubscription() }
            .subscribe({ onEffectSelectionDone(completeSubject, parentId, it) }, { onLoadError(it) })
            .addTo(compositeDisposable)
        // Completes with the first value pushed to completeSubject, or errors if the subject ends
        // without one.
        return completeSubject.toFlowable(BackpressureMode.LATEST).firstOrError()
    }

    private fun handleSchemeAction(
        pair: Pair<List<EffectPack<EffectEntry>>, Pair<(SchemeAction, (SchemeAction) -> Boolean) -> Unit, SchemeAction>>
    ) {
        val (effectPackList, actionPair) = pair
        isLoading = false
        editorViewModel.loadingEvent.accept(false)
        // The callback returns true only when it handled the action as a category target.
        actionPair.first(actionPair.second) { action ->
            if (action is CategoryTarget) {
                refreshAnchors(effectPackList, action.categoryId, action.contentId)
                true
            } else {
                false
            }
        }
    }

    private fun showStickerChooser() {
        // If a chooser is already shown, pop it first so two fragments never share the tag.
        if (childFragmentManager.findFragmentByTag("StickerChooserFragment") != null) {
            childFragmentManager.popBackStackImmediate()
            dismissChooser()
        }

        binding.frameLayout.visible()

        val fragment = DecoChooserFragment.create(EffectCategory.EFFECT.value)
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_from_bottom_200,
                R.anim.slide_to_bottom_200,
                R.anim.slide_from_bottom_200,
                R.anim.slide_to_bottom_200
            )
            .add(R.id.frameLayout, fragment, "StickerChooserFragment")
            .addToBackStack("StickerChooserFragment")
            .commit()
    }

    private fun changeTimeTrim(
        trimId: Int,
        durationUs: Long,
        isLeft: Boolean,
        type: EditorLabel,
        isPlaying: Boolean,
    ) {
        val trim = editorViewModel.findTrimById(trimId) ?: return

        var absoluteTimelineUs = trim.anchor.startPresentationTimeUsInWorld
        var originalDurationUs = trim.anchor.duration

        // Left handle moves the start later by durationUs and shrinks the length by the same
        // amount, so the end stays put. Example: start 2,000,000, duration 5,000,000, durationUs
        // 500,000 gives start 2,500,000, duration 4,500,000. Right handle only changes the length.
        if (isLeft) {
            absoluteTimelineUs += durationUs
            originalDurationUs -= durationUs
        } else {
            originalDurationUs += durationUs
        }

        val needDetection = (trim.source as? GroupTrim.Source)?.needDetection ?: false
        // Leave out the trim being edited so it never counts as overlapping itself.
        val checkedTrimList = editorViewModel.getEffectGroupTrims().filter { it.id != trimId }
        val overlappingTrims =
            checkedTrimList.filter { it.anchor.intersect(absoluteTimelineUs, absoluteTimelineUs + originalDurationUs) }
        val overlapCheck = overlappingTrims.any { it.needDetection() }
        // Two effects that both need detection may not overlap in time. Show the error and redraw
        // so the dragged handle snaps back.
        if (needDetection && overlapCheck) {
            editorViewModel.showToast(StuckyiApplication.getInstance().getString(R.string.effect_seg_error_desc))
            navigator?.postRedraw()
            return
        }

        val selection =
            (navigator!! as MediaLayerNavigatorBridge).buildTrimSelection(
                absoluteTimelineUs,
                originalDurationUs,
                TrimType.Effect,
                overlapCheckerFactory(trim)
            )
        if (selection is Outcome.Failure) {
            editorViewModel.showToast(selection.reason.getMessage(EditorMenuType.EFFECT))
            navigator?.postRedraw()
            return
        }

        val (origin, updated) = editorViewModel.moveTrim(
            trimId,
            TrimType.Effect,
            durationUs,
            isLeft,
            true
        )
        (updated as? GroupTrim)?.let { effect ->
            if (effect.isPipDrawable() && effect.drawAnchorHashId() != null) {
                editorViewModel.findPipTrimByHash(effect.drawAnchorHashId()!!)?.let { pipTrim ->
                    val notOverlap = !effect.anchor.intersect(
                        pipTrim.anchor.startPresentationTimeUsInWorld,
                        pipTrim.anchor.endPresentationTimeUs
                    )
                    // Once the effect no longer overlaps the PIP it was anchored to, drop the PIP
                    // anchor and choose the layer from the effect.
                    if (notOverlap) {
                        effect.source.effectDrawAnchor =
                            EffectDrawAnchor(EffectDrawAnchor.getDrawLayerByEffect(effect.needDetection()))
                        editorViewModel.clearAll()
                    }
                }
            }
        }
        // Nothing further to do when the move produced no trim.
        if (updated == null) return
        subscription?.dispose()
        // After detection, the move listener gets the negated durationUs.
        subscription =
            editorViewModel.checkAndPreDetectionOnMove(
                origin!!,
                updated as GroupTrim
            ) { transitionList ->
                pendingDisposable?.dispose()
                for (transition in transitionList) {
                    editorViewModel.detectionCache.invalidate(transition.source.dstInfohash)
                }
                (navigator as MediaLayerNavigatorBridge).onTrimMoveListener?.invoke(
                    origin.id,
                    -durationUs,
                    isLeft
                )
            }
                .doFinally { clearSubscriptionRef() }
                .subscribeOn(WorkerSchedulers.io())
                .observeOn(UiSchedulers.main())
                .subscribe({ onActionDone(it) }, { onSubscribeError(it) })
                .addTo(compositeDisposable)

        isBusy = true

        if (navigator is MediaLayerNavigatorBridge) {
            (navigator as MediaLayerNavigatorBridge).moveTrim(updated)
        }
        // Left handle: seek to the new start. Right handle: seek to the new end plus the trim
        // spacing, capped at the media duration.
        val newVideoTime = if (isLeft) {
            updated.anchor.startPresentationTimeUsInWorld
        } else {
            var t = updated.anchor.endPresentationTimeUs
            t += (navigator as MediaLayerNavigatorBridge).getTrimSpacing()
            if (t > editorViewModel.getMediaDuration()) t =
                editorViewModel.getMediaDuration()
            t
        }
        // One microsecond past the end, so the label reflects the trim's new end.
        updateMovingLabel(updated.anchor.endPresentationTimeUs + 1L)
        (navigator as MediaLayerNavigatorBridge).createAnimator(newVideoTime)
        val playTime = if (isLeft) {
            newVideoTime
        } else {
            // For the right handle, playback starts three frames before the seek target.
            newVideoTime - TrimConstant.ONE_FRAME_DURATION * 3
        }
        editorViewModel.updateSeekPosition(playTime, pause = true, isPlaying = isPlaying)
        editorViewModel.pushStack(type)
    }
}
