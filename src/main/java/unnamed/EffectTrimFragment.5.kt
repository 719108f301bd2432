package unnamed

import android.os.Bundle
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.view.navigator.VideoTrimNavigator
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.extension.visible
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PreviewGroupTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllFragment
import com.quavetia.stuckyi.presentation.viewmodel.postDelayedRunnable
import com.fendezo.vitacn.R
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong

class EffectTrimFragment : MediaSubMenuFragment<TrimEditorBinding>(), FrameListener {
    private var hasPendingSeek = false

    private var selectedTrim: GroupTrim? = null

    private var clearDisposable: ei5? = null

    private var onDismiss: (() -> Unit)? = null

    private var pendingDisposable: ei5? = null

    private val lastPlayTime = AtomicLong(-1L)
    private var currentPresentationTime = -1L

    /**
     * Synchronized because it is read and changed from the playback callbacks. Iterate over a
     * toList copy.
     */
    private val removalTrimList: MutableList<Trim<*>> = Collections.synchronizedList(ArrayList())

    private val onApplyAction: () -> Unit = {}

    companion object {
        fun newInstance(focusTrimId: Int?, isFromTimelineLayer: Boolean, isLandingMode: Boolean): EffectTrimFragment {
            return EffectTrimFragment().apply {
                val bundle = Bundle().apply {
                    // A Bundle cannot hold a null Int, so a missing focus trim is stored as -1.
                    putInt("focusTrimId", focusTrimId ?: -1)
                    putBoolean("isFromTimelineLayer", isFromTimelineLayer)
                    putBoolean("isLandingMode", isLandingMode)
                }
                arguments = bundle
            }
        }

        /**
         * Declared in the companion, so one preview trim is shared by every instance of this
         * fragment.
         */
        private val previewGroupTrim: PreviewGroupTrim by lazy {
            PreviewGroupTrim()
        }
    }

    private fun onCompleteDisposed() {
        pendingDisposable = null
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    private fun showEffectStore() {
        hideAdjustFragment()
        // A store fragment already present under this tag is handled first, and
        // onChildFragmentClosed runs for it, before a new one is added.
        if (childFragmentManager.findFragmentByTag("StoreSeeAllFragment") != null) {
            childFragmentManager.c1()
            onChildFragmentClosed()
        }
        stickerViewModel.stickerRepository.clearEditorState()
        // Without a menu selection no trim is passed, so the validator checks against every effect
        // except the preview.
        val trim = if (menuViewModel.hasSelection()) selectedTrim else null
        stickerViewModel.stickerRepository.setEditorState(
            trim,
            EditorMenuType.EFFECT,
            validator = { stickerView: StickerV2View ->
                if (stickerView.extension?.detectionType?.useSenseTime == true) {
                    // Window from the current frame counter that is MIN_DURATION long. The trim
                    // being replaced and the preview are excluded from the conflict check.
                    val range = LongRange(
                        mediaViewModel.frameCounter.get(),
                        mediaViewModel.frameCounter.get() + TrimConstant.MIN_DURATION
                    )
                    // A face-detection sticker conflicts with any other detection effect at the current time
                    val hasDetectionConflict = mediaViewModel.effectTrims
                        .filter { trim?.id != it.id && it.id != previewGroupTrim.id }
                        .filter { it.anchor.intersect(range.first, range.last) }
                        .any { it.source.needDetection }
                    if (hasDetectionConflict) {
                        return@setEditorState Outcome.Failure(FailureReason.DetectionConflict)
                    }
                }
                Outcome.Success
            }
        )
        binding.fragmentOthers.visible()
        val storeFragment = StoreSeeAllFragment.newInstance(true, StoreItemType.EFFECT)
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200,
            R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200
        )
        transaction.c(binding.fragmentOthers.id, storeFragment, "StoreSeeAllFragment")
        // The back-stack name matches the tag, so the store counts toward isChildBackStackEmpty.
        transaction.addToBackStack("StoreSeeAllFragment")
        transaction.i()
    }

    private fun onCompleteSuccess(completeSubject: zs5<Long>, timeUs: Long) {
        completeSubject.d(timeUs)
        mediaViewModel.setLoading(false)
        // Success and error both end loading and release pendingDisposable, so the next request
        // starts clean.
        pendingDisposable?.dispose()
        pendingDisposable = null
    }

    private fun isHiddenValue(it: Pair<StoreItemType?, Boolean>): Boolean {
        // Only the store type decides this. The Boolean half of the pair is ignored.
        val (type) = it
        return type == StoreItemType.EFFECT
    }

    private fun resetSelectionIfNeeded(reset: Boolean) {
        if (reset) {
            resetSelectedTrim(false)
        }
    }

    private fun onApplyDisposed() {
        pendingDisposable = null
    }

    private fun onCompleteError(e: Throwable) {
        mediaViewModel.setLoading(false)
        pendingDisposable?.dispose()
        pendingDisposable = null
    }

    private fun onEffectStoreRequested(pair: Pair<StoreItemType?, Boolean>) {
        showEffectStore()
    }

    private fun seekRepeatedly(timeUs: Long) {
        repeat(3) {
            mediaViewModel.seekSubject.d(timeUs)
        }
    }

    private fun onApplySuccess() {
        mediaViewModel.setLoading(false)
        pendingDisposable?.dispose()
        pendingDisposable = null
    }

    private fun onTotalDurationLoaded(totalDurationUs: Long) {
        editorViewModel.playbackSpeed.k(1f)
        if (childFragmentManager.findFragmentByTag("EffectAdjustmentFragment") != null) {
            // Same precondition as in updateAdjustmentMenu: the group must have a KuruSceneTrim
            // first.
            if ((previewGroupTrim.groupTrim.source.trimList.first() as KuruSceneTrim).source
                    .stickerSliderStrengthList != null
            ) {
                showAdjustFragment(0, previewGroupTrim.groupTrim)
            } else {
                hideAdjustFragment()
            }
        }
        clearDisposable?.dispose()
        // Last frame of the effect, e.g. start 2,000,000 µs with a total of 3,000,000 µs gives
        // 5,000,000 µs minus one frame.
        lastPlayTime.set(currentPresentationTime + totalDurationUs - TrimConstant.ONE_FRAME_DURATION)
        onDismiss = {
            mediaViewModel.play(currentPresentationTime, lastPlayTime.get())
        }
        mediaViewModel.postDelayedRunnable(currentPresentationTime) {
            onDismiss?.invoke()
        }
        // Once playback stops, drop the trims queued for removal and restore the position
        clearDisposable = mediaViewModel.playingState
            .Q { !it }
            .S()
            .m {
                if (removalTrimList.isNotEmpty()) {
                    mediaViewModel.pause()
                    // Copy the queue first and remove exactly that copy, so trims queued while
                    // removeTrims runs stay for the next pass. The queue is cleared only when
                    // removeTrims does not throw at once.
                    val trims = removalTrimList.toList()
                    try {
                        mediaViewModel.removeTrims(trims).f({ }, Throwable::printStackTrace)
                        removalTrimList.removeAll(trims)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            .r {
                if (removalTrimList.isNotEmpty()) {
                    // Same snapshot-then-remove step as above, run again so trims queued after the
                    // first pass are also dropped before the position is restored.
                    val trims = removalTrimList.toList()
                    try {
                        mediaViewModel.removeTrims(trims).f({ }, Throwable::printStackTrace)
                        removalTrimList.removeAll(trims)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Clearing onDismiss keeps the delayed runnable from restarting playback after
                // this cleanup.
                onDismiss = null
                clearDisposable?.dispose()
                clearDisposable = null
                if (mediaViewModel.isSeekRequired()) {
                    mediaViewModel.seekPlayback(currentPresentationTime)
                }
                mediaViewModel.updateLastSelectedTime(currentPresentationTime)
            }
            .H()
    }

    private fun onStoreEventError(e: Throwable) {
        e.printStackTrace()
    }

    private fun replaceWithPreview() {
        val trim = selectedTrim ?: return
        // The preview is already selected, so there is nothing to replace and it must not hide
        // itself.
        if (trim.id == previewGroupTrim.id) {
            return
        }
        // Hide the original so it does not play on top of its preview copy.
        mediaViewModel.hideTrims { it.id == trim.id }
        previewGroupTrim.source = trim.source
        mediaViewModel.upsertTrim(-1, previewGroupTrim.groupTrim)
        // The preview takes the selected trim's media key, start and duration, so it covers the
        // same range.
        previewGroupTrim.updatePreviewAnchor(
            trim.anchor.mediaKey,
            trim.anchor.startPresentationTimeUsInWorld,
            trim.anchor.duration
        )
    }

    private fun onApplyError(e: Throwable) {
        mediaViewModel.setLoading(false)
        pendingDisposable?.dispose()
        pendingDisposable = null
    }

    private fun closeEditor() {
        clearSubscription()
        onApplyAction()
        parentFragmentManager.c1()
        editorViewModel.stickerApplyDisposable?.dispose()
        editorViewModel.stickerApplyDisposable = null
    }

    private fun replaceWithPreviewAtCurrentPosition() {
        val trim = selectedTrim ?: return
        if (trim.id == previewGroupTrim.id) {
            return
        }
        mediaViewModel.hideTrims { it.id == trim.id }
        previewGroupTrim.source = trim.source
        mediaViewModel.upsertTrim(-1, previewGroupTrim.groupTrim)
        val preview = previewGroupTrim
        // Unlike replaceWithPreview, only the media key comes from the selected trim, and the
        // preview keeps its own start and duration.
        preview.updatePreviewAnchor(
            trim.anchor.mediaKey,
            preview.anchor.startPresentationTimeUsInWorld,
            preview.anchor.duration
        )
    }

    private fun updateAdjustmentMenu() {
        val trim = selectedTrim
        if (trim != null) {
            // Expects the group's first trim to be a KuruSceneTrim. An empty trim list throws
            // here.
            if ((trim.source.trimList.first() as KuruSceneTrim).source.stickerSliderStrengthList != null) {
                menuViewModel.enable(EditorMenuItem.AdjustmentButton())
            } else {
                menuViewModel.disable(EditorMenuItem.AdjustmentButton())
            }
        }
    }

    private fun isChildBackStackEmpty(): Boolean {
        return childFragmentManager.backStackEntryCount == 0
    }

    // Detection stays available when no overlapping effect needs face detection,
    // or when the selected effect itself needs it.
    private fun updateDetectionAvailability(timeUs: Long) {
        val trim = selectedTrim
        // With a selection, effects overlapping the selected trim are checked. Without one, only
        // effects overlapping the MIN_DURATION window from timeUs are checked.
        val noneNeedDetection = if (trim != null) {
            mediaViewModel.effectTrims
                .filter { !hasPendingSeek || (hasPendingSeek && previewGroupTrim.id != it.id) }
                .filter { selectedTrim?.anchor?.intersect(it.anchor) ?: false }
                .none { it.needDetection() }
        } else {
            mediaViewModel.effectTrims
                .filter { !hasPendingSeek || (hasPendingSeek && previewGroupTrim.id != it.id) }
                .filter { it.anchor.intersect(timeUs, TrimConstant.MIN_DURATION + timeUs) }
                .none { it.needDetection() }
        }
        val selectedNeedsDetection = selectedTrim?.needDetection() ?: false
        editorViewModel.detectionAvailable.d(noneNeedDetection || selectedNeedsDetection)
    }

    private fun checkAddEffectRange(startTimeUs: Long, durationUs: Long = TrimConstant.MIN_DURATION): Boolean {
        val item: EditorMenuItem = EditorMenuItem.AddEffect()
        var outcome: Outcome = (navigator!! as VideoTrimNavigator).checkTrimRange(startTimeUs, durationUs, TrimType.Effect)
        // Without detection available even a fitting range is refused
        if (editorViewModel.detectionAvailable.Y0() == false) {
            if (!outcome.isFailure) {
                outcome = Outcome.Failure(FailureReason.DetectionConflict)
            }
        } else if (!outcome.isFailure) {
            outcome = Outcome.Success
        }
        if (outcome.isSuccess) {
            menuViewModel.enable(item)
        } else {
            menuViewModel.disable(item.apply {
                // This cast relies on every outcome that is not a success being an
                // Outcome.Failure.
                disabledReason = (outcome as Outcome.Failure).reason.message(EditorMenuType.EFFECT)
            })
        }
        return outcome.isSuccess
    }

    private fun checkCopyEffectRange(startTimeUs: Long, durationUs: Long = TrimConstant.MIN_DURATION): Boolean {
        val outcome: Outcome = (navigator!! as VideoTrimNavigator).checkTrimRange(startTimeUs, durationUs, TrimType.Effect)
        val item: EditorMenuItem = EditorMenuItem.CopyEffect()
        if (outcome.isSuccess) {
            menuViewModel.enable(item)
        } else {
            menuViewModel.disable(item.apply {
                disabledReason = (outcome as Outcome.Failure).reason.message(EditorMenuType.EFFECT)
            })
        }
        return outcome.isSuccess
    }

    private fun updateTrimMenus(marginUs: Long = TrimConstant.MIN_DURATION) {
        val currentTimeUs = menuViewModel.currentTimeUs()
        val trim = selectedTrim
        if (trim != null) {
            // With start 1,000,000 µs, end 5,000,000 µs and margin M, TrimFront needs the time
            // above 1,000,000 + M and TrimBack needs it below 5,000,000 − M.
            if (currentTimeUs > trim.anchor.startPresentationTimeUsInWorld + marginUs) {
                menuViewModel.enable(EditorMenuItem.TrimFront())
            } else {
                menuViewModel.disable(EditorMenuItem.TrimFront())
            }
            if (currentTimeUs < trim.anchor.endPresentationTimeUs - marginUs) {
                menuViewModel.enable(EditorMenuItem.TrimBack())
            } else {
                menuViewModel.disable(EditorMenuItem.TrimBack())
            }
            // Split needs both margins, so a trim shorter than twice the margin never enables it.
            if (currentTimeUs > trim.anchor.startPresentationTimeUsInWorld + marginUs
                && currentTimeUs < trim.anchor.endPresentationTimeUs - marginUs
            ) {
                menuViewModel.enable(EditorMenuItem.Split())
            } else {
                menuViewModel.disable(EditorMenuItem.Split())
            }
        }
    }

    private fun isStickerB612Item(item: DecorationViewItem?): Boolean {
        return item is StickerB612ViewItem
    }

    private fun asStickerB612Item(item: DecorationViewItem?): StickerB612ViewItem {
        return item as StickerB612ViewItem
    }
}
