package unnamed

import android.os.Bundle
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PreviewGroupTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.checkAndPreDetectionOnMove
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R

class EffectTrimFragment : BaseFragment<TrimEditorBinding>(), FrameListener {
    private lateinit var onDismiss: (() -> Unit)

    lateinit var chooserViewModel: StickerViewModel2

    lateinit var editorStateHolder: LazyFragmentProvider<ProgressDialogFragment>

    private val onApplyAction: () -> Unit = {}
    private var hasPendingSeek = false

    override fun initNavigator() {
        super.initNavigator()
        val nav = (navigator as MediaLayerNavigatorBridge)
        nav.show()
        nav.bindPlayer(player())
        nav.setOnSeekListener { position, isFromUser, isUnifiedAdd, isFromNewAdded ->
            onTimeChanged(position)
            refreshPlayhead(position)
            refreshSelection(position)
            mediaViewModel.seekTo(position, isFromUser)
            // The timeline view is touched only while a binding exists.
            if (hasBinding()) {
                commonBinding.timelineView.setCurrentTime(position)
            }
        }
        // This falls back to 0 while the transition flow holds no value.
        nav.onPlayheadMove(mediaViewModel.transitionFlow.value?.timeline ?: 0L)
        refreshDetectionState(mediaViewModel.transitionFlow.value?.timeline ?: 0L)
        // In move mode no layer is highlighted. Otherwise the navigator's current layer index is
        // highlighted.
        nav.setOnLayerModeChanged { isMoveMode ->
            if (isMoveMode) {
                mediaViewModel.setHighlightedIndex(null)
            } else {
                mediaViewModel.setHighlightedIndex((navigator as? MediaLayerNavigatorBridge)?.layerIndex)
            }
        }
        nav.setOnHighlightChanged { isHighlighted, highlightedIndex ->
            if (isHighlighted) {
                mediaViewModel.setHighlightedIndex(highlightedIndex)
            } else {
                mediaViewModel.setHighlightedIndex(null)
            }
        }
        nav.setOnTrimTapListener { trimId, currentTrimPosition, isFromUnify ->
            applyTrimMove(trimId, currentTrimPosition, isFromUnify)
        }
        nav.setOnTrimDragListener { trimId, currentTrimPosition, lastTouchActionId ->

            val trim = mediaViewModel.findTrimById(trimId)
            // If no trim has this id, validation is skipped and relocateTrim still runs.
            if (trim != null) {
                // Only a GroupTrim.Source is checked. Any other source counts as not needing
                // detection.
                val trimNeedDetection = (trim.source as? GroupTrim.Source)?.needDetection == true
                // Worked example: an anchor starting at 2,000,000 Us dragged by 500,000 gives a
                // new start of 2,500,000, and with a duration of 1,000,000 a new end of 3,500,000.
                val newProperAnchorSt = trim.anchor.startPresentationTimeUsInWorld + currentTrimPosition
                val newProperAnchorEt = trim.anchor.duration + newProperAnchorSt
                // This collects the other effect trims, not the dragged one, that overlap the
                // proposed range and need detection.
                val isSplitStickerDetection = mediaViewModel.effectGroupTrims.filter {
                    it.id != trimId
                }.filter {
                    it.anchor.intersect(newProperAnchorSt, newProperAnchorEt)
                }.any {
                    it.needDetection()
                }
                // The drop is refused only when both the dragged trim and an overlapping trim need
                // detection. Otherwise the navigator checks whether the range fits a segment.
                if (!(trimNeedDetection && isSplitStickerDetection)) {
                    val canMoveTrimIntoProperSegment = (navigator!! as MediaLayerNavigatorBridge).buildTrimSelection(
                        newProperAnchorSt,
                        trim.anchor.duration,
                        TrimType.Effect,
                        DecorationMatcherProvider.segmentFunction()(trim)
                    )
                    // When the trim does not fit, nothing is relocated. The reason is shown, the
                    // navigator is redrawn and the listener returns.
                    if (canMoveTrimIntoProperSegment is Outcome.Failure<String>) {
                        mediaViewModel.showToast(canMoveTrimIntoProperSegment.reason.toMessage(EditorMenuType.EFFECT))
                        navigator?.postRedraw()
                        return@setOnTrimDragListener
                    }
                } else {
                    mediaViewModel.showToast(StuckyiApplication.instance().getString(R.string.effect_seg_error_desc))
                    return@setOnTrimDragListener
                }
            }
            val (sourceTrim, replaceTrim) =
                mediaViewModel.relocateTrim(trimId, TrimType.Effect, currentTrimPosition, lastTouchActionId)
            // When there is no replacement trim, pre-detection, seeking and the stack update are
            // all skipped.
            if (replaceTrim == null) return@setOnTrimDragListener
            val replaceGroup = replaceTrim as? GroupTrim
            // A PiP-drawn group that no longer overlaps its linked PiP trim gets a new draw anchor
            // derived from its detection need, and clearAll runs.
            if (replaceGroup?.isPipDrawable == true && replaceGroup.drawAnchorHashId() != null) {
                val hashId = replaceGroup.drawAnchorHashId()!!
                val relatePipTrim = mediaViewModel.findPipTrimByHash(hashId)
                if (relatePipTrim != null
                    && !replaceGroup.anchor.intersect(
                        relatePipTrim.anchor.startPresentationTimeUsInWorld,
                        relatePipTrim.anchor.endPresentationTimeUs
                    )
                ) {
                    replaceGroup.source.effectDrawAnchor = EffectDrawAnchor(
                        EffectDrawAnchor.fromDetection(replaceGroup.needDetection())
                    )
                    mediaViewModel.clearAll()
                }
            }
            setEditorVisible(true)
            if (navigator is MediaLayerNavigatorBridge) {
                (navigator as MediaLayerNavigatorBridge).moveTrim(replaceTrim)
            }
            // Both the success and error callbacks use this, so caption state and the pending
            // disposable are reset either way.
            fun finishPreDetect() {
                mediaViewModel.setCaptionState(false)
                pendingDisposable?.dispose()
                setDisposable(null)
            }
            // sourceTrim must be non-null whenever a replacement exists, because the !! throws
            // otherwise. A replacement that is not a GroupTrim also throws.
            is5.a(
                checkAndPreDetectionOnMove(
                    mediaViewModel,
                    sourceTrim!!,
                    replaceTrim as GroupTrim,
                    TrimCompletionCallback(this, nav, sourceTrim, currentTrimPosition)
                ).m {
                    setDisposable(null)
                }.M(ws5.a()).A(ch5.d()).J(
                    {
                        finishPreDetect()
                    },
                    {
                        finishPreDetect()
                    }
                ),
                disposables
            )
            onTimeChanged(nav.currentPosition())
            refreshPlayhead(nav.currentPosition())
            refreshSelection(nav.currentPosition())
            // This seeks one unit past the trim's end, for example 3,500,000 becomes 3,500,001.
            seekAfter(replaceTrim.anchor.endPresentationTimeUs + 1)
            nav.createAnimator(replaceTrim.anchor.startPresentationTimeUsInWorld)
            mediaViewModel.seekTo(replaceTrim.anchor.startPresentationTimeUsInWorld, needReset = true)
            // The move is recorded on the editor stack under the move-effect label.
            mediaViewModel.onStackChanged(EditorLabel.EffectLabel.MoveEffectToastLabel)
        }
        // Moving only selects the trim and seeks past its end. Unknown ids are ignored.
        nav.setOnTrimMoveListener { trimId, moveTrimCurrentPosition, lastTouchActionId ->
            val trim = mediaViewModel.findTrimById(trimId) ?: return@setOnTrimMoveListener
            (navigator as MediaLayerNavigatorBridge).setLayerSelection(trimId)
            selectTrim(trim as GroupTrim)
            seekAfter(trim.anchor.endPresentationTimeUs + 1)
        }
        nav.setOnSelectedIndexChanged {
            // Only a cleared selection is handled here. Non-null indexes are ignored.
            if (it == null) {
                selectTrim(null)
            }
        }

        nav.setOnHighlightChanged { isHighlighted, index ->
            if (isHighlighted && index != null) {
                mediaViewModel.findTrimById(index)?.let {
                    selectTrim(it as GroupTrim)
                }
            }
        }
        nav.setOnPositionChanged {
            mediaViewModel.positionEvents.report(it)
        }
        nav.setOnLayerTrimChanged {
            mediaViewModel.statusSubject.report(it)
        }
        // Selection is reset first, then time-dependent state is rebuilt from the navigator's
        // current position.
        nav.setOnRefresh {
            resetSelection()
            onTimeChanged(nav.currentPosition())
            refreshPlayhead(nav.currentPosition())
            refreshSelection(nav.currentPosition())
        }
    }

    override fun onRestoreState(bundle: Bundle?) {
        super.onRestoreState(bundle)

        // Each subscription goes into disposables so they are released together.
        is5.a(
            chooserViewModel.onCancel
                .i0(ch5.d())
                .w0 { onChooserCancelled(it) },
            disposables
        )

        val observable = chooserViewModel.onOkClick
        is5.a(
            observable.K(this::filterChooserOk)
                .i0(ch5.d())
                .w0 {
                    onChooserOkClicked(it)
                },
            disposables
        )

        is5.a(
            chooserViewModel.onDisable
                .i0(ch5.d())
                .x0({ onChooserDisabled(it) }, { it.printStackTrace() }),
            disposables
        )

        is5.a(
            fo.a(commonBinding.timelineLayout)
                .i0(ch5.d())
                .x0({ clearMediaLayerFocus(it) }, { it.printStackTrace() }),
            disposables
        )

        binding.effectToggle.setOnCheckedChangeListener { enable ->
            applyEffectEnabled(enable)
            itemFavoriteUpdater.updateFavorite(enable, StoreItemType.EFFECT)
            chooserViewModel.hideNotice()
        }
        is5.a(
            itemFavoriteUpdater.uiUpdates()
                .i0(ch5.d())
                .x0(
                    { result -> onFavoriteUpdated(result) },
                    {}
                ),
            disposables
        )

        is5.a(
            fo.a(binding.favoriteBannerLayout)
                .D0(1L)
                .i0(ch5.d())
                .x0({ onFavoriteBannerClicked(it) }, Throwable::printStackTrace),
            disposables
        )

    }

    companion object {
        /**
         * This is created on first access and shared by every instance of the fragment.
         */
        private val previewGroupTrim: PreviewGroupTrim by lazy(PreviewGroupTrimInitializer)
        fun newInstance(focusTrimId: Int?, isFromTimelineLayer: Boolean, isLandingMode: Boolean) =
            EffectTrimFragment().apply {
                val args = Bundle()
                // A Bundle int cannot be null, so -1 stands for no focus trim.
                args.putInt("focusTrimId", focusTrimId ?: -1)
                args.putBoolean("isFromTimelineLayer", isFromTimelineLayer)
                args.putBoolean("isLandingMode", isLandingMode)
                this.arguments = args
            }
    }
}
