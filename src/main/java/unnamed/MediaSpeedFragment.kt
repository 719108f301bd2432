/*
 * Editor screen for setting the selected video clip's playback speed with a center-point seek bar,
 * plus an apply-to-all button that copies that speed to the other video clips. onActivityCreated
 * enters the MEDIA_SPEED phase and sets up the bar in a disabled state. It then subscribes to the
 * view model's current-clip and media-info streams, and each emission enables or disables the bar
 * through updateSpeedSeekBar. User drags go through the bar listener into applySpeed, and the
 * title bar buttons set the submitted flag before popping the screen. onDestroyView reads that
 * flag to choose between saving trims and sending kept events, or calling setEditingFlags and
 * clearing them. It then sets the phase back to NONE.
 */
package unnamed

import com.quavetia.stuckyi.presentation.viewmodel.mediaPlayInfo
import com.quavetia.stuckyi.presentation.viewmodel.applySpeed
import com.quavetia.stuckyi.presentation.viewmodel.updateMedia
import com.quavetia.stuckyi.presentation.viewmodel.seekToAudioAfter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.view.CenterPointSeekBar
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.audio.VolumeCurves
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_media_speed.*
import unnamed.EventTracker.EventType
import io.reactivex.rxkotlin.addTo

class MediaSpeedFragment : DaggerFragment(), BackPressHandler {
    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var phaseViewModel: EditorViewModel2

    @Inject
    lateinit var displayHelper: DimensionConverter

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    private var subscription: Disposable? = null

    // Set when the screen is left through the submit button
    private var submitted = false

    /**
     * Holds every stream subscription made in onActivityCreated. onDestroyView clears it, which
     * disposes them but still lets a recreated view add new ones.
     */
    private val disposables = CompositeDisposable()

    /**
     * Passed to the tooltip as both its click handler and its dismiss handler. onDestroyView sets
     * it to null, so a tooltip posted after that carries no handler.
     */
    private var dismissCallback: (() -> Unit)? = { mediaViewModel?.stopBridge() }

    /**
     * Leaves submitted untouched, so onDestroyView treats a back press like the navigate button
     * and takes the unsubmitted branch.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStack()
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.MEDIA_SPEED)
        setupSpeedSeekBar()
        // Captured by the doOnNext lambda, so the apply-to-all tooltip is requested at most once
        // per onActivityCreated call, and only once the editor is ready.
        var firstMediaClicked = true
        val currentMediaDisposable = mediaViewModel.currentMediaHash
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                if (mediaViewModel.strategyIndex == null) {
                    updateSpeedSeekBar(null)
                    false
                } else {
                    updateSpeedSeekBar(mediaViewModel.findMediaPlayInfo(mediaViewModel.strategyIndex!!))
                }
            }
            .doOnNext {
                if (mediaViewModel.strategyIndex == null) {
                    return@doOnNext
                }
                // Shows the "apply to all" tooltip once, next to the button
                if (firstMediaClicked && mediaViewModel.isEditorReady()) {
                    firstMediaClicked = false
                    // Posted, so the button's window position is read on a later UI-thread pass,
                    // after the current emission has been handled.
                    applyAllView.post {
                        val intArray: IntArray = intArrayOf(0, 0)
                        applyAllView.getLocationInWindow(intArray)
                        // getLocationInWindow fills [x, y]. Only y is used, moved up by dpToPx(3)
                        // above the button's top, while the bubble's x is a fixed dpToPx(12).
                        intArray[1] = intArray[1] - displayHelper.dpToPx(3.toFloat()).toInt()
                        val onDismiss = this@MediaSpeedFragment.dismissCallback
                        mediaViewModel.toastSubject.onNext(
                            ToastDisplay(
                                true,
                                ToastDisplay.DisplayType.BUBBLE,
                                desc = getString(R.string.apply_to_all_tooltip_desc),
                                x = displayHelper.dpToPx(12.toFloat()),
                                y = intArray[1],
                                displayMills = 1500L,
                                bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                                arrowPadding = displayHelper.dpToPx(15.toFloat()),
                                onClickListener = onDismiss,
                                onDismiss = onDismiss,
                                clearOnTouchOutside = true,
                                isFadeOut = false
                            )
                        )
                    }
                }
            }
            .subscribe(
                {},
                { it.printStackTrace() }
            )
        currentMediaDisposable.addTo(disposables)
        // Only info for the selected clip passes. The filter runs before observeOn, so hashes are
        // compared on the emitting thread, while the bar update and the audio seek run on the main
        // thread.
        val mediaInfoDisposable = mediaViewModel.mediaPlayInfo
            .filter { it.hash == mediaViewModel.strategyIndex }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    updateSpeedSeekBar(it)
                    mediaViewModel.seekToAudioAfter(it)
                },
                {
                    it.printStackTrace()
                }
            )
        mediaInfoDisposable.addTo(disposables)
        // take(1) handles only the first tap, so repeated taps cannot pop the back stack twice.
        // Setting submitted to false selects the discard branch in onDestroyView.
        val navigateDisposable = title_bar.navigateClick.take(1L).subscribe({
            submitted = false
            fragmentManager?.popBackStack()
        }, {})
        navigateDisposable.addTo(disposables)
        // The same single-tap guard applies. Setting submitted to true makes onDestroyView save
        // the trims and send the kept events.
        val submitDisposable = title_bar.submitClick.take(1L).subscribe({
            submitted = true
            fragmentManager?.popBackStack()
        }, {})
        submitDisposable.addTo(disposables)
        // Acts only when the current clip is a video: its speed goes to every other video clip,
        // then the event is logged and a center toast is shown. stopBridge runs after that, or
        // when no clip is current, but the early return for a non-video clip skips it.
        applyAllView.setSelectListener(0.8f) a@{
            val info = mediaViewModel.currentPlayInfo
            if (info != null) {
                if (!info.videoResolution.isVideo) {
                    return@a
                }
                // This is the source clip's speed value, not a seek-bar position.
                val progress = info.speed
                mediaViewModel.mediaInfoListState.value.orEmpty().forEach {
                    if (it.hash != info.hash && it.videoResolution.isVideo) {
                        // Each target's own trim length is passed so SpeedConverter can fit the
                        // copied speed to that clip.
                        val trimDuration = it.trimInfo.trimEndTimeUs - it.trimInfo.trimStartTimeUs
                        val speed = SpeedConverter.limitSpeed(progress, trimDuration)
                        // The callback runs per copied clip, updating the media at the returned
                        // index and asking for a refresh.
                        mediaViewModel.applySpeed(it.hash, speed) { index ->
                            mediaViewModel.updateMedia(index)
                            mediaViewModel.requestRefresh.onNext(Unit)
                        }
                    }
                }
                // The analytics type is main when this screen sits inside an
                // EditorSingleMenuFragment, otherwise edit.
                val category = if (parentFragment is EditorSingleMenuFragment) "main" else "edit"
                analyticsExecutor.logEvent(
                    eventType = EventType.SPEED_APPLY_ALL,
                    param = AnalyticsParam(
                        mediaPlayInfo = info,
                        type = category
                    )
                )
                mediaViewModel.toastSubject
                    .onNext(
                        ToastDisplay(
                            true,
                            ToastDisplay.DisplayType.CENTER,
                            desc = getString(R.string.apply_to_all_toast_desc),
                            displayMills = 1500L
                        )
                    )
            }
            mediaViewModel.stopBridge()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_media_speed, container, false)
    }

    /**
     * Streams are disposed first so no late emission touches the destroyed views. Playback is then
     * locked if the player is ready, and the submitted branch runs. Finally the phase set in
     * onActivityCreated returns to NONE before the superclass call.
     */
    override fun onDestroyView() {
        subscription?.dispose()
        dismissCallback = null
        disposables.clear()
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        if (!submitted) {
            mediaViewModel.setEditingFlags(apply = true)
            analyticsExecutor.logEvent(EventType.CLEAR_KEEP_EVENTS)
        } else {
            mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.SpeedButtonLabel)
            analyticsExecutor.logEvent(EventType.SEND_ALL_KEEP_EVENTS)
            mediaViewModel.saveProjectTrimAsync()
        }
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.NONE)
        super.onDestroyView()

    }

    /**
     * With no clip or a non-video clip, shows a top toast, puts the bar back in its disabled state
     * and returns false. Otherwise it enables the bar at the clip's speed and returns true, which
     * the currentMediaHash filter relies on.
     */
    private fun updateSpeedSeekBar(info: MediaPlayInfo?): Boolean {
        if (info == null || !info.videoResolution.isVideo) {
            speedSeekBar.setProgress(1.0)
            speedSeekBar.limitMaxValue = speedSeekBar.absoluteMaxValue
            speedSeekBar.setTouchEnabled(false)
            speedSeekBar.sourceType = CenterPointSeekBar.SourceType.NONE
            applyAllView.alpha = 0.2f
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    true,
                    ToastDisplay.DisplayType.TOP,
                    desc = StuckyiApplication.instance().getString(R.string.image_flow_control_desc)
                )
            )
            return false
        } else {
            speedSeekBar.setTouchEnabled(true)
            speedSeekBar.sourceType = CenterPointSeekBar.SourceType.VIDEO
            applyAllView.alpha = 1.0f
            speedSeekBar.setProgress(info.speed)
            // Keeps the trimmed length divided by speed at or above MIN_DURATION. For example, a
            // trim of 10×MIN_DURATION gives 10, which is capped to 4.0, and 2.5×MIN_DURATION gives
            // 2.5.
            val videoMaxSpeed =
                (info.trimInfo.trimEndTimeUs - info.trimInfo.trimStartTimeUs).toDouble() / TrimConstant.MIN_DURATION
            speedSeekBar.limitMaxValue = if (videoMaxSpeed > 4) 4.0 else videoMaxSpeed
        }
        return true
    }

    /**
     * Starts the bar in the same disabled state as updateSpeedSeekBar(null), minus the toast, and
     * wires its value mapping, label and callbacks once.
     */
    private fun setupSpeedSeekBar() {
        speedSeekBar.setProgress(1.0)
        speedSeekBar.limitMaxValue = speedSeekBar.absoluteMaxValue
        speedSeekBar.setTouchEnabled(false)
        speedSeekBar.sourceType = CenterPointSeekBar.SourceType.NONE
        speedSeekBar.notifyWhileDragging = false
        applyAllView.alpha = 0.2f
        // Position and speed are mapped through a pair of curves rather than linearly. The label
        // formats a value such as 1.5 as 1.5x.
        speedSeekBar.progressToValue = VolumeCurves.shiftedCurve
        speedSeekBar.valueToProgress = VolumeCurves.offsetCurve
        speedSeekBar.valueToText = SpeedFormatter::format
        // Playback is locked as soon as a drag begins.
        speedSeekBar.dragStartListener = { mediaViewModel.setPlaybackLocked() }
        // Shows the time-limit toast. limitMaxValue is the cap that updateSpeedSeekBar sets per
        // clip.
        speedSeekBar.overLimited = {
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(true, ToastDisplay.DisplayType.TOP, desc = getString(R.string.speed_timelimit_desc))
            )
        }
        // Changes reported with isUser false are ignored, as are changes made while no clip is
        // selected.
        speedSeekBar.listener = setListener@{ value, isUser ->
            if (isUser && mediaViewModel.strategyIndex != null) {
                val info = mediaViewModel.findMediaPlayInfo(mediaViewModel.strategyIndex!!)
                if (info != null) {
                    // A non-video clip takes no speed, so the bar snaps back to 1.0 and a toast
                    // explains why.
                    if (!info.videoResolution.isVideo) {
                        mediaViewModel.toastSubject.onNext(
                            ToastDisplay(
                                true,
                                ToastDisplay.DisplayType.TOP,
                                desc = StuckyiApplication.instance().getString(R.string.image_flow_control_desc)
                            )
                        )
                        speedSeekBar.setProgress(1.0)
                        return@setListener
                    }
                    // applySpeed returns a nullable pair. When it is present, second is the
                    // updated clip info, used to seek to position 0 of that clip, refresh the bar
                    // and log the change.
                    mediaViewModel.applySpeed(info.hash, value) { index ->
                        mediaViewModel.updateMedia(index)
                        mediaViewModel.requestRefresh.onNext(Unit)
                    }?.let {
                        mediaViewModel.seekToMedia(info.hash, 0L, false, true)
                        updateSpeedSeekBar(it.second)
                        val category = if (parentFragment is EditorSingleMenuFragment) "main" else "edit"
                        analyticsExecutor.logEvent(
                            eventType = EventType.SPEED,
                            param = AnalyticsParam(
                                itemId = it.second.hash,
                                mediaPlayInfo = it.second,
                                type = category
                            )
                        )
                    }
                }
            }
        }
    }

    companion object {
        fun newInstance(): MediaSpeedFragment {
            // Arguments get an empty Bundle, because the screen reads its state from the injected
            // view model.
            return MediaSpeedFragment().apply { arguments = Bundle() }
        }
    }
}
