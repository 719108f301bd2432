/*
 * Edits the rotation and flip of the selected picture-in-picture trim through buttons for 90° and
 * 15° steps, a reset, two flips, and an apply-to-all action that copies the selected trim's
 * rotation to every other trim. Each single-trim edit goes through applyToTrim: it pauses
 * playback, hands the trim to pipViewModel.addTrim, mutates its transform, pushes it to
 * mediaViewModel, then refreshes the player and reselects the trim once the refresh completes. The
 * submitted flag is set only by the title bar's submit click. onDestroyView reads it to either
 * write the trims held in pipViewModel.trimsById back, or save the project and record a stack
 * label. All stream subscriptions are collected in disposables.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.notifyPipTrimsChanged
import com.quavetia.stuckyi.presentation.viewmodel.updatePipTrim
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.graphics.RectF
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.fragment_pip_rotate.*
import unnamed.EventTracker
import unnamed.AnalyticsParam
import unnamed.EditorMenuItem
import java.util.concurrent.TimeUnit

class PipRotateFragment : AbstractPipEditorFragment() {

    /**
     * Only onSubmit sets this true. Any other way of leaving, including a back-stack pop that
     * skips the title bar, leaves it false, so onDestroyView takes the restore path.
     */
    private var submitted: Boolean = false
    /**
     * Makes the apply-to-all tooltip show at most once per fragment instance: on the first
     * currentMediaPlayInfoChanged emission that arrives while the editor is ready.
     */
    private var tooltipPending = true
    /**
     * Given to the tooltip as both its click and its dismiss callback. It is set to null in
     * onDestroyView, so any tooltip built after that carries no callback.
     */
    private var tooltipAction: (() -> Unit)? = { mediaViewModel?.stopBridge() }

    /**
     * Presents this editor as the mode button for CANVAS_ROTATE.
     */
    override val menuState: EditorMenuItem = EditorMenuItem.EditorMenuModeButton(EditorMenuType.CANVAS_ROTATE)

    override val layoutResId = R.layout.fragment_pip_rotate

    /**
     * Does nothing when there is no selection or the selected id is not in
     * mediaViewModel.pipTrims. updateKeyframe only reaches sendRotateEvent: rotations and reset
     * pass true, flips pass false.
     */
    private fun applyToTrim(updateKeyframe: Boolean = false, action: PipTrim.() -> Unit) {
        val trimId = pipViewModel.selectedId ?: return
        val trim = findTrimById(trimId) ?: return
        // Playback is locked before the transform changes.
        pausePlayback()

        // Kept as it was, for a leave without submit to put back.
        pipViewModel.addTrim(trim)
        trim.run(action)
        mediaViewModel.updatePipTrim(trim)

        // Once the player refresh completes, RotateTrimCallback is scheduled on the main thread
        // and tracked in disposables, so the edited trim is reselected after the new frame is in
        // place.
        applyTransform { subscribeAction(RotateTrimCallback(this, trim), disposables) }
        sendRotateEvent(trim, updateKeyframe)
    }

    /**
     * Linear search over the media view model's pip trims. Returns null when no trim has this id.
     */
    private fun findTrimById(id: Int): PipTrim? = mediaViewModel.pipTrims.find { it.id == id }

    /**
     * Locks playback only when the player reports ready; otherwise nothing is done.
     */
    private fun pausePlayback() {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
    }

    /**
     * Each button drops taps within 100 ms after an accepted one; for example, taps at 0, 40 and
     * 120 ms handle 0 and 120. RxJava's timed throttleFirst emits on the computation scheduler by
     * default, so observeOn moves the handlers back to the main thread.
     */
    private fun bindRotateButtons() {
        origin.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onRotateReset(it) },
                { logOriginClickError(it) }
            ).addTo(disposables)

        rotate_5_next.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onRotate5NextClick(it) },
                { logRotate5NextError(it) }
            ).addTo(disposables)

        rotate_5_prev.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onRotate5PrevClick(it) },
                { logRotate5PrevError(it) }
            ).addTo(disposables)

        rotate_next.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onRotateNextClick(it) },
                { logRotateNextError(it) }
            ).addTo(disposables)

        rotate_prev.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onRotatePrevClick(it) },
                { logRotatePrevError(it) }
            ).addTo(disposables)

        flip_horizontal.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onFlipHorizontalClick(it) },
                { logFlipHorizontalError(it) }
            ).addTo(disposables)

        flip_vertical.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onFlipVerticalClick(it) },
                { logFlipVerticalError(it) }
            ).addTo(disposables)
    }

    /**
     * Routes the action through a Single observed on the main thread, so it runs on a later
     * main-loop turn instead of inline. A null bag leaves the disposable untracked, as
     * RestoreTrimAction does.
     */
    private fun subscribeAction(action: () -> Unit, disposableBag: CompositeDisposable?) {
        val disposable = Single.just(Unit)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { action() },
                { it.printStackTrace() }
            )
        disposableBag?.add(disposable)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The expanded-timeline state picks between the expand and collapse dimensions, and this
        // happens once, when the fragment is created.
        val isDraftReady = mediaViewModel.isTimelineExpanded()
        setControlLayoutHeight(isDraftReady)
        setNavigationAreaHeight(isDraftReady)

        // Copies the selected trim's rotation to all other trims, then shows a centred toast for
        // 1500 ms.
        allApplyView.setSelectListener(0.8f) {
            applyRotationToAllTrims()
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    true, ToastDisplay.DisplayType.CENTER,
                    getString(R.string.apply_to_all_toast_desc),
                    displayMills = 1500L
                )
            )
        }

        // Repeated ids are skipped and -1 is filtered out. For any other id, the selection moves
        // only if mediaViewModel resolves the id to a PipTrim.
        pipViewModel.pipTrimIdFlow
            .distinctUntilChanged()
            .filter { isValidTrimId(it) }
            .subscribe(
                { onTrimIdChanged(it) },
                { it.printStackTrace() }
            ).addTo(disposables)

        // take(1) lets only the first navigate click pop the back stack; the submit stream below
        // does the same on its own.
        title_bar.navigateClick
            .take(1)
            .subscribe(
                { onNavigateBack(it) },
                { logNavigateError(it) }
            ).addTo(disposables)

        title_bar.submitClick
            .take(1)
            .subscribe(
                { onSubmit(it) },
                { logSubmitError(it) }
            ).addTo(disposables)

        bindRotateButtons()

        // Only emissions equal to the current selection pass, and onTransformUpdated then sets
        // that same id again if the trim still exists.
        pipViewModel.indexSubject
            .distinctUntilChanged()
            .filter { isSelectedTrim(it) }
            .subscribe(
                { onTransformUpdated(it) },
                { it.printStackTrace() }
            ).addTo(disposables)

        // This stream is used only to trigger the one-time tooltip.
        mediaViewModel.currentMediaPlayInfoChanged
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onCurrentPipChanged(it) },
                { it.printStackTrace() }
            ).addTo(disposables)
    }

    /**
     * Returns false only for -1; null and every other id pass. For example, 5 gives true and -1
     * gives false.
     */
    private fun isValidTrimId(integer: Int?): Boolean {
        return integer?.let { it != -1 } ?: true
    }

    private fun isSelectedTrim(integer: Int?): Boolean = pipViewModel.selectedId == integer

    private fun onTrimIdChanged(integer: Int) {
        // The safe cast ignores trims that are not PipTrim.
        val trim = mediaViewModel.findTrimById(integer) as? PipTrim
        trim?.let { pipViewModel.setSelectedId(it.id) }
    }

    private fun onTransformUpdated(integer: Int) {
        val trim = findTrimById(integer) ?: return
        pipViewModel.setSelectedId(trim.id)
    }

    private fun onCurrentPipChanged(integer: Int?) {
        if (tooltipPending && mediaViewModel.isEditorReady()) {
            tooltipPending = false
            // Posting to allApplyView defers the tooltip, so the view's window position is read on
            // a later main-loop pass.
            allApplyView?.post { showApplyAllTooltip() }
        }
    }

    private fun showApplyAllTooltip() {
        val target = allApplyView ?: return
        val location = IntArray(2)
        target.getLocationInWindow(location)
        // location[1] is the top of allApplyView in window coordinates, so the bubble's y sits 3
        // dp above it, while x is a fixed 12 dp.
        location[1] -= displayHelper.dpToPx(3f)
        mediaViewModel.toastSubject.onNext(
            ToastDisplay(
                show = true,
                type = ToastDisplay.DisplayType.BUBBLE,
                desc = getString(R.string.apply_to_all_tooltip_desc),
                x = displayHelper.dpToPx(12f),
                y = location[1],
                displayMills = 1500L,
                bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                arrowPadding = displayHelper.dpToPx(15f),
                onClickListener = tooltipAction,
                onDismiss = tooltipAction,
                clearOnTouchOutside = true,
                isFadeOut = false
            )
        )
    }

    /**
     * Leaving by navigation keeps submitted false, so onDestroyView restores the trims.
     */
    private fun onNavigateBack(unit: Unit) {
        submitted = false
        fragmentManager?.popBackStack()
    }

    private fun logNavigateError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onSubmit(unit: Unit) {
        submitted = true
        fragmentManager?.popBackStack()
    }

    private fun logSubmitError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * This works as the PipTrim.() -> Unit that applyToTrim expects, because Kotlin treats a
     * function with a receiver and one taking that type as its first parameter as interchangeable.
     */
    private object FlipHorizontalAction : (PipTrim) -> Unit {
        override fun invoke(trim: PipTrim) {
            trim.source.pipTransform.flipHorizontal()
        }
    }

    private fun onFlipHorizontalClick(unit: Unit?) {
        applyToTrim(false, FlipHorizontalAction)
    }

    private fun logFlipHorizontalError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private object FlipVerticalAction : (PipTrim) -> Unit {
        override fun invoke(trim: PipTrim) {
            trim.source.pipTransform.flipVertical()
        }
    }

    private fun onFlipVerticalClick(unit: Unit?) {
        applyToTrim(false, FlipVerticalAction)
    }

    private fun logFlipVerticalError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onRotatePrevClick(unit: Unit) {
        applyToTrim(true) {
            // Adding 360 before subtracting keeps the result non-negative for angles in [0, 360),
            // because Kotlin's % keeps the sign of the dividend. For example, 0 becomes 270 and 45
            // becomes 315.
            source.pipTransform.userRotationF = (source.pipTransform.userRotationF + 360f - 90f) % 360f
            updateKeyframe(this)
        }
    }

    private fun logRotatePrevError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onRotateNextClick(unit: Unit) {
        applyToTrim(true) {
            // Wraps at 360: for example, 270 becomes 0 and 300 becomes 30.
            source.pipTransform.userRotationF = (source.pipTransform.userRotationF + 90f) % 360f
            updateKeyframe(this)
        }
    }

    private fun logRotateNextError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onRotate5PrevClick(unit: Unit) {
        applyToTrim(true) {
            // The same non-negative wrap with a 15° step: 0 becomes 345 and 10 becomes 355.
            source.pipTransform.userRotationF = (source.pipTransform.userRotationF + 360f - 15f) % 360f
            updateKeyframe(this)
        }
    }

    private fun logRotate5PrevError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onRotate5NextClick(unit: Unit) {
        applyToTrim(true) {
            // For example, 350 becomes 5.
            source.pipTransform.userRotationF = (source.pipTransform.userRotationF + 15f) % 360f
            updateKeyframe(this)
        }
    }

    private fun logRotate5NextError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun onRotateReset(unit: Unit) {
        applyToTrim(true) {
            // After the reset, the keyframe is updated like any other rotation, so keyframed trims
            // record the reset angle at the current frame.
            source.pipTransform.resetRotation()
            updateKeyframe(this)
        }
    }

    private fun logOriginClickError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Reports the trim as selected to trimListener; nothing happens if no listener is set.
     */
    private class RotateTrimCallback(
        private val fragment: PipRotateFragment,
        private val trim: PipTrim
    ) : () -> Unit {
        override fun invoke() {
            fragment.pipViewModel.trimListener?.onIndexSelected(trim.id)
        }
    }

    /**
     * Runs when the player refresh started in onDestroyView completes. It acts only if this trim
     * is still the selected id at that moment.
     */
    private class RestoreTrimAction(
        private val trim: PipTrim,
        private val fragment: PipRotateFragment
    ) : (Unit) -> Unit {
        override fun invoke(unit: Unit) {
            val trimId = trim.id
            if (trimId == fragment.pipViewModel.selectedId) {
                fragment.subscribeAction(
                    RestoreTrimSelectionAction(fragment, trim),
                    null
                )
            }
        }
    }

    /**
     * Reselects the trim and reports playing as true to playbackListener, each only if its
     * listener is set.
     */
    private class RestoreTrimSelectionAction(
        private val fragment: PipRotateFragment,
        private val trim: PipTrim
    ) : () -> Unit {
        override fun invoke() {
            fragment.pipViewModel.trimListener?.onIndexSelected(trim.id)
            fragment.pipViewModel.playbackListener?.onPlayingChanged(true)
        }
    }

    override fun onDestroyView() {
        // Cleared before super so later tooltips get no callback.
        tooltipAction = null
        super.onDestroyView()
        if (!submitted) {
            if (mediaViewModel.isPlayerReady()) {
                mediaViewModel.setPlaybackLocked()
            }
            // Discard path: playback is locked, kept analytics events are cleared, and every trim
            // stored by addTrim is written back.
            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
            // Leaving without submit: put back the trims as they were before editing
            for ((_, value) in pipViewModel.trimsById) {
                // Each stored trim goes back under its anchor's media key.
                mediaViewModel.upsertTrim(value.anchor.mediaKey, value)
                // Each restored trim starts its own player refresh with its own completion action.
                applyTransform(RestoreTrimAction(value, this))
            }
            mediaViewModel.refreshPreview(true)
        } else {
            // Submit path: the edits are saved asynchronously, RotatePipLabel is recorded on the
            // editor stack, and the kept analytics events are sent.
            mediaViewModel.saveProjectTrimAsync()
            mediaViewModel.onStackChanged(EditorLabel.PipLabel.RotatePipLabel)
            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)
        }
        // Runs after both branches; the restore loop must read trimsById before this empties it.
        pipViewModel.clearTrims()
        // Re-emit the current state so its observers refresh
        val state = mediaViewModel.transitionFlow.value
        // The state is re-emitted only when a current value exists.
        if (state != null) {
            mediaViewModel.transitionFlow.onNext(state)
        }
    }

    /**
     * The height comes from a dimension resource and toInt truncates it, so 120.7 px becomes 120.
     */
    private fun setControlLayoutHeight(isExpand: Boolean) {
        val params = control_layout.layoutParams as ConstraintLayout.LayoutParams
        params.height = (if (isExpand) {
            resources.getDimension(R.dimen.control_area_height_expand)
        } else {
            resources.getDimension(R.dimen.control_area_height_collapse)
        }).toInt()
        control_layout.layoutParams = params
    }

    private fun setNavigationAreaHeight(isExpand: Boolean) {
        val params = navigation_area.layoutParams as ConstraintLayout.LayoutParams
        params.height = (if (isExpand) {
            resources.getDimension(R.dimen.navigation_area_height_expand)
        } else {
            resources.getDimension(R.dimen.navigation_area_height_collapse)
        }).toInt()
        navigation_area.layoutParams = params
    }

    /**
     * Only trims with keyframes are affected. The key time is the frame counter minus the trim's
     * world start time, which makes it relative to the trim: 5,000,000 minus 2,000,000 gives
     * 3,000,000. RectF(src) copies the crop values, so the keyframe does not share the live crop
     * rect.
     */
    private fun updateKeyframe(trim: PipTrim) {
        if (trim.hasKeyframe()) {
            val pipTransform = trim.source.pipTransform
            trim.source.keyFrameModel?.addKeyFrame(
                mediaViewModel.frameCounter.get() - trim.anchor.startPresentationTimeUsInWorld,
                GLDisplayObject.Transform(
                    pipTransform.translateX,
                    pipTransform.translateY,
                    pipTransform.userRotationF,
                    pipTransform.scaleX,
                    pipTransform.scaleY,
                    RectF(pipTransform.cropNormalizedRectF)
                )
            )
        }
    }

    /**
     * Returns early without a resolvable selection. Each other trim is selected, stored via
     * addTrim so a discard can restore it, and given the source rotation, so the selection ends on
     * the last trim visited.
     */
    private fun applyRotationToAllTrims() {
        val trimId = pipViewModel.selectedId ?: return
        val trim = findTrimById(trimId) ?: return
        val pipTransform = trim.source.pipTransform
        pausePlayback()
        for (other in mediaViewModel.pipTrims) {
            if (trim.id != other.id) {
                pipViewModel.setSelectedId(other.id)
                pipViewModel.addTrim(other)
                val userRotationF = other.source.pipTransform.userRotationF
                other.source.pipTransform.fromRotation(pipTransform)
                // A keyframe is added only when fromRotation actually changed the angle.
                if (userRotationF != other.source.pipTransform.userRotationF) {
                    updateKeyframe(other)
                }
                mediaViewModel.updatePipTrim(other)
            }
        }
        // Listeners are notified once, after all trims are updated. The analytics event is logged
        // for the source trim.
        mediaViewModel.notifyPipTrimsChanged()
        analyticsExecutor.logEvent(
            EventTracker.EventType.PIP_ROTATE_APPLY_ALL,
            AnalyticsParam(
                itemId = EditorMenuType.CANVAS_ROTATE.id,
                type = "pip",
                trim = trim
            )
        )
    }

    /**
     * Refreshes the player without continuing playback and calls action with Unit once the refresh
     * completes.
     */
    private fun applyTransform(action: (Unit) -> Unit) {
        mediaViewModel.refreshPlayer(-1, 1L, keepPlaying = false, onComplete = { action(Unit) })
    }

    /**
     * PIP_ADD_KEYFRAME is logged only for rotate calls on keyframed trims. Flips always log
     * PIP_ROTATE_APPLY with the trim.
     */
    private fun sendRotateEvent(trim: PipTrim, isRotate: Boolean) {
        if (trim.hasKeyframe() && isRotate) {
            analyticsExecutor.logEvent(EventTracker.EventType.PIP_ADD_KEYFRAME)
        } else {
            analyticsExecutor.logEvent(
                EventTracker.EventType.PIP_ROTATE_APPLY,
                AnalyticsParam(
                    itemId = EditorMenuType.CANVAS_ROTATE.id,
                    type = "pip",
                    trim = trim
                )
            )
        }
    }

    /**
     * Builds a new fragment with no arguments.
     */
    companion object Factory {
        fun create(): PipRotateFragment = PipRotateFragment()
    }
}
