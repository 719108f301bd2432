/*
 * Runs the editor screen for frame-in, frame-out or looping motion animations on one clip of
 * either the main track or a picture-in-picture layer. The TrackParam argument chooses one of two
 * MotionEditor strategies, and every clip-specific step goes through that strategy: loading
 * existing animations into trackMotionViewModel.trimDataMap, tracking the selected clip,
 * committing changes and previewing them. A sticker picked in the child chooser is downloaded, and
 * the result flows through a chain that builds or reuses a GroupTrim in applyAnimation, stores it,
 * redraws the range seek bar and plays a preview. Dragging the seek bar rewrites durations in the
 * same shared map. When the view is destroyed, the edits are kept or reverted depending on which
 * title bar button closed the screen.
 */
package com.quavetia.stuckyi.presentation.editor.motion

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager
import com.quavetia.stuckyi.common.view.RangeSeekBar
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.AnimationType
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.DecoChooserFragment
import unnamed.EffectCategory
import unnamed.ElementContract
import unnamed.EventTracker
import unnamed.HistoryStickerPack
import unnamed.ItemsProvider
import unnamed.MediaTarget
import unnamed.PlaceholderItem
import unnamed.StickerViewItem2
import unnamed.StickerViewItem
import unnamed.StickerViewModel2

/**
 * Fragment holding per-screen state (selected clip, chosen sticker, action type) while animation
 * data lives in the injected MotionViewModel; onActivityCreated must run its setup in order:
 * category and strategy, child chooser, history, then the Rx bindings.
 */
class TrackMotionFragment : DaggerFragment() {

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var editorViewModel: StickerTrimViewModel

    @Inject
    lateinit var stickerChooserViewModel: StickerViewModel2

    @Inject
    lateinit var stickerDownloadTaskLoader: StickerDownloadManager

    @Inject
    lateinit var trackMotionViewModel: MotionViewModel

    @Inject
    lateinit var pipViewModel: PipTrimViewModel

    @Inject
    lateinit var glideRequestManager: com.bumptech.glide.RequestManager

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    /**
     * Set only by the title bar buttons; onDestroyView reads it to decide between saving the
     * project and reverting every edit made on this screen.
     */
    private var submitted = false
    /**
     * Last sticker id chosen in the grid; isSameSticker drops any download result whose sticker
     * does not match it, so only the latest choice is applied.
     */
    private var selectedStickerId: Long? = null
    /**
     * Clip the user is editing, written by the active strategy's observeSelection; while it is
     * null, download results and seek bar changes are ignored.
     */
    private var selectedMediaInfo: MediaPlayInfo? = null
    /**
     * Becomes true once a deep-link pack has been applied; after that, selection changes no longer
     * re-select a sticker in the chooser and so cannot override the linked choice.
     */
    private var stickerApplied = false

    /**
     * View lookups by id; entries stay valid only for the current view and are dropped in
     * clearViewCache when the view is destroyed.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Returns the cached view, or looks it up under the fragment's root view and caches it;
     * returns null, caching nothing, when the root view or the id is missing.
     */
    fun findViewCached(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = this.view?.findViewById<View>(viewId) ?: return null
            viewCache[viewId] = view
        }
        return view
    }

    /**
     * Holds every subscription made in bindTitleBar, bindViewModels and observeSelection; it is
     * disposed as a whole in onDestroyView.
     */
    private val disposables = CompositeDisposable()

    /**
     * Stays -1 in this fragment, so each matching category change re-selects the category in the
     * chooser.
     */
    private var selectedIndex: Int = -1
    /**
     * These three defaults are overwritten in onActivityCreated from the saved state or the
     * arguments before any binding reads them.
     */
    private var currentActionType = AnimationActionType.FrameIn
    private var categoryType = EffectCategory.MOTION_IN
    private var trackParam: TrackParam = TrackParam.Base

    /**
     * Strategy for clips on the main track; animation data is keyed by MediaPlayInfo.hash and
     * previews use world time with neighbouring clips preloaded.
     */
    private val trackCallback: MotionEditor = object : MotionEditor {
        override fun prepare() {
            // Tells the listener, if one is attached, that the track motion menu is now showing.
            trackMotionViewModel.listener?.onMenuTypeChanged(false, EditorMenuType.TRACK_MOTION)
        }

        // Seeds trimDataMap with every main-track clip that already has a decoder trim; clips with
        // no trim, or where fromDecoderTrim yields null, get no entry and appear without
        // animation.
        override fun loadHistory() {
            mediaViewModel.getMediaPlayInfos()
                .forEach { info ->
                    val trim = mediaViewModel.findDecoderTrim(info)
                    if (trim != null) {
                        MotionViewModel.TrimData.fromDecoderTrim(info, trim)?.let {
                            trackMotionViewModel.trimDataMap[info.hash] = it
                        }
                    }
                }
        }

        override fun downloadEventType() = EventTracker.EventType.TRACK_MOTION_DOWNLOAD

        override fun commitAnimation(trimData: MotionViewModel.TrimData) {
            mediaViewModel.applyTrackAnimations(hashMapOf(trimData.info.hash to trimData.model))
        }

        override fun updateAnimation(trimData: MotionViewModel.TrimData) {
            mediaViewModel.updateTrackAnimation(trimData.info, trimData.model, false)
        }

        // Plays back only the chosen action's trim; an empty model or no data for that action
        // means nothing to preview.
        override fun previewAnimation(trimData: MotionViewModel.TrimData, actionType: AnimationActionType) {
            if (trimData.model.isEmpty()) {
                return
            }

            val trim = trimData.model.getAnimationData(actionType)?.trim ?: return
            // Preloads the clip and any neighbour sharing a transition with it; for a clip at
            // order 3 with both half transitions above zero the set holds the hashes for orders 2,
            // 3 and 4.
            val preloadTrimHashes = mutableSetOf<Int>().apply {
                var order = trimData.info.order

                add(trimData.info.hash)

                if (trimData.info.halfLeftTransitionDuration > 0) {
                    mediaViewModel.mediaRepository.findMediaPlayInfoByOrder(order - 1)?.run {
                        add(this.hash)
                    }
                }

                if (trimData.info.halfRightTransitionDuration > 0) {
                    // The prefix increment turns order into order + 1 before the lookup, which
                    // gives the clip on the right.
                    mediaViewModel.mediaRepository.findMediaPlayInfoByOrder(++order)?.run {
                        add(this.hash)
                    }
                }
            }

            // The range comes from the animation trim's own anchor rather than the clip, so only
            // the animated span is played.
            val startPresentationTimeUsInWorld = trim.anchor.startPresentationTimeUsInWorld
            val endPresentationTimeUs = trim.anchor.endPresentationTimeUs

            // Pending edits are committed first so the preview plays the current state of the
            // model.
            commitPendingEdits()
            mediaViewModel.previewTrackRange(
                startPresentationTimeUsInWorld,
                endPresentationTimeUs,
                false,
                preloadTrimHashes
            )
        }

        override fun useEventType() = EventTracker.EventType.TRACK_MOTION_USE

        // Follows the selected main-track clip and syncs the seek bar and the sticker grid to its
        // stored animation; hashes with no play info are filtered out, and reselecting the same
        // clip emits nothing.
        override fun observeSelection() {
            mediaViewModel.currentMediaHash
                .filter { mediaViewModel.findMediaPlayInfo(it) != null }
                .observeOn(AndroidSchedulers.mainThread())
                .map { mediaViewModel.findMediaPlayInfo(it)!! }
                .distinctUntilChanged { oldInfo, newInfo -> oldInfo.hash == newInfo.hash }
                .subscribe({ info ->
                    selectedMediaInfo = info
                    // A missing entry means the clip has no animation of any type yet.
                    val trimData = trackMotionViewModel.trimDataMap[info.hash]

                    // Long.MAX_VALUE is the id handed to the chooser when the clip has no
                    // animation for the current action type.
                    val stickerId = trimData?.model?.getAnimationData(currentActionType)?.id ?: Long.MAX_VALUE

                    // The seek bar update is posted so it runs after pending layout; the check
                    // inside drops it when the view cache was cleared because the view was
                    // destroyed meanwhile.
                    if (trimData != null) {
                        (findViewCached(ViewIds.seekbar) as RangeSeekBar).post {
                            if (findViewCached(ViewIds.seekbar) == null) {
                                return@post
                            }
                            updateSeekbar(
                                trimData.model,
                                isDragging = false,
                                showAll = false,
                                currentActionType,
                                trimData.info.durationWithoutTransition
                            )
                        }

                        if (!stickerApplied) stickerChooserViewModel.selectSticker(
                            categoryType.value,
                            stickerId = stickerId
                        )
                    } else {
                        (findViewCached(ViewIds.seekbar_title) as TextView).alpha = 0.2f
                        (findViewCached(ViewIds.seekbar) as RangeSeekBar).resetRange(SEEKBAR_MIN_SIZE)

                        if (!stickerApplied) stickerChooserViewModel.selectSticker(
                            categoryType.value,
                            stickerId = Long.MAX_VALUE
                        )
                    }
                }, Throwable::printStackTrace)
                .addTo(disposables)
        }

        // Runs only from onDestroyView after submit, and records the animation button label on the
        // editor stack.
        override fun onSubmit() {
            mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.AnimationButtonLabel)
        }

        // Gives the world start time for a new animation on a main-track clip. FrameOut ends where
        // the clip ends, transitions excluded: start 2_000_000, length 5_000_000 and duration
        // 1_000_000 give 6_000_000. FrameIn, Loop and any other type start at the clip start.
        override fun getStartTime(mediaInfo: MediaPlayInfo, duration: Long, actionType: AnimationActionType): Long {
            return when (actionType) {
                AnimationActionType.FrameIn -> mediaInfo.transitionWorldStartTimeUs
                AnimationActionType.FrameOut -> {
                    mediaInfo.transitionWorldStartTimeUs + mediaInfo.durationWithoutTransition - duration
                }
                else -> mediaInfo.transitionWorldStartTimeUs
            }
        }
    }

    /**
     * Strategy for picture-in-picture clips; the trims come from mediaViewModel.pipTrims and are
     * matched by source info hash or by trim id.
     */
    private val pipCallback: MotionEditor = object : MotionEditor {
        // No setup is needed for this mode, so no menu change is signalled.
        override fun prepare() {
        }

        // Seeds trimDataMap from each PiP trim's media info; the lookup takes the first trim with
        // that hash, so trims sharing a hash are all read from the first one.
        override fun loadHistory() {
            mediaViewModel.pipTrims
                .map { it.source.mediaPlayInfo }
                .forEach { info ->
                    val trim = mediaViewModel.pipTrims.find { it.source.mediaPlayInfo.hash == info.hash }

                    trim?.let {
                        MotionViewModel.TrimData.fromPipTrim(info, trim)?.let {
                            trackMotionViewModel.trimDataMap[info.hash] = it
                        }
                    }
                }
        }

        override fun downloadEventType() = EventTracker.EventType.PIP_MOTION_DOWNLOAD

        override fun commitAnimation(trimData: MotionViewModel.TrimData) {
            mediaViewModel.applyPipAnimations(hashMapOf(trimData.info.hash to trimData.model))
        }

        override fun updateAnimation(trimData: MotionViewModel.TrimData) {
            mediaViewModel.updatePipAnimation(trimData.info, trimData.model, false)
        }

        // Previews the span of one action inside the PiP layer's own range; if no PiP trim matches
        // the clip, nothing is played.
        override fun previewAnimation(trimData: MotionViewModel.TrimData, actionType: AnimationActionType) {
            if (trimData.model.isEmpty()) {
                return
            }

            val trim = trimData.model.getAnimationData(actionType)?.trim ?: return
            val pipTrim = mediaViewModel.pipTrims.find { it.source.infoHash == trimData.info.hash } ?: return

            val startPresentationTimeUsInWorld: Long
            val endPresentationTimeUs: Long
            // FrameOut plays the last duration before the layer ends (end 8_000_000 with duration
            // 500_000 plays 7_500_000 to 8_000_000); every other type plays from the layer's start
            // for the duration.
            when (actionType) {
                AnimationActionType.FrameOut -> {
                    endPresentationTimeUs = pipTrim.anchor.endPresentationTimeUs
                    startPresentationTimeUsInWorld = endPresentationTimeUs - trim.anchor.duration
                }
                else -> {
                    startPresentationTimeUsInWorld = pipTrim.anchor.startPresentationTimeUsInWorld
                    endPresentationTimeUs = trim.anchor.duration + startPresentationTimeUsInWorld
                }
            }

            commitPendingEdits()
            mediaViewModel.previewPipRange(startPresentationTimeUsInWorld, endPresentationTimeUs, false)
        }

        override fun useEventType() = EventTracker.EventType.PIP_MOTION_USE

        // Follows the selected PiP trim id and syncs the UI like the main-track version; when the
        // id matches no trim, the UI is left unchanged but the selection is cleared.
        override fun observeSelection() {
            pipViewModel.pipTrimIdFlow
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ current ->
                    val trim = mediaViewModel.pipTrims.find { it.id == current }

                    val mediaInfo = trim?.source?.mediaPlayInfo

                    if (mediaInfo != null) {
                        val trimData = trackMotionViewModel.trimDataMap[mediaInfo.hash]

                        val stickerId = trimData?.model?.getAnimationData(currentActionType)?.id ?: Long.MAX_VALUE

                        if (trimData != null) {
                            (findViewCached(ViewIds.seekbar) as RangeSeekBar).post {
                                if (findViewCached(ViewIds.seekbar) == null) {
                                    return@post
                                }
                                updateSeekbar(
                                    trimData.model,
                                    isDragging = false,
                                    showAll = false,
                                    currentActionType,
                                    trimData.info.durationWithoutTransition
                                )
                            }

                            if (!stickerApplied) stickerChooserViewModel.selectSticker(
                                categoryType.value,
                                stickerId = stickerId
                            )
                        } else {
                            (findViewCached(ViewIds.seekbar_title) as TextView).alpha = 0.2f
                            (findViewCached(ViewIds.seekbar) as RangeSeekBar).resetRange(SEEKBAR_MIN_SIZE)

                            if (!stickerApplied) stickerChooserViewModel.selectSticker(
                                categoryType.value,
                                stickerId = Long.MAX_VALUE
                            )
                        }
                    }
                    // Assigned after the UI update and even when null, so edits are dropped until
                    // a valid layer is selected.
                    selectedMediaInfo = mediaInfo
                }, Throwable::printStackTrace)
                .addTo(disposables)
        }

        // Runs only after submit, and records the PiP animation label on the editor stack.
        override fun onSubmit() {
            mediaViewModel.onStackChanged(EditorLabel.PipLabel.AnimationPipLabel)
        }

        // Ignores the mediaInfo argument and locates the PiP trim through selectedMediaInfo;
        // returns 0 when nothing matches. FrameOut ends at the layer end (end minus duration); all
        // others start at the layer start.
        override fun getStartTime(mediaInfo: MediaPlayInfo, duration: Long, actionType: AnimationActionType): Long {
            val pipTrim = mediaViewModel.pipTrims.find { trim ->
                val selected = selectedMediaInfo
                selected != null && trim.source.infoHash == selected.hash
            } ?: return 0L

            return when (actionType) {
                AnimationActionType.FrameOut -> {
                    pipTrim.anchor.endPresentationTimeUs - duration
                }
                else -> pipTrim.anchor.startPresentationTimeUsInWorld
            }
        }
    }

    /**
     * Active strategy; it is replaced in onActivityCreated before prepare, loadHistory or any
     * binding uses it.
     */
    private var callback: MotionEditor = trackCallback

    /**
     * Commits only when there is something pending, so calling it before every preview or apply
     * costs nothing otherwise.
     */
    private fun commitPendingEdits() {
        if (mediaViewModel.hasPendingEdits()) {
            mediaViewModel.commitEdits()
        }
    }

    /**
     * Shown when an animation cannot fit in the clip, both from applyAnimation and from the seek
     * bar's notAvailableListener.
     */
    private fun showLengthDisabledToast() {
        mediaViewModel.toastSubject.onNext(
            ToastDisplay(
                true,
                ToastDisplay.DisplayType.TOP,
                getString(R.string.animation_length_disable_desc)
            )
        )
    }

    /**
     * Builds or updates the animation of one action type for a clip and returns its TrimData, or
     * null when no positive duration fits. The model is edited in place inside trimDataMap, so the
     * caller must still push it to the media layer through updateAnimation.
     */
    private fun applyAnimation(
        mediaInfo: MediaPlayInfo,
        actionType: AnimationActionType,
        contentPath: String,
        sticker: Sticker,
        categoryId: Long?
    ): MotionViewModel.TrimData? {
        var trimData: MotionViewModel.TrimData? = trackMotionViewModel.trimDataMap[mediaInfo.hash]

        // A clip with no entry gets an empty AnimationModel, which is then read back through the
        // map so later edits land on the stored instance.
        if (trimData == null) {
            trackMotionViewModel.trimDataMap[mediaInfo.hash] =
                MotionViewModel.TrimData(mediaInfo, AnimationModel())
        }
        trimData = trackMotionViewModel.trimDataMap[mediaInfo.hash]!!

        // Loop cannot be combined with FrameIn or FrameOut: applying one side clears Loop, and
        // applying Loop clears both sides, logging a delete event for each cleared type. These
        // removals stay in place even when the method later returns null.
        when (actionType) {
            AnimationActionType.FrameIn -> {
                trimData.model.removeData(AnimationActionType.Loop)
                sendDeleteEvent(trimData, AnimationActionType.Loop)
            }
            AnimationActionType.FrameOut -> {
                trimData.model.removeData(AnimationActionType.Loop)
                sendDeleteEvent(trimData, AnimationActionType.Loop)
            }
            AnimationActionType.Loop -> {
                trimData.model.removeData(AnimationActionType.FrameIn)
                trimData.model.removeData(AnimationActionType.FrameOut)
                sendDeleteEvent(trimData, AnimationActionType.FrameIn)
                sendDeleteEvent(trimData, AnimationActionType.FrameOut)
            }
            else -> {}
        }

        // An animation that already exists keeps its duration when the sticker changes; otherwise
        // the default for the clip length is used.
        var duration = defaultAnimationDuration(mediaInfo, actionType)
        if (trimData.model.getAnimationData(actionType) != null) {
            duration = trimData.model.getAnimationData(actionType)!!.duration
        }

        // FrameIn and FrameOut together must fit within the clip. With a clip of 1_500_000,
        // FrameOut of 1_200_000 and a new FrameIn of 1_000_000, the sum is 2_200_000, so FrameIn
        // is cut to 300_000.
        when (actionType) {
            AnimationActionType.FrameIn -> {
                // total duration > info duration
                val frameOutDuration = trimData.model.getAnimationData(AnimationActionType.FrameOut)?.duration ?: 0L
                if (duration + frameOutDuration > mediaInfo.durationWithoutTransition) {
                    duration = mediaInfo.durationWithoutTransition - frameOutDuration
                    // When the other side already fills the clip, nothing is applied and a toast
                    // explains why.
                    if (duration <= 0L) {
                        showLengthDisabledToast()
                        return null
                    }
                    val frameOutModel = trimData.model.getAnimationData(AnimationActionType.FrameOut)
                    frameOutModel?.run {
                        // If the cut length falls below AnimationModel.minDuration, this side is
                        // raised to the minimum and the opposite side is shortened to its old
                        // duration minus that minimum.
                        if (duration < AnimationModel.minDuration) {
                            duration = AnimationModel.minDuration
                            frameOutModel.changeDuration(frameOutDuration - duration)
                        }
                    }
                }
            }
            AnimationActionType.FrameOut -> {
                // total duration > info duration
                val frameInDuration = trimData.model.getAnimationData(AnimationActionType.FrameIn)?.duration ?: 0L
                if (duration + frameInDuration > mediaInfo.durationWithoutTransition) {
                    duration = mediaInfo.durationWithoutTransition - frameInDuration
                    if (duration <= 0L) {
                        showLengthDisabledToast()
                        return null
                    }
                    val frameInModel = trimData.model.getAnimationData(AnimationActionType.FrameIn)
                    frameInModel?.run {
                        if (duration < AnimationModel.minDuration) {
                            duration = AnimationModel.minDuration
                            frameInModel.changeDuration(frameInDuration - duration)
                        }
                    }
                }
            }
            else -> {}
        }

        // The start position depends on the strategy: main-track clip bounds or the PiP layer's
        // anchor.
        val startTime = callback.getStartTime(mediaInfo, duration, actionType)

        // Reuse the existing trim when the same sticker is applied with the same duration
        val originTrim =
            if (trimData.model.getAnimationData(actionType)?.hasTrim(sticker, mediaInfo.hash) == true &&
                trimData.model.getAnimationData(actionType)?.duration == duration
            ) {
                // Reuses the existing trim only for the same sticker at the same duration; any
                // change of sticker or length creates a fresh GroupTrim at the computed start
                // time.
                trimData.model.getAnimationData(actionType)!!.trim!!
            } else {
                GroupTrim.createTrim(
                    mediaInfo,
                    startTime,
                    duration,
                    GroupTrim.Source(GroupTrim.createTrims(contentPath, sticker.items)),
                    0,
                    TrimExpressionType.DRAWER,
                    TrimType.Effect,
                    ColorConstant.EFFECT_COLOR
                )
            }

        // Existing data is updated in place so its object stays in the model; otherwise a new
        // AnimationData of type kuru is added carrying the trim.
        if (trimData.model.getAnimationData(actionType) != null) {
            trimData.model.getAnimationData(actionType)?.apply {
                trim = originTrim
                this.duration = duration
                this.id = sticker.stickerId
                this.categoryId = categoryId?.toInt()
            }
        } else {
            trimData.model.addAnimationData(
                AnimationData(
                    AnimationType.kuru,
                    actionType,
                    duration,
                    sticker.stickerId,
                    categoryId?.toInt()
                ).apply {
                    this.trim = originTrim
                }
            )
        }

        return trimData
    }

    /**
     * Handles the placeholder choice by removing the current action's animation from the selected
     * clip and committing the whole model; with no selection or no stored data it does nothing.
     */
    private fun removeCurrentAnimation() {
        val info = selectedMediaInfo ?: return
        val trimData = trackMotionViewModel.trimDataMap[info.hash] ?: return
        trimData.model.removeData(currentActionType)
        sendDeleteEvent(trimData, currentActionType)
        callback.commitAnimation(trimData)
        updateSeekbar(
            trimData.model,
            isDragging = false,
            showAll = false,
            currentActionType,
            trimData.info.durationWithoutTransition
        )
        // Tells the listener, if any, that the selection was reset.
        trackMotionViewModel.listener?.onReset()
    }

    /**
     * The event key comes from keyFor for this clip hash and action, so the delete matches the key
     * logged when that animation was used.
     */
    private fun sendDeleteEvent(trimData: MotionViewModel.TrimData, actionType: AnimationActionType) {
        val actionIndex = trackMotionViewModel.keyFor(trimData.info.hash, actionType)

        analyticsExecutor.logEvent(
            EventTracker.EventType.DELETE_EVENT_KEY,
            AnalyticsParam(eventKey = actionIndex)
        )
    }

    /**
     * Single entry point for previews, so the active strategy chooses the range and the preload
     * set.
     */
    private fun dispatchTrimChange(trimData: MotionViewModel.TrimData, actionType: AnimationActionType) {
        callback.previewAnimation(trimData, actionType)
    }

    /**
     * Gives the default length in microseconds. Loop spans the whole clip. Other types get 200_000
     * on clips shorter than 1_000_000, so 800_000 gives 200_000; clips of 1_000_000 or more get
     * 1_000_000.
     */
    private fun defaultAnimationDuration(mediaInfo: MediaPlayInfo, actionType: AnimationActionType): Long {
        return when (actionType) {
            AnimationActionType.Loop -> { // DYNAMIC motion always loops through the total duration of the media.
                mediaInfo.durationWithoutTransition
            }
            else -> {
                if (mediaInfo.durationWithoutTransition < 1_000_000L) {
                    200_000L
                } else {
                    1_000_000L
                }
            }
        }
    }

    /**
     * Resolves a deep-link target into a pack and an item. With no category and no id there is no
     * target; with only an id, every pack except the history pack is searched and the first
     * containing the item wins; with a category, that pack is used and the item may be null when
     * the id is absent or not found.
     */
    private fun applyMotionPack(
        list: List<ItemsProvider<ElementContract>>,
        categoryId: Long?,
        id: Long?
    ) {
        val data: Pair<ItemsProvider<ElementContract>?, ElementContract?> = if (categoryId == null) {
            if (id == null) {
                null to null
            } else {
                list.filter { it.id != HistoryStickerPack.getPackId() }
                    .firstNotNullOfOrNull { provider ->
                        provider.items.find { it.id == id }?.let { provider to it }
                    } ?: (null to null)
            }
        } else {
            val provider = list.find { it.id == categoryId }
            provider to (provider?.items?.find { it.id == id })
        }

        val pack = data.first
        val item = data.second
        // A found pack marks the sticker as applied and selects its id, or -1 with no item;
        // emitting the item as a click sends it down the same download path as a user tap.
        if (pack != null) {
            stickerApplied = true
            stickerChooserViewModel.selectSticker(
                categoryType.value,
                stickerId = item?.id ?: -1L,
                fromGridLayout = true
            )

            if (item != null) {
                stickerChooserViewModel.itemClick.onNext(item)
            }
        } else {
            // With no resolvable pack, the chooser is switched to the EffectCategory.TRANSITION
            // category.
            stickerChooserViewModel.selectCategory(EffectCategory.TRANSITION.value, true)
        }
    }

    /**
     * Logs a use event for one action of the clip; nothing is sent when that action has no data,
     * and the item id is set only when the trim is a GroupTrim.
     */
    private fun sendAnalyticsEvent(trimData: MotionViewModel.TrimData, action: AnimationActionType) {
        trimData.model.getAnimationData(action)
            ?.let { animation ->
                val event = callback.useEventType()
                analyticsExecutor.logEvent(
                    event,
                    AnalyticsParam(
                        eventKey = trackMotionViewModel.keyFor(trimData.info.hash, action),
                        itemId = (animation.trim as? GroupTrim)?.stickerId,
                        categoryId = animation.categoryId,
                        duration = animation.duration
                    )
                )
            }

    }

    /**
     * Redraws the seek bar from the model for the screen's action type. An empty model dims the
     * title to 0.2 and resets the range; a Loop animation is shown as a single left range of its
     * duration; FrameIn and FrameOut are shown as a left and right pair against the clip length.
     */
    private fun updateSeekbar(
        animationModel: AnimationModel,
        isDragging: Boolean,
        showAll: Boolean,
        actionType: AnimationActionType,
        infoDuration: Long
    ) {
        if (animationModel.isEmpty()) {
            (findViewCached(ViewIds.seekbar_title) as TextView).alpha = 0.2f
            (findViewCached(ViewIds.seekbar) as RangeSeekBar).resetRange(SEEKBAR_MIN_SIZE)
            return
        }

        val leftTrim = animationModel.getAnimationData(AnimationActionType.FrameIn)
        val rightTrim = animationModel.getAnimationData(AnimationActionType.FrameOut)
        val middleTrim = animationModel.getAnimationData(AnimationActionType.Loop)

        when (actionType) {
            // On the Loop screen, an existing Loop is shown in yellow; failing that, any FrameIn
            // or FrameOut is shown as a pair, so the user sees what applying Loop would replace.
            AnimationActionType.Loop -> { //dynamic
                if (middleTrim != null) {
                    setSeekbarColor(actionType)
                    (findViewCached(ViewIds.seekbar_title) as TextView).alpha = 1f
                    (findViewCached(ViewIds.seekbar) as RangeSeekBar).setLeftRange(
                        middleTrim.duration,
                        infoDuration,
                        SEEKBAR_MIN_SIZE
                    )
                    return
                }

                if (leftTrim == null && rightTrim == null) {
                    (findViewCached(ViewIds.seekbar_title) as TextView).alpha = 0.2f
                    (findViewCached(ViewIds.seekbar) as RangeSeekBar).resetRange(SEEKBAR_MIN_SIZE)
                    return
                }

                setSeekbarColor(AnimationActionType.FrameIn)
                (findViewCached(ViewIds.seekbar_title) as TextView).alpha = 1f
                (findViewCached(ViewIds.seekbar) as RangeSeekBar).setRange(
                    leftTrim?.duration ?: 0L,
                    rightTrim?.duration ?: 0L,
                    infoDuration,
                    isDragging,
                    showAll,
                    SEEKBAR_MIN_SIZE,
                    true
                )
            }
            else -> {
                // True when the screen edits the side that does not exist yet while the other side
                // does, such as the FrameIn screen with only FrameOut present; it is passed to
                // setRange as the last argument.
                val isAllSplicing =
                    (actionType == AnimationActionType.FrameIn && leftTrim == null && rightTrim != null) ||
                            (actionType == AnimationActionType.FrameOut && leftTrim != null && rightTrim == null)

                if (leftTrim == null && rightTrim == null) {

                    // On a FrameIn or FrameOut screen, a clip carrying only Loop still shows the
                    // Loop length, with yellow colouring.
                    if (middleTrim != null) {
                        setSeekbarColor(AnimationActionType.Loop)
                        (findViewCached(ViewIds.seekbar_title) as TextView).alpha = 1f
                        (findViewCached(ViewIds.seekbar) as RangeSeekBar).setLeftRange(
                            middleTrim.duration,
                            infoDuration,
                            SEEKBAR_MIN_SIZE,
                            true
                        )
                        return
                    }

                    (findViewCached(ViewIds.seekbar_title) as TextView).alpha = 0.2f
                    (findViewCached(ViewIds.seekbar) as RangeSeekBar).resetRange(SEEKBAR_MIN_SIZE)
                    return
                }

                setSeekbarColor(AnimationActionType.FrameIn)
                (findViewCached(ViewIds.seekbar_title) as TextView).alpha = 1f
                (findViewCached(ViewIds.seekbar) as RangeSeekBar).setRange(
                    leftTrim?.duration ?: 0L,
                    rightTrim?.duration ?: 0L,
                    infoDuration,
                    isDragging,
                    showAll,
                    SEEKBAR_MIN_SIZE,
                    isAllSplicing
                )
            }
        }
    }

    /**
     * Colours the seek bar handles: red left and blue-green right for the two frame types, yellow
     * left for Loop; other types leave the colours unchanged.
     */
    private fun setSeekbarColor(actionType: AnimationActionType) {
        when (actionType) {
            AnimationActionType.FrameIn, AnimationActionType.FrameOut -> {
                (findViewCached(ViewIds.seekbar) as RangeSeekBar).setLeftColorScheme(RangeSeekBar.ColorScheme.RED)
                (findViewCached(ViewIds.seekbar) as RangeSeekBar).setRightColorScheme(RangeSeekBar.ColorScheme.BL_GREEN)
            }
            AnimationActionType.Loop -> {
                (findViewCached(ViewIds.seekbar) as RangeSeekBar).setLeftColorScheme(RangeSeekBar.ColorScheme.YELLOW)
            }
            else -> {}
        }
    }

    /**
     * Wires the title bar and the seek bar, and starts the deep-link handling; it must run after
     * the view exists because every lookup goes through findViewCached.
     */
    private fun bindTitleBar() {
        disposables.apply {
            (findViewCached(ViewIds.title_bar) as TitleBar)
                .navigateClick
                .take(1L)
                .subscribe({ _ ->
                    submitted = false
                    // Back pops without submitting, so onDestroyView reverts the edits; take(1)
                    // keeps a second tap from popping twice.
                    fragmentManager?.popBackStack()
                }, Throwable::printStackTrace)
                .addTo(this)
            (findViewCached(ViewIds.title_bar) as TitleBar)
                .submitClick
                .take(1L)
                .subscribe({ _ ->
                    submitted = true
                    // Submit sets the flag before popping so onDestroyView keeps the edits.
                    fragmentManager?.popBackStack()
                }, Throwable::printStackTrace)
                .addTo(this)

            // The title follows the action type chosen in onActivityCreated.
            when (currentActionType) {
                AnimationActionType.FrameIn -> ((findViewCached(ViewIds.title_bar) as TitleBar)
                    .findViewById<TextView>(ViewIds.title) as TextView).let {
                        it.text = getString(R.string.edit_animation_frame_in_btn)
                    }
                AnimationActionType.FrameOut -> ((findViewCached(ViewIds.title_bar) as TitleBar)
                    .findViewById<TextView>(ViewIds.title) as TextView).let {
                        it.text = getString(R.string.edit_animation_frame_out_btn)
                    }
                AnimationActionType.Loop -> ((findViewCached(ViewIds.title_bar) as TitleBar)
                    .findViewById<TextView>(ViewIds.title) as TextView).let {
                        it.text = getString(R.string.edit_animation_dynamic_btn)
                    }
                else -> {}
            }

            // Setup seekbar
            (findViewCached(ViewIds.seekbar) as RangeSeekBar).configureLayout(SEEKBAR_MIN_SIZE, SEEKBAR_MAX_SIZE, 16f)
            // The initial colours follow the screen's action type and are changed again by
            // updateSeekbar as data arrives.
            setSeekbarColor(currentActionType)
            (findViewCached(ViewIds.seekbar) as RangeSeekBar).notAvailableListener = {
                showLengthDisabledToast()
            }
            (findViewCached(ViewIds.seekbar) as RangeSeekBar).dataChangedListener = setDataChangedListener@{ left, right, isDragging ->
                val info = selectedMediaInfo ?: return@setDataChangedListener
                // Seek bar changes are dropped when no clip is selected or the clip has no
                // animation yet.
                val trimData = trackMotionViewModel.trimDataMap[info.hash] ?: return@setDataChangedListener
                val model = trimData.model
                val dynamic = model.getAnimationData(AnimationActionType.Loop)
                // A Loop animation takes only the left value; otherwise left sets FrameIn and
                // right sets FrameOut, each only if present.
                if (dynamic != null) {
                    dynamic.changeDuration(left)
                } else {
                    val frameIn = model.getAnimationData(AnimationActionType.FrameIn)
                    val frameOut = model.getAnimationData(AnimationActionType.FrameOut)
                    frameIn?.changeDuration(left)
                    frameOut?.changeDuration(right)
                }

                // The changed model is pushed to the media layer before the preview so the preview
                // plays the new lengths.
                callback.updateAnimation(trimData)
                // Chooses which side to preview: on the FrameIn screen a drag previews FrameIn and
                // a release previews FrameOut; on the FrameOut screen a drag previews FrameIn and
                // a release previews FrameOut; Loop previews itself.
                val actionType = when (currentActionType) {
                    AnimationActionType.FrameIn -> if (isDragging) currentActionType else AnimationActionType.FrameOut
                    AnimationActionType.FrameOut -> if (isDragging) AnimationActionType.FrameIn else currentActionType
                    else -> currentActionType
                }
                dispatchTrimChange(trimData, actionType)
                sendAnalyticsEvent(trimData, actionType)
            }

            // Waits for the first pack list that holds at least one pack besides the history pack,
            // so deep links are resolved against real packs.
            val packs = stickerChooserViewModel.getPackListSubject(categoryType.value)
                .filter { it.any { pack -> pack.id != HistoryStickerPack.getPackId() } }
                .take(1L)
                .toFlowable(BackpressureStrategy.LATEST)

            // Each scheme event turns on the loading indicator; it is turned off once the combined
            // stream emits.
            val events = schemeDispatcher.observableConsumable
                .doOnNext {
                    mediaViewModel.loadingSubject.onNext(true)
                }

            Flowables.combineLatest(packs, events)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (categories, pair) ->
                    mediaViewModel.loadingSubject.onNext(false)
                    // pair.first is called with pair.second and a handler that applies the pack
                    // and returns true for a CategoryTarget, or returns false for any other
                    // action.
                    pair.first(pair.second) { action ->
                        if (action is CategoryTarget) {
                            applyMotionPack(categories, action.categoryId, action.contentId)
                            true
                        } else false
                    }
                }, { it.printStackTrace() })
                .addTo(this)
        }
    }

    /**
     * Subscribes to grid changes and download results, then starts the active strategy's selection
     * observer; called last in onActivityCreated, after history is loaded.
     */
    private fun bindViewModels() {
        disposables.apply {
            // While selectedIndex is -1, every change to this screen's category re-selects it in
            // the chooser.
            stickerChooserViewModel.categoryChanges
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it == categoryType }
                .subscribe({
                    if (selectedIndex == -1) {
                        stickerChooserViewModel.selectCategory(categoryType.value, false)
                    }
                }, { it.printStackTrace() })
                .addTo(this)
            // Taps and programmatic selections are handled the same way; only StickerViewItem2
            // wrappers pass the filter.
            Flowable.merge(
                stickerChooserViewModel.itemClick.toFlowable(BackpressureStrategy.LATEST),
                stickerChooserViewModel.onItemSelected.toFlowable(BackpressureStrategy.LATEST)
            )
                .filter { it is StickerViewItem2 }
                .map { it as StickerViewItem2 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (val data = it.data) {
                        is PlaceholderItem -> {
                            // A placeholder selects its own entry in the grid and removes the
                            // current action's animation.
                            selectedStickerId = data.size
                            stickerChooserViewModel.selectSticker(
                                categoryType.value,
                                stickerId = data.size
                            )
                            removeCurrentAnimation()
                        }
                        is StickerViewItem -> {
                            selectedStickerId = data.size
                            // Items with sticker id -1 only update selectedStickerId and request
                            // nothing.
                            if (data.item.stickerId == -1L) {
                                return@subscribe
                            }

                            // The download analytics event is logged only for stickers that are
                            // not downloaded yet; the request itself is made in both cases.
                            if (!data.isDownloaded) {
                                analyticsExecutor.logEvent(
                                    callback.downloadEventType(),
                                    AnalyticsParam(itemId = data.item.stickerId, categoryId = it.categoryId)
                                )
                            }
                            stickerDownloadTaskLoader.request(
                                data.item,
                                true,
                                false,
                                it.categoryId
                            )
                        }
                        else -> return@subscribe
                    }
                }, Throwable::printStackTrace)
                .addTo(this)

            // Download results are applied only when a clip is selected, the content path is not
            // empty and the sticker is still the chosen one. Pending edits are committed, then
            // applyAnimation runs on the thread the results emit on; an empty Maybe ends the chain
            // when no duration fits. The model is then stored and the UI refreshed on the main
            // thread.
            stickerDownloadTaskLoader.results
                .filter { hasSelectedMediaInfo(it) }
                .filter { hasContentPath(it) }
                .map { toDownloadData(it) }
                .filter { isSameSticker(it) }
                .doOnNext { onStickerChosen(it) }
                .flatMapMaybe { applyStickerSelection(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { persistTrimData(it) }
                .subscribe({ data ->
                    onTrimDataDownloaded(data)
                }, { it.printStackTrace() })
                .addTo(this)

            callback.observeSelection()
        }
    }

    /**
     * Checks only the fragment's selection; the result itself is not inspected.
     */
    private fun hasSelectedMediaInfo(result: StickerDownloadManager.DownloadResult) =
        selectedMediaInfo != null

    private fun hasContentPath(result: StickerDownloadManager.DownloadResult): Boolean {
        // The first component of the result is a pair whose first value is the content path.
        val (content) = result
        return content.first.isNotEmpty()
    }

    private fun toDownloadData(result: StickerDownloadManager.DownloadResult): DownloadData {
        // The first component supplies the path and sticker, and the third the category id.
        val (content, _, categoryId) = result
        return DownloadData(content.first, content.second, categoryId)
    }

    /**
     * Compares against the last grid choice, so results of earlier taps that finish later are
     * skipped.
     */
    private fun isSameSticker(data: DownloadData): Boolean =
        data.sticker.stickerId == selectedStickerId

    /**
     * Commits pending media edits before the new animation is built on top of them.
     */
    private fun onStickerChosen(data: DownloadData) {
        commitPendingEdits()
    }

    /**
     * Wraps applyAnimation's nullable result as a Maybe; the selection was checked by the
     * hasSelectedMediaInfo filter earlier in the same chain.
     */
    private fun applyStickerSelection(data: DownloadData): Maybe<MotionViewModel.TrimData> {
        val mediaInfo = selectedMediaInfo!!
        return applyAnimation(
            mediaInfo,
            currentActionType,
            data.contentPath,
            data.sticker,
            data.categoryId
        )?.let { Maybe.just(it) } ?: Maybe.empty()
    }

    /**
     * Pushes the updated model to the media layer through the active strategy.
     */
    private fun persistTrimData(trimData: MotionViewModel.TrimData) {
        trimDataPersist(trimData)
    }

    /**
     * After the model is stored, logs its use, redraws the seek bar and previews the applied
     * action.
     */
    private fun onTrimDataDownloaded(data: MotionViewModel.TrimData) {
        sendAnalyticsEvent(data, currentActionType)
        updateSeekbar(
            animationModel = data.model,
            isDragging = false,
            showAll = false,
            currentActionType,
            data.info.durationWithoutTransition
        )
        dispatchTrimChange(data, currentActionType)
    }

    /**
     * Uses updateAnimation with false as its last argument rather than commitAnimation, for both
     * strategies.
     */
    private fun trimDataPersist(trimData: MotionViewModel.TrimData) {
        callback.updateAnimation(trimData)
    }

    /**
     * Reads the category and the track mode from saved state first, then from the arguments, then
     * from defaults; valueOf throws on an unknown category name.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        categoryType = EffectCategory.valueOf(
            savedInstanceState?.getString(ARG_CATEGORY_TYPE)
                ?: arguments?.getString(ARG_CATEGORY_TYPE)
                ?: EffectCategory.MOTION_IN.name
        )
        trackParam = savedInstanceState?.getParcelable<TrackParam>(ARG_TRACK_PARAM)
            ?: arguments?.getParcelable<TrackParam>(ARG_TRACK_PARAM)
            ?: TrackParam.Base
        // The strategy must be set before prepare and loadHistory, which both run through it.
        callback = when (trackParam) {
            TrackParam.Base -> trackCallback
            TrackParam.Pip -> pipCallback
        }
        callback.prepare()
        // Only the three motion categories are accepted; any other category throws, so newInstance
        // must be given one of them.
        currentActionType = when (categoryType) {
            EffectCategory.MOTION_IN -> AnimationActionType.FrameIn
            EffectCategory.MOTION_OUT -> AnimationActionType.FrameOut
            EffectCategory.MOTION_DYNAMIC -> AnimationActionType.Loop
            else -> throw IllegalStateException("not support actionType")
        }

        val fragment = DecoChooserFragment.newInstance(categoryType.value)
        // The chooser is added and executePendingTransactions runs it at once, so the child
        // fragment exists before history loads and the bindings start.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_area, fragment, tag)
            .commit()
        childFragmentManager.executePendingTransactions()
        // History is loaded before the bindings so the first selection event finds any existing
        // animation in trimDataMap.
        callback.loadHistory()

        bindTitleBar()
        bindViewModels()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout must contain fragment_area for the chooser along with the title bar, seek bar
        // and seek bar title ids used through findViewCached.
        return inflater.inflate(R.layout.fragment_track_motion, container, false)
    }

    /**
     * Disposes subscriptions first so no late event touches the view during teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.dispose()
        // Pending edits are committed before either path, so the revert below also covers them.
        if (mediaViewModel.hasPendingEdits()) {
            mediaViewModel.commitEdits()
        }
        // Submit records the stack label, saves the project and flushes the kept analytics events;
        // otherwise all edits are reverted and those events are cleared.
        if (submitted) {
            callback.onSubmit()
            mediaViewModel.saveProjectTrimAsync()
            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)
        } else {
            mediaViewModel.revertEdits(true)
            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
        }
        // The map is cleared so a later instance starts only from what loadHistory reads again.
        trackMotionViewModel.clearTrimData()
        mediaViewModel.loadingSubject.onNext(false)
        clearViewCache()
    }

    /**
     * The category is copied from the arguments rather than the field; they match because
     * onActivityCreated reads the arguments when there is no saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARG_CATEGORY_TYPE, this.arguments?.getString(ARG_CATEGORY_TYPE))
        outState.putParcelable(ARG_TRACK_PARAM, trackParam)
    }

    /**
     * Picks the track mode; both cases are singletons whose creators return the same object, so
     * the when in onActivityCreated still matches after a parcel round trip.
     */
    sealed class TrackParam : Parcelable {
        object Base : TrackParam() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Writes a placeholder int so the parcel is not empty; createFromParcel reads it
                // back and ignores it.
                parcel.writeInt(1)
            }

            override fun describeContents(): Int = 0

            @JvmField
            val CREATOR = object : Parcelable.Creator<Base> {
                override fun createFromParcel(parcel: Parcel): Base {
                    parcel.readInt()
                    return Base
                }

                override fun newArray(size: Int): Array<Base?> {
                    return arrayOfNulls(size)
                }
            }
        }

        object Pip : TrackParam() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Writes the same placeholder as Base; the case is told apart by the CREATOR of
                // the concrete class.
                parcel.writeInt(1)
            }

            override fun describeContents(): Int = 0

            @JvmField
            val CREATOR = object : Parcelable.Creator<Pip> {
                override fun createFromParcel(parcel: Parcel): Pip {
                    parcel.readInt()
                    return Pip
                }

                override fun newArray(size: Int): Array<Pip?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Holds the parts of a download result used by applyAnimation: sticker content path, sticker
     * and optional category id.
     */
    private data class DownloadData(
        val contentPath: String,
        val sticker: Sticker,
        val categoryId: Long?
    )

    /**
     * Drops cached views so later lookups return null instead of views from the destroyed layout.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    companion object {
        /**
         * Handle sizes in pixels, computed once from the application context when the companion is
         * loaded.
         */
        private val SEEKBAR_MIN_SIZE = 18f.dpToPx(StuckyiApplication.context)
        private val SEEKBAR_MAX_SIZE = 26f.dpToPx(StuckyiApplication.context)

        private const val ARG_CATEGORY_TYPE = "category_type"
        private const val ARG_TRACK_PARAM = "track_param"

        /**
         * Builds the fragment with its category and track mode in arguments; the category must be
         * MOTION_IN, MOTION_OUT or MOTION_DYNAMIC or onActivityCreated throws.
         */
        fun newInstance(categoryType: EffectCategory, trackParam: TrackParam) =
            TrackMotionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CATEGORY_TYPE, categoryType.name)
                    putParcelable(ARG_TRACK_PARAM, trackParam)
                }
            }
    }
}
