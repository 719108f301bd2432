/*
 * Edits the playback speed of the selected picture-in-picture trim through a centre-point seek
 * bar, and offers an apply-to-all action that copies that speed to the other video trims. Changes
 * of the trim id stream refresh the bar, and each user change goes through applyTrim and then
 * commitSpeed. The title bar's back and submit buttons both pop the fragment and set isApplyAll.
 * onDestroyView then either restores the trims held in trimsById or persists the edit. Views are
 * read through findViewCached, whose cache is emptied when the view is destroyed.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.applyTrim
import com.quavetia.stuckyi.presentation.viewmodel.refreshPipTrims
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.AllApplyView
import com.quavetia.stuckyi.common.view.CenterPointSeekBar
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.presentation.viewmodel.updatePipTrim
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import unnamed.AnalyticsParam
import unnamed.EditorMenuItem
import unnamed.EventTracker
import com.quavetia.stuckyi.presentation.audio.VolumeCurves
import unnamed.SpeedConverter

class PipSpeedFragment : AbstractPipEditorFragment() {
    @JvmField
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Used as both the click and the dismiss handler of the apply-all tooltip. onDestroyView sets
     * it to null, so tooltips built after that get no handler.
     */
    private var tooltipDismissAction: (() -> Unit)? =
        { mediaViewModel.stopBridge() }

    override val menuState: EditorMenuItem = EditorMenuItem.EditorMenuModeButton(EditorMenuType.MEDIA_SPEED)

    private var isApplyAll = false

    /**
     * A null id, or an id with no matching trim, passes null on, and refreshSeekBarState treats
     * null like a still image: the bar is disabled and reset to 1x.
     */
    private fun onTrimIdChanged(id: Int?) {
        val currentTrim = id?.let(::lookupTrim)
        refreshSeekBarState(currentTrim?.source?.mediaPlayInfo)
    }

    /**
     * The tooltip is queued with post on the view's message loop, so showApplyAllTooltip reads the
     * view's window position after the current pass. Nothing is queued while the editor is not
     * ready.
     */
    private fun scheduleApplyAllTooltip(id: Int?) {
        if (mediaViewModel.isEditorReady()) {
            (findViewCached(ViewIds.applyAllView) as AllApplyView).post(::showApplyAllTooltip)
        }
    }

    private fun showApplyAllTooltip() {
        val pos = IntArray(2)
        (findViewCached(ViewIds.applyAllView) as AllApplyView).getLocationInWindow(pos)
        // Lifts the bubble 3dp above the view's top edge; at density 3 a top of 900px becomes
        // 891px.
        pos[1] -= displayHelper.dpToPx(3f)

        mediaViewModel.toastSubject.onNext(
            ToastDisplay(
                show = true,
                type = ToastDisplay.DisplayType.BUBBLE,
                desc = getString(R.string.apply_to_all_tooltip_desc),
                x = displayHelper.dpToPx(12f),
                y = pos[1],
                displayMills = 1500L,
                bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                arrowPadding = displayHelper.dpToPx(15f),
                onClickListener = tooltipDismissAction,
                onDismiss = tooltipDismissAction,
                clearOnTouchOutside = true,
                isFadeOut = false
            )
        )
    }

    private fun isCurrentTrim(id: Int?): Boolean {
        return pipViewModel.selectedId == id
    }

    /**
     * Unknown or null ids leave pipViewModel unchanged.
     */
    private fun selectTrimById(id: Int?) {
        lookupTrim(id)?.let(pipViewModel::addTrim)
    }

    /**
     * Both title-bar actions pop the fragment; only this flag decides whether onDestroyView
     * restores or keeps the edits.
     */
    private fun onNavigateClicked(o: Unit) {
        isApplyAll = false
        fragmentManager?.popBackStack()
    }

    private fun onSubmitClicked(o: Unit) {
        isApplyAll = true
        fragmentManager?.popBackStack()
    }

    /**
     * Linear search of the current trim list that returns the first trim with the id. It returns
     * null for a null id.
     */
    private fun lookupTrim(id: Int?): PipTrim? {
        val targetId = id ?: return null
        return mediaViewModel.pipTrims.firstOrNull { it.id == targetId }
    }

    /**
     * Wraps the optional (Unit) -> Unit callback into the no-argument form applyTimeRange takes; a
     * null callback stays null.
     */
    private fun commitSpeed(onTrimmed: ((Unit) -> Unit)? = null) {
        mediaViewModel.applyTimeRange(
            -1,
            1L,
            autoPlay = false,
            onComplete = onTrimmed?.let { done -> { done(Unit) } }
        )
    }

    private fun adjustSpeedPanelHeight() {
        ((findViewCached(ViewIds.pipLayout) as ConstraintLayout).layoutParams as ConstraintLayout.LayoutParams).apply {
            height = resources.getDimension(R.dimen.sub_menu_speed_height).toInt()
            (findViewCached(ViewIds.pipLayout) as ConstraintLayout).layoutParams = this
        }
    }

    companion object {
        fun create(): PipSpeedFragment {
            return PipSpeedFragment()
        }
    }

    /**
     * The seek bar is configured before the trim-id subscriptions, so the refreshSeekBarState
     * calls those subscriptions reach act on a bar that already has its converters and limits.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adjustSpeedPanelHeight()

        (findViewCached(ViewIds.speedSeekBar) as CenterPointSeekBar).run {
            notifyWhileDragging = false
            progressToValue = VolumeCurves.shiftedCurve
            valueToProgress = VolumeCurves.offsetCurve
            valueToText = {
                "${it}x"
            }
            draggingListener = {
                mediaViewModel.setPlaybackLocked()
            }
            overLimited = {
                mediaViewModel.toastSubject.onNext(ToastDisplay(
                    show = true,
                    type = ToastDisplay.DisplayType.TOP,
                    desc = getString(R.string.speed_timelimit_desc)
                ))
            }
            // Only user changes are handled. Programmatic setProgress calls, including the
            // rollbacks below, come back here with fromUser false and are ignored.
            listener = listener@{ value, fromUser ->
                if (fromUser) {
                    val targetTrim = pipViewModel.selectedId?.let(::lookupTrim) ?: return@listener
                    val mediaPlayInfo = targetTrim.source.mediaPlayInfo
                    // Captured before applyTrim, so the failure callback can put the bar back to
                    // the speed the trim had before this change.
                    val prevSpeed = mediaPlayInfo.speed
                    if (!mediaPlayInfo.videoResolution.isVideo) {
                        mediaViewModel.toastSubject.onNext(
                            ToastDisplay(
                                show = true,
                                type = ToastDisplay.DisplayType.TOP,
                                desc = StuckyiApplication.getContext().getString(R.string.image_flow_control_desc)
                            )
                        )
                        // Still images cannot change speed, so the bar snaps back to 1x after the
                        // toast.
                        setProgress(1.0)
                        return@listener
                    }
                    val applied = mediaViewModel.applyTrim(
                        pipTrimEntity = targetTrim,
                        speed = value,
                        onTrimmed = { pipViewModel.addTrim(it) },
                        onUpdateFailed = { e ->
                            setProgress(prevSpeed)
                        }
                    )

                    // When applyTrim reports nothing applied, the timeline is not committed and no
                    // analytics event is logged.
                    if (!applied) {
                        return@listener
                    }

                    commitSpeed()
                    refreshSeekBarState(targetTrim.source.mediaPlayInfo)

                    // Trims with keyframes are selected again through trimListener after a speed
                    // change.
                    if (targetTrim.hasKeyframe()) {
                        pipViewModel.trimListener?.onIndexSelected(targetTrim.id)
                    }
                    analyticsExecutor.logEvent(
                        EventTracker.EventType.SPEED,
                        AnalyticsParam(
                            mediaPlayInfo = mediaPlayInfo,
                            itemId = mediaPlayInfo.hash,
                            type = "pip"
                        )
                    )
                }
            }
        }


        // distinctUntilChanged keeps repeated emissions of the same id from resetting the bar
        // again.
        pipViewModel.pipTrimIdFlow.distinctUntilChanged()
            .subscribe({ onTrimIdChanged(it) }, Throwable::printStackTrace)
            .addTo(disposables)

        // Only the first id emitted schedules the tooltip, so it shows at most once per created
        // view.
        pipViewModel.pipTrimIdFlow.take(1L)
            .subscribe({ scheduleApplyAllTooltip(it) }, Throwable::printStackTrace)
            .addTo(disposables)

        // Looks only at the first index; that trim is added to pipViewModel only when it is
        // already the selected one.
        pipViewModel.indexSubject.firstElement()
            .filter { isCurrentTrim(it) }
            .subscribe({ selectTrimById(it) }, Throwable::printStackTrace)
            .addTo(disposables)

        (findViewCached(ViewIds.title_bar) as TitleBar).run {
            // take(1) makes each button act only once, because the first click already pops the
            // fragment. Errors are ignored.
            navigateClick.take(1L)
                .subscribe({ onNavigateClicked(it) }, {})
                .addTo(disposables)

            submitClick.take(1L)
                .subscribe({ onSubmitClicked(it) }, {})
                .addTo(disposables)
        }

        (findViewCached(ViewIds.applyAllView) as AllApplyView).setSelectListener(0.8f) {
            mediaViewModel.stopBridge()

            val targetTrimId = pipViewModel.selectedId ?: return@setSelectListener
            val targetTrim = lookupTrim(targetTrimId) ?: return@setSelectListener
            val mediaPlayInfo = targetTrim.source.mediaPlayInfo

            if (!mediaPlayInfo.videoResolution.isVideo) {
                return@setSelectListener
            }

            val baseVideo = mediaPlayInfo
            val baseSpeed = baseVideo.speed

            for (other in mediaViewModel.pipTrims) {
                val otherInfo = other.source.mediaPlayInfo
                // Matching is by hash, so the base trim and any other trim with the same hash are
                // both skipped.
                if (otherInfo.hash == baseVideo.hash) {
                    continue
                }
                if (!otherInfo.videoResolution.isVideo) {
                    continue
                }
                // Trimmed length in microseconds; a trim from 1_000_000 to 6_000_000 gives
                // 5_000_000.
                val trimDurationUs = otherInfo.trimInfo.trimEndTimeUs - otherInfo.trimInfo.trimStartTimeUs
                val adjustedSpeed = SpeedConverter.limitSpeed(baseSpeed, trimDurationUs)
                // The Boolean result is ignored here, so a trim that fails to update does not stop
                // the loop or the success toast.
                mediaViewModel.applyTrim(
                    pipTrimEntity = other,
                    speed = adjustedSpeed,
                    onTrimmed = {
                        pipViewModel.addTrim(it)
                    }
                )
            }

            analyticsExecutor.logEvent(
                EventTracker.EventType.SPEED_APPLY_ALL,
                AnalyticsParam(
                    mediaPlayInfo = baseVideo,
                    type = "pip"
                )
            )

            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    show = true,
                    type = ToastDisplay.DisplayType.CENTER,
                    desc = getString(R.string.apply_to_all_toast_desc),
                    displayMills = 1500L
                )
            )
        }
    }

    override fun onDestroyView() {
        // Cleared before anything else so no tooltip built from here on calls back into the view
        // model.
        tooltipDismissAction = null
        super.onDestroyView()
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        if (!isApplyAll) {
            // restore the trims as they were before editing
            for (trim in pipViewModel.trimsById.values.reversed()) {
                // Each saved trim is written back under its anchor's media key, and its id is
                // published on eventSubject.
                mediaViewModel.upsertTrim(trim.anchor.mediaKey, trim)
                pipViewModel.eventSubject.onNext(trim.id)
            }
            mediaViewModel.refreshPipTrims(pipViewModel.trimsById.keys.toList())
            // Selection and playback listeners are notified again only when a trim id is still
            // selected.
            pipViewModel.selectedId?.toInt()?.also {
                pipViewModel.trimListener?.onIndexSelected(it)
                pipViewModel.playbackListener?.onPlayingChanged(true)
            }
            commitSpeed()
            mediaViewModel.setEditingFlags(apply = true)
            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
        } else {
            // On submit, only the currently selected trim is pushed to updatePipTrim; the others
            // keep what the seek bar and apply-to-all already wrote.
            lookupTrim(pipViewModel.selectedId)?.also { trim ->
                mediaViewModel.updatePipTrim(trim, false)
            }
            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)
            mediaViewModel.saveProjectTrimAsync()
            mediaViewModel.onStackChanged(EditorLabel.PipLabel.SpeedPipLabel)
            pipViewModel.eventSubject.onNext(-1)
        }

        // Must run after both branches, because the restore path iterates trimsById and reads
        // selectedId.
        pipViewModel.clearTrims()
        clearViewCache()
    }

    /**
     * Returns true and enables the bar only for video sources. A null info or a still image
     * disables it, dims the apply-all view and shows the still-image toast every time.
     */
    private fun refreshSeekBarState(mediaPlayInfo: MediaPlayInfo?): Boolean {
        if (mediaPlayInfo != null && mediaPlayInfo.videoResolution.isVideo) {
            val currentSpeed = mediaPlayInfo.speed
            (findViewCached(ViewIds.speedSeekBar) as CenterPointSeekBar).run {
                setTouchEnabled(true)
                sourceType = CenterPointSeekBar.SourceType.VIDEO
                (findViewCached(ViewIds.applyAllView) as AllApplyView).alpha = 1f
                setProgress(currentSpeed)
                // the trimmed length limits how fast the clip may play, up to 4x
                val rawMax = (mediaPlayInfo.trimInfo.trimEndTimeUs - mediaPlayInfo.trimInfo.trimStartTimeUs).toDouble() / TrimConstant.MIN_DURATION
                // The maximum speed is the trim length measured in units of
                // TrimConstant.MIN_DURATION: a trim twice that long allows 2x, and one ten times
                // as long is capped at 4x.
                val safeMax = if (rawMax > 4.0) 4.0 else rawMax
                limitMaxValue = safeMax
            }
            return true
        } else {
            (findViewCached(ViewIds.speedSeekBar) as CenterPointSeekBar).run {
                setProgress(1.0)
                // Non-video sources get the bar's full range back, so a short trim's earlier limit
                // does not stay on the bar.
                limitMaxValue = absoluteMaxValue
                setTouchEnabled(false)
                sourceType = CenterPointSeekBar.SourceType.NONE
                (findViewCached(ViewIds.applyAllView) as AllApplyView).alpha = 0.2f
                mediaViewModel.toastSubject.onNext(ToastDisplay(
                    show = true,
                    type = ToastDisplay.DisplayType.TOP,
                    desc = StuckyiApplication.getContext().getString(R.string.image_flow_control_desc)
                ))
            }
            return false
        }
    }

    override val layoutResId = R.layout.fragment_pip_speed

    override fun clearViewCache() {
        // Called from onDestroyView so views of a destroyed hierarchy are not handed out after the
        // view is recreated.
        viewCache.clear()
    }

    // Looks views up by id once and keeps them until the cache is cleared.
    override fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            // A missing root view or id returns null without caching, so a later call tries the
            // lookup again.
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view
    }
}
