/*
 * Base fragment for the PIP editor screens: it inflates the subclass layout, registers the
 * screen's menu with the editor view model, and connects a timeline navigator and the media
 * control bar to the view model's streams. onActivityCreated sets the menu and then calls
 * bindViewModels. bindViewModels first builds the navigator, the canvas-scale kind for the media
 * mask menu and the PIP layer kind otherwise, and then subscribes to the streams that read it.
 * Every subscription goes into one CompositeDisposable. onDestroyView clears that container and
 * the navigator, resets the menu and emits a refresh. changeTimeTrimLayer checks a new span with
 * the navigator, moves the trim in the view model, syncs the clip's trim and keyframes, and seeks
 * to the moved edge.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.R
import com.quavetia.stuckyi.common.view.CurrentTimeStampView
import com.quavetia.stuckyi.common.view.MediaControlBar
import com.quavetia.stuckyi.common.view.navigator.BaseNavigator
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.NavigatorFactory
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.common.view.navigator.VideoNavigatorView
import com.quavetia.stuckyi.common.view.transform.TransformMode
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.isMuteEnabled
import com.quavetia.stuckyi.presentation.viewmodel.applyVolumeToAll
import com.quavetia.stuckyi.presentation.viewmodel.extractMediaAt
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.shiftTrim
import com.quavetia.stuckyi.presentation.viewmodel.moveTrim
import com.quavetia.stuckyi.presentation.viewmodel.updatePipTrim
import com.quavetia.stuckyi.stack.EditorLabel
import dagger.android.support.DaggerFragment
import unnamed.AnalyticsDispatcher
import unnamed.DecorationMatcherProvider
import unnamed.DimensionConverter
import unnamed.EditorMenuItem
import unnamed.Outcome
import javax.inject.Inject

/**
 * Subclasses supply layoutResId and menuState. For PipArrangeFragment and PipSpeedFragment,
 * shouldBindNavigator is false, so they get the layout and the menu but no navigator or stream
 * bindings.
 */
abstract class AbstractPipEditorFragment : DaggerFragment() {

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var pipViewModel: PipTrimViewModel

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var frameThumbnailProvider: VideoThumbnailCache

    @Inject
    lateinit var displayHelper: DimensionConverter

    /**
     * Holds a MediaLayerNavigatorBridge or a TimelineNavigator, depending on the menu. Code
     * reaches it through as? casts, so a handler meant for one kind does nothing for the other.
     */
    private var navigator: BaseNavigator? = null

    /**
     * Protected so subclasses can add their own subscriptions. onDestroyView uses clear rather
     * than dispose, so the container can be used again when the view is recreated.
     */
    protected val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Calls requireView, so it must run only after onCreateView has returned a view;
     * onActivityCreated meets that order.
     */
    private fun bindViewModels() {
        // The arrange and speed screens stop here, so they get no stream subscriptions at all, not
        // even for the control bar.
        if (!shouldBindNavigator()) return

        // The navigator is built once per view; onDestroyView clears it.
        if (navigator == null) {
            // The media mask menu works on the canvas-scale timeline, every other menu on the layer timeline.
            if ((menuState as? EditorMenuItem.EditorMenuButton)?.menuType == EditorMenuType.MEDIA_MASK) {
                setupCanvasScaleNavigator()
            } else {
                setupPipNavigator()
            }
        }

        (mediaViewModel.requestRefresh
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    (navigator as? MediaLayerNavigatorBridge)?.refreshMenuContent()
                }, Throwable::printStackTrace)).addTo(disposables)

        (mediaViewModel.currentMediaHash
                .observeOn(AndroidSchedulers.mainThread())
                .filter { navigator != null && mediaViewModel.strategyIndex != null }
                .map { mediaViewModel.strategyIndex }
                .doOnNext { (navigator as? TimelineNavigator)?.updateSelectedIndex(it) }
                .subscribe({}, { it.printStackTrace() })).addTo(disposables)

        (mediaViewModel.positionEvents
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { (navigator as? TimelineNavigator3)?.updateInterval(it) }
                .subscribe({}, { it.printStackTrace() })).addTo(disposables)

        (mediaViewModel.mediaInfoListState
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { navigator?.setMediaInfoList(it) }
                .subscribe({}, { it.printStackTrace() })).addTo(disposables)

        (mediaViewModel.transitionFlow
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // When shouldApply is false, the timestamp and the playhead stay where they
                    // are. The end time is still committed to the navigator and shown.
                    if (it.shouldApply()) {
                        view?.findViewById<CurrentTimeStampView>(R.id.currentTimeStampView)?.setCurrentTime(it.timeline)
                        (navigator as? BaseNavigator)?.onPlayheadMove(it.timeline)
                    }
                    navigator?.onPlayheadCommit(it.worldEndTime)

                    view?.findViewById<CurrentTimeStampView>(R.id.currentTimeStampView)
                        ?.setEndTime(it.worldEndTime)
                }
                .doOnNext {
                    // Enables or disables the bar's controls from the emitted timeline position,
                    // measured against the project duration.
                    requireView().findViewById<MediaControlBar>(R.id.media_control_bar).updateEnabled(
                        it.timeline,
                        mediaViewModel.projectDurationUs
                    )
                }
                .subscribe({}, { it.printStackTrace() })).addTo(disposables)

        (mediaViewModel.playState
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { requireView().findViewById<MediaControlBar>(R.id.media_control_bar).setPlayIcon(!it) },
                    { it.printStackTrace() }
                )).addTo(disposables)

        // observeOn delivers emissions later on the main thread, so this direct call gives the bar
        // its state at once, from frameCounter.
        requireView().findViewById<MediaControlBar>(R.id.media_control_bar)
            .updateEnabled(
                mediaViewModel.frameCounter.get(),
                mediaViewModel.projectDurationUs
            )

        (requireView().findViewById<MediaControlBar>(R.id.media_control_bar)
                .playClick
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mediaViewModel.togglePlayback() }, { it.printStackTrace() })).addTo(disposables)

        (requireView().findViewById<MediaControlBar>(R.id.media_control_bar)
                .seekClipClick
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { seek ->
                        mediaViewModel.seekToClip(seek)
                    },
                    { it.printStackTrace() }
                )).addTo(disposables)
    }

    /**
     * Always creates a PIP-layer navigator. It shows the navigator and installs its listeners only
     * when pipViewModel has a selected id, that id maps to an existing trim, and the navigator is
     * a MediaLayerNavigatorBridge. Otherwise the navigator stays created but unshown and unwired.
     */
    private fun setupPipNavigator() {
        val timelineView = requireView().findViewById<VideoNavigatorView>(R.id.timeline_view)
        navigator = NavigatorFactory.create(
            EditorMenuType.PIP,
            timelineView,
            mediaViewModel
        )
        val selectedTrimId = pipViewModel.selectedId?.toInt() ?: return
        val selectedTrim = mediaViewModel.findTrimById(selectedTrimId) ?: return
        val navigator = navigator as? MediaLayerNavigatorBridge ?: return

        navigator.refreshMenuContent()
        navigator.show()
        navigator.bindPlayer(frameThumbnailProvider)

        // Returns early once the timestamp view is gone, so a time change that arrives after
        // teardown causes no seek.
        navigator.setOnTimeChangeListener { time, showToast, _, _ ->
            if (view?.findViewById<CurrentTimeStampView>(R.id.currentTimeStampView) == null) return@setOnTimeChangeListener
            mediaViewModel.seekPlayback(time, showToast)

            requireView().findViewById<CurrentTimeStampView>(R.id.currentTimeStampView)
                .setCurrentTime(time)
        }
        navigator.setOnSelectionChanged {
            mediaViewModel.setSelectedInfo(it)
            if (it != null) {
                val startAnimatorTime = mediaViewModel.resolveTrimStart(
                    it,
                    isTrim = false
                )

                navigator.createAnimator(startAnimatorTime)
            }
        }

        navigator.setOnSeekListener {
            // Navigator seeks are pushed into positionEvents. bindViewModels then feeds them back
            // to a TimelineNavigator3 through updateInterval.
            mediaViewModel.positionEvents.onNext(it)
        }

        navigator.setOnTrimTimeChange { trimId, position ->
            mediaViewModel.applyTrimTime(trimId, position)
        }

        navigator.setOnEmptyTap {
            mediaViewModel.applyVolumeToAll(false)
        }

        // Re-applies the current project phase and menu, but only when mute is enabled.
        navigator.setOnLongPressAction {
            if (mediaViewModel.isMuteEnabled()) {
                mediaViewModel.setPhase(
                    mediaViewModel.projectPhase,
                    mediaViewModel.editorMenuType
                )
            }
        }

        // Puts the playhead at the last transition time, or at 0 if transitionFlow has no value
        // yet.
        navigator.onPlayheadMove(mediaViewModel.transitionFlow.getValue()?.timeline ?: 0L)

        view?.findViewById<CurrentTimeStampView>(R.id.currentTimeStampView)
            ?.setCurrentTime(mediaViewModel.transitionFlow.getValue()?.timeline ?: 0L)

        // Handle drags go through changeTimeTrimLayer with its default toast label and no
        // autoplay.
        navigator.setOnTrimSeekListener { trimId, delta, isLeftHandle ->
            changeTimeTrimLayer(mediaViewModel, this@AbstractPipEditorFragment.navigator, trimId, delta, isLeftHandle)
        }

        navigator.setTrimsEditable(true)
        navigator.setLayerSelection(selectedTrim.id)
        // The found trim is cast to PipTrim to reach its source hash.
        navigator.setSelectedLayer((selectedTrim as PipTrim).source.infoHash)
        navigator.clearMosaicSelection()

        navigator.setOnTrimDragListener { id, start, duration ->

            val trim = mediaViewModel.pipTrims.firstOrNull { it.id == id } ?: return@setOnTrimDragListener

            // The checked span is the trim's current world start plus the drag offset, with the
            // duration unchanged. For example, a trim at 2_000_000 dragged by 500_000 is checked
            // at 2_500_000.
            val validation = (this@AbstractPipEditorFragment.navigator!! as MediaLayerNavigatorBridge)
                .buildTrimSelection(
                    trim.anchor.startPresentationTimeUsInWorld + start,
                    trim.anchor.duration,
                    TrimType.Pip,
                    DecorationMatcherProvider.matcherFactory().invoke(trim)
                )
            // On rejection, shows the reason worded for the PIP menu, redraws the navigator, and
            // leaves the trim unshifted.
            if (validation is Outcome.Failure) {
                mediaViewModel.showToast(validation.reason.labelForMenu(EditorMenuType.PIP))
                this@AbstractPipEditorFragment.navigator?.postRedraw()
                return@setOnTrimDragListener
            }
            val trimResult = mediaViewModel.shiftTrim(
                id,
                TrimType.Pip,
                start,
                duration
            )

            // shiftTrim returns a pair. A null second ends the drag with no trim update or seek.
            val newTrim = trimResult.second ?: return@setOnTrimDragListener
            (newTrim as? PipTrim)?.adjustMotionDuration()
            mediaViewModel.updateTrim(newTrim)
            navigator.focusTrim(newTrim)
            navigator.createAnimator(newTrim.anchor.startPresentationTimeUsInWorld)
            // After the update, the navigator focuses the shifted trim, the animator starts at its
            // new start, and playback is forced to that start.
            mediaViewModel.seekPlayback(newTrim.anchor.startPresentationTimeUsInWorld, force = true)
        }

        // Ignores position and duration. It only reselects the layer and re-emits the current
        // transition value, so the transitionFlow subscribers rerun at the same time.
        navigator.setOnTrimMoveListener { trimId, position, duration ->
            val trim = mediaViewModel.findTrimById(trimId) ?: return@setOnTrimMoveListener
            (this@AbstractPipEditorFragment.navigator as MediaLayerNavigatorBridge).setLayerSelection(trimId)
            (this@AbstractPipEditorFragment.navigator as MediaLayerNavigatorBridge)
                .setSelectedLayer((trim as PipTrim).source.infoHash)
            val time = mediaViewModel.transitionFlow.getValue()

            if (time != null) {
                mediaViewModel.transitionFlow.onNext(time)
            }
        }

        (navigator as? TimelineNavigator3)?.setOnSeekFrameTouchListener { enabled, checked ->
            mediaViewModel.setTrimDragging(enabled, checked)
        }
        // Forwards layer trim changes into layerTrimParam for other observers.
        navigator.setOnLayerTrimChanged {
            mediaViewModel.layerTrimParam.onNext(it)
        }
    }

    /**
     * Wires the same callbacks as the PIP navigator, but onto a TimelineNavigator and with no
     * selected-trim check, so it is always shown. The as cast throws if the factory returns
     * another type.
     */
    private fun setupCanvasScaleNavigator() {
        val timelineView = requireView().findViewById<VideoNavigatorView>(R.id.timeline_view)
        navigator = NavigatorFactory.create(
            EditorMenuType.CANVAS_SCALE,
            timelineView,
            mediaViewModel
        ) as TimelineNavigator

        (navigator as? TimelineNavigator)?.apply {
            bindPlayer(frameThumbnailProvider)
            show()

            setOnTimelineChangedListener { absolute, showToast, _, _ ->
                if (this@AbstractPipEditorFragment.view?.findViewById<CurrentTimeStampView>(R.id.currentTimeStampView) == null) return@setOnTimelineChangedListener
                mediaViewModel.seekPlayback(absolute, showToast)
                this@AbstractPipEditorFragment.view?.findViewById<CurrentTimeStampView>(R.id.currentTimeStampView)?.setCurrentTime(absolute)
            }
            setOnIndexSelectedListener {
                mediaViewModel.setSelectedInfo(it)
                if (it != null) {
                    val startAnimatorTime = mediaViewModel.resolveTrimStart(
                        it,
                        isTrim = false
                    )
                    createAnimator(startAnimatorTime)
                }
            }

            setOnTimeChangedListener {
                mediaViewModel.positionEvents.onNext(it)
            }

            setOnTrimTimeChangedListener { trimId, position ->
                mediaViewModel.applyTrimTime(trimId, position)
            }

            audioTapCallback = {
                mediaViewModel.applyVolumeToAll(false)
            }

            coverTapCallback = {
                if (mediaViewModel.isMuteEnabled()) {
                    mediaViewModel.setPhase(
                        mediaViewModel.projectPhase,
                        mediaViewModel.editorMenuType
                    )
                }
            }

            // Restores the navigator's selected index from strategyIndex before the first
            // currentMediaHash emission arrives.
            updateSelectedIndex(mediaViewModel.strategyIndex)

            onPlayheadMove(mediaViewModel.transitionFlow.getValue()?.timeline ?: 0L)

            this@AbstractPipEditorFragment.view?.findViewById<CurrentTimeStampView>(R.id.currentTimeStampView)
                ?.setCurrentTime(mediaViewModel.transitionFlow.getValue()?.timeline ?: 0L)

            setOnSeekFrameTouchListener { enabled, checked ->
                mediaViewModel.setTrimDragging(enabled, checked)
            }
        }
    }

    abstract val menuState: EditorMenuItem

    private fun shouldBindNavigator(): Boolean = this !is PipArrangeFragment && this !is PipSpeedFragment

    abstract val layoutResId: Int

    /** Drops the views [findViewCached] keeps; subclasses that keep them clear them here. */
    open fun clearViewCache() {}

    /** The view with [id] in this fragment's view; subclasses keep the views they look up. */
    open fun findViewCached(id: Int): View? = view?.findViewById(id)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so the view is returned unattached and the fragment machinery
        // adds it.
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registers this screen's menu with the view model; onDestroyView sets it back to
        // NoneButton.
        mediaViewModel.setEditorMenu(menuState)
        bindViewModels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing first stops stream callbacks from touching the released view or the navigator.
        disposables.clear()
        navigator = null
        // Tells the trim listener to return to EDIT transform mode when this screen's view goes
        // away.
        pipViewModel.trimListener?.onTrimChanged(TransformMode.EDIT)

        mediaViewModel.setEditorMenu(EditorMenuItem.NoneButton())
        // The subscriptions in this fragment are already cleared, so this refresh reaches only
        // other observers.
        mediaViewModel.requestRefresh.onNext(Unit)
    }

    /**
     * Only a TimelineNavigator3 is handled here: its current time is saved into positionEvents
     * before it is hidden. onResume shows any kind of navigator again.
     */
    override fun onPause() {
        super.onPause()
        (navigator as? TimelineNavigator3)?.also {
            mediaViewModel.positionEvents.onNext(it.currentTimeUs)
            it.hide()
        }
    }

    override fun onResume() {
        super.onResume()
        navigator?.show()
    }
}

/**
 * Moves the start ([isLeftHandle]) or end of the PIP layer [trimId] by [delta], its clip's trim with it, once
 * [navigator] finds the new span free: a drag of the layer's handle and the PIP menu's cuts.
 */
internal fun changeTimeTrimLayer(
    mediaViewModel: EditorViewModel2,
    navigator: BaseNavigator?,
    trimId: Int,
    delta: Long,
    isLeftHandle: Boolean,
    label: EditorLabel = EditorLabel.PipLabel.TrimPipToastLabel,
    isPlayingTrim: Boolean = false
) {
    // Only PIP trims are searched. An unknown id returns with no effect.
    val trim = mediaViewModel.pipTrims.firstOrNull { it.id == trimId } ?: return
    val startTime = trim.anchor.startPresentationTimeUsInWorld
    val duration = trim.anchor.duration
    // The left handle moves the start and shortens the clip; the right handle only changes the duration.
    val trimStart = if (isLeftHandle) startTime + delta else startTime
    val trimDuration = if (isLeftHandle) duration - delta else duration + delta
    // For example, take a trim at 1_000_000 lasting 4_000_000 and a delta of 300_000. The left
    // handle checks start 1_300_000 with duration 3_700_000. The right handle checks start
    // 1_000_000 with duration 4_300_000.
    val validation = (navigator!! as MediaLayerNavigatorBridge)
        .buildTrimSelection(
            trimStart,
            trimDuration,
            TrimType.Pip,
            DecorationMatcherProvider.matcherFactory().invoke(trim)
        )

    // A rejected span shows the PIP-menu reason and redraws. Nothing in the view model changes.
    if (validation is Outcome.Failure) {
        mediaViewModel.showToast(validation.reason.labelForMenu(EditorMenuType.PIP))
        navigator?.postRedraw()
        return
    }

    // Captured before moveTrim, so the motion can be rescaled from the old duration to the new
    // one.
    val oldDuration = trim.anchor.duration
    // moveTrim receives the raw delta and handle side. A null second in its result ends the call
    // with no sync, focus or seek.
    val res = mediaViewModel.moveTrim(
        trimId,
        TrimType.Pip,
        delta,
        isLeftHandle,
        true
    ).second ?: return

    val newTrim = res as PipTrim
    // Looks up the clip's media info for the same delta and handle. If either the info or its
    // trimInfo is missing, the function returns after moveTrim has already run, without syncing
    // the clip.
    val mediaPlayInfo = mediaViewModel.extractMediaAt(
        newTrim.source.infoHash,
        delta,
        isLeftHandle
    )?.first ?: return
    val trimInfo = mediaPlayInfo.trimInfo ?: return
    (res as? PipTrim)?.also { pip ->
        pip.matchTrimInfo(trimInfo)
        // Rescales the motion from the duration before the move to the duration after it.
        pip.adjustMotionDuration(oldDuration, pip.anchor.duration)
        mediaViewModel.updateTrim(pip)
        // Drops keyframes after the new duration, so a shortened layer keeps none past its end.
        pip.source.keyFrameModel?.removeAllAfterTime(pip.anchor.duration)
        // Pushes the synced PIP trim to the view model with false as the second argument.
        mediaViewModel.updatePipTrim(pip, false)
    }
    (navigator!! as MediaLayerNavigatorBridge).focusTrim(res)
    // With the left handle, the moved trim's start is used. With the right handle, its end is
    // used, capped at the project duration; an end of 9_500_000 in a 9_000_000 project gives
    // 9_000_000.
    val selectionStart = if (isLeftHandle) {
        res.anchor.startPresentationTimeUsInWorld
    } else {
        minOf(
            res.anchor.endPresentationTimeUs,
            mediaViewModel.projectDurationUs
        )
    }
    (navigator!! as MediaLayerNavigatorBridge).createAnimator(selectionStart)
    // Keeps only the items whose timestamp falls inside the moved trim's anchor.
    mediaViewModel.setFilter { res.anchor.contains(it.timestamp) }
    // Seeking is forced, and playback starts only when isPlayingTrim is true.
    mediaViewModel.seekPlayback(selectionStart, force = true, autoPlay = isPlayingTrim)
}
