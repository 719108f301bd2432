/*
 * Edits the volume of the selected picture-in-picture trim: a slider sets an amplification rate in
 * percent, an icon toggles mute, and an apply-all view copies the selected trim's rate and mute
 * flag onto every pip trim. Each change goes through mediaViewModel, and each resulting trim is
 * handed to pipViewModel through addTrim. The trim-id stream from pipViewModel refreshes the
 * controls, and the title bar's back or submit click sets applyAllPending before popping the back
 * stack. onDestroyView reads that flag to either write pipViewModel's trims back and refresh the
 * preview, or save the project and push an undo-stack label, and then clears pipViewModel's trims.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.refreshPipTrims
import com.quavetia.stuckyi.presentation.viewmodel.changePipAudio
import com.quavetia.stuckyi.presentation.viewmodel.toggleMute
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.view.AllApplyView
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.extension.dim
import com.quavetia.stuckyi.extension.undim
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import unnamed.AnalyticsParam
import unnamed.EditorMenuItem
import unnamed.EventTracker
import kotlin.math.roundToInt

class PipAudioAmpFragment : AbstractPipEditorFragment() {
    /**
     * Shared by the tooltip's click and dismiss callbacks, so both end the tooltip with the same
     * stopBridge call that the apply-all handler makes.
     */
    private val tooltipDismissAction: () -> Unit = {
        mediaViewModel?.stopBridge()
    }

    override val menuState = EditorMenuItem.EditorMenuModeButton(EditorMenuType.MEDIA_AUDIO_AMPLIFICATION)
    override val layoutResId = R.layout.fragment_pip_audio_amplification

    /**
     * Set to false by the back button and to true by submit, just before the back stack is popped;
     * onDestroyView uses it to choose between the restore branch and the save branch, and it stays
     * false if the view is destroyed any other way.
     */
    private var applyAllPending = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // One flag picks the expanded or collapsed dimension for both the pip control area and the
        // navigation area, so the two heights always change together.
        val isMediaReady = mediaViewModel.isTimelineExpanded()
        setPipLayoutHeight(isMediaReady)
        setNavigationAreaHeight(isMediaReady)

        requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider)
            .setRecommendProgress(0.5f)
        requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).setOnSeekBarChangeListener(
            object : TextBubbleSeekBar.ProgressListener {
                // The touch flag is not checked, so the percent label and the mute icon follow
                // every progress change this listener receives; progress 0 shows the mute icon.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, touch: Boolean) {
                    requireView().findViewById<TextView>(ViewIds.audio_amp_progress_notice).text =
                        "$progress%"
                    setAudioAmpIcon(progress == 0)
                }

                // Playback is locked only when the player is ready; otherwise dragging goes ahead
                // without locking it.
                override fun onStartTrackingTouch(seekbar: SeekBar?) {
                    if (mediaViewModel.isPlayerReady()) {
                        mediaViewModel.setPlaybackLocked()
                    }
                }

                // The volume is committed once, when the drag ends, not on each progress step;
                // with no selected trim or no seek bar nothing is applied.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    val trim = findTrimById(pipViewModel.selectedId)
                        ?: return

                    val progress = seekBar?.progress ?: return
                    // Progress is divided by 100, so 75 becomes a rate of 0.75, and mute is passed
                    // as false; the analytics event is logged only when changePipAudio returns
                    // true.
                    if (!mediaViewModel.changePipAudio(
                            trim,
                            progress / 100.0,
                            false
                        ) { newTrim -> pipViewModel.addTrim(newTrim) }
                    ) return

                    analyticsExecutor.logEvent(
                        EventTracker.EventType.VOLUME,
                        AnalyticsParam(type = "pip", mediaPlayInfo = trim.source.mediaPlayInfo),
                    )
                }
            }
        )

        ((requireView().findViewById<RoundedConstraintLayout>(ViewIds.audio_amp_icon_layout)).clicks()
                .subscribe(
                    this::onAudioAmpIconClick,
                    this::logAudioAmpIconError
                )).addTo(disposables)
        (pipViewModel.pipTrimIdFlow
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    this::updateAudioAmpUi,
                    this::logTrimIdChangeError
                )).addTo(disposables)
        (requireView().findViewById<TitleBar>(ViewIds.title_bar).navigateClick
                .take(1)
                .subscribe(
                    { onNavigateClick(it) },
                    { ignoreNavigateError(it) }
                )).addTo(disposables)
        (requireView().findViewById<TitleBar>(ViewIds.title_bar).submitClick
                .take(1)
                .subscribe(
                    { onSubmitClick(it) },
                    { ignoreSubmitError(it) }
                )).addTo(disposables)

        // Does nothing when no trim is selected or the selected source is not a video; otherwise
        // it copies that trim's rate and mute flag, reports the event, shows a centred toast for
        // 1500 ms and calls stopBridge.
        requireView().findViewById<AllApplyView>(ViewIds.applyAllView).setSelectListener(0.8f) {
            val trim = findTrimById(pipViewModel.selectedId)?.let { it }
                ?: return@setSelectListener
            if (trim.source.mediaPlayInfo.videoResolution.isVideo.not()) {
                return@setSelectListener
            }

            val audioAmpRate = trim.source.mediaPlayInfo.audioAmpRate
            val muteSound = trim.source.mediaPlayInfo.muteSound
            // The selected trim is in pipTrims too, so it is rewritten along with the others, and
            // each new trim goes to pipViewModel, not just the selected one.
            mediaViewModel.pipTrims.forEach {
                mediaViewModel.changePipAudio(it, audioAmpRate, muteSound) { newTrim ->
                    pipViewModel.addTrim(
                        newTrim
                    )
                }
            }

            analyticsExecutor.logEvent(
                EventTracker.EventType.VOLUME_APPLY_ALL,
                AnalyticsParam(type = "pip", mediaPlayInfo = trim.source.mediaPlayInfo)
            )

            mediaViewModel.toastSubject
                .onNext(
                    ToastDisplay(
                        show = true,
                        type = ToastDisplay.DisplayType.CENTER,
                        desc = getString(R.string.apply_to_all_toast_desc),
                        displayMills = 1500L,
                    )
                )

            mediaViewModel.stopBridge()
        }
        (pipViewModel.pipTrimIdFlow
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onPipTrimIdChanged)
                .subscribe(
                    { ignoreTrimId(it) },
                    { logPipTrimIdError(it) }
                )).addTo(disposables)
        (pipViewModel.indexSubject.firstElement()
                .filter(this::isSelectedTrimId)
                .subscribe(
                    { addSelectedTrim(it) },
                    Throwable::printStackTrace
                )).addTo(disposables)
    }

    /**
     * pipViewModel's trims are read here before clearTrims empties them, so this order must stay.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Back path: every trim held in pipViewModel is upserted under its anchor's media key, the
        // selected index and playing state are reported to the listeners, and the preview is
        // refreshed.
        if (!applyAllPending) {
            pipViewModel.trimsById.forEach { (_, trim) ->
                mediaViewModel.upsertTrim(trim.anchor.mediaKey, trim)
            }
            pipViewModel.selectedId?.let { selectedId ->
                pipViewModel.trimListener
                    ?.onIndexSelected(selectedId)
                pipViewModel.playbackListener
                    ?.onPlayingChanged(true)
            }
            mediaViewModel.applyTimeRange(-1, 1, autoPlay = false)
            // Only the trims whose ids pipViewModel holds are refreshed.
            mediaViewModel.refreshPipTrims(pipViewModel.trimsById.keys.toList())
            mediaViewModel.refreshPreview(true)

            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
        } else {
            // Submit path: the kept analytics events are sent, and the project is saved and
            // labelled on the editor stack instead of being restored.
            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)

            mediaViewModel.saveProjectTrimAsync()
            mediaViewModel.onStackChanged(EditorLabel.PipLabel.VolumePipLabel)
        }

        // Runs on both paths, so pipViewModel holds no trims once this view is gone.
        pipViewModel.clearTrims()
    }

    /**
     * Called only for the first trim id emitted, because the stream is limited with take(1); the
     * tooltip is queued with post on the apply-all view, so its window position is read on a later
     * main-loop pass.
     */
    private fun onPipTrimIdChanged(it: Int?) {
        findTrimById(it) ?: return
        if (mediaViewModel.isEditorReady()) {
            view?.findViewById<AllApplyView>(ViewIds.applyAllView)?.post {
                showApplyAllTooltip()
            }
        }
    }

    /**
     * Returns quietly when the view or the apply-all view is gone, which can happen between post
     * and this call.
     */
    private fun showApplyAllTooltip() {
        if (view?.findViewById<AllApplyView>(ViewIds.applyAllView) == null) {
            return
        }

        val location = IntArray(2)
        requireView().findViewById<AllApplyView>(ViewIds.applyAllView).getLocationInWindow(location)
        // The tooltip sits 3 dp above the view's top edge in window coordinates; at density 2 a
        // top of 1200 px gives y = 1194. The x position is a fixed 12 dp.
        location[1] = location[1] - displayHelper.dpToPx(3f).toInt()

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
                onClickListener = tooltipDismissAction,
                onDismiss = tooltipDismissAction,
                clearOnTouchOutside = true,
                isFadeOut = false,
            )
        )
    }

    private fun logPipTrimIdError(e: Throwable) {
        e.printStackTrace()
    }

    private fun ignoreTrimId(it: Int?) {
        // do nothing.
    }

    /**
     * Filters the first index emitted by indexSubject, so a trim is recorded only if that index is
     * the selected id.
     */
    private fun isSelectedTrimId(i: Int) = pipViewModel.selectedId == i

    /**
     * Records the selected trim in pipViewModel when the fragment opens, before any edit; an
     * unknown id records nothing.
     */
    private fun addSelectedTrim(id: Int) {
        val trim = findTrimById(id) ?: return
        pipViewModel.addTrim(trim)
    }

    /**
     * toggleMute runs even when the player is not ready. Its returned value is scaled by 100 and
     * truncated to set the slider, so 0.6 gives 60, which in turn updates the label and icon.
     */
    private fun onAudioAmpIconClick(unit: Unit) {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        val trim = findTrimById(pipViewModel.selectedId) ?: return
        val mute = mediaViewModel.toggleMute(trim) { new -> pipViewModel.addTrim(new) }
        requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress = (mute * 100).toInt()
    }

    private fun logAudioAmpIconError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Runs for each distinct trim id; a null or unknown id leaves the controls as they are. A
     * non-video source gets a top toast, a disabled and dimmed slider at 0% and the mute icon, and
     * a video source gets an enabled slider whose rate is rounded, so 0.456 shows 46.
     */
    private fun updateAudioAmpUi(nullableTrimId: Int?) {
        val id = nullableTrimId
        val audioTrim = findTrimById(id) ?: return
        val mediaPlayInfo = audioTrim.source.mediaPlayInfo
        if (mediaPlayInfo.videoResolution.isVideo.not()) {
            mediaViewModel.toastSubject
                .onNext(
                    ToastDisplay(
                        show = true,
                        type = ToastDisplay.DisplayType.TOP,
                        desc = StuckyiApplication.instance().getString(R.string.dose_not_include_audio_desc)
                    )
                )
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).isEnabled = false
            requireView().findViewById<ConstraintLayout>(ViewIds.seekbar_wrap).show()
            requireView().findViewById<ConstraintLayout>(ViewIds.seekbar_wrap).dim()
            requireView().findViewById<ConstraintLayout>(ViewIds.seekbar_wrap).isClickable = false
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress = 0
            requireView().findViewById<TextView>(ViewIds.audio_amp_progress_notice).text =
                "0%"

            setAudioAmpIcon(true)
        } else {
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).isEnabled = true
            requireView().findViewById<ConstraintLayout>(ViewIds.seekbar_wrap).show()
            requireView().findViewById<ConstraintLayout>(ViewIds.seekbar_wrap).undim()
            requireView().findViewById<ConstraintLayout>(ViewIds.seekbar_wrap).isClickable = true

            setAudioAmpIcon(mediaPlayInfo.muteSound)
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress =
                (mediaPlayInfo.audioAmpRate * 100).roundToInt()
        }
    }

    private fun logTrimIdChangeError(e: Throwable) {
        e.printStackTrace()
    }

    private fun ignoreNavigateError(e: Throwable) {
        // do nothing.
    }

    /**
     * Only the first back click is handled, since the stream is limited with take(1), and it
     * leaves the trims to be restored in onDestroyView.
     */
    private fun onNavigateClick(unit: Unit) {
        applyAllPending = false
        fragmentManager?.popBackStack()
    }

    private fun ignoreSubmitError(e: Throwable) {
        // do nothing.
    }

    /**
     * Only the first submit click is handled; the flag must be set before popBackStack so
     * onDestroyView takes the save branch.
     */
    private fun onSubmitClick(unit: Unit) {
        applyAllPending = true
        fragmentManager?.popBackStack()
    }

    /**
     * Always searches mediaViewModel's current pip trims, not pipViewModel's copies; a null id or
     * no match returns null, and callers return early on that.
     */
    private fun findTrimById(i: Int?): PipTrim? {
        val id = i ?: return null

        return mediaViewModel.pipTrims.find { it.id == id }
    }

    /**
     * The drawable is set only while a context is attached; otherwise the icon keeps its current
     * image.
     */
    private fun setAudioAmpIcon(muted: Boolean) {
        if (muted) {
            context?.let {
                requireView().findViewById<ImageView>(ViewIds.audio_amp_icon).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.btn_volume_mute,
                        it.theme
                    )
                )
            }
        } else {
            context?.let {
                requireView().findViewById<ImageView>(ViewIds.audio_amp_icon).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.btn_volume_max,
                        it.theme
                    )
                )
            }
        }
    }

    /**
     * getDimension gives pixels as a float, and toInt truncates them; the height is applied by
     * assigning the layout params back to the view.
     */
    private fun setNavigationAreaHeight(isMediaReady: Boolean) {
        val layoutParams = requireView().findViewById<ConstraintLayout>(ViewIds.navigation_area)
            .layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height =
            (
                if (isMediaReady) {
                    resources.getDimension(R.dimen.navigation_area_height_expand)
                } else {
                    resources.getDimension(R.dimen.navigation_area_height_collapse)
                }
                ).toInt()

        requireView().findViewById<ConstraintLayout>(ViewIds.navigation_area).layoutParams =
            layoutParams
    }

    /**
     * Same pattern as setNavigationAreaHeight, but using the control-area dimensions for the pip
     * layout.
     */
    private fun setPipLayoutHeight(isMediaReady: Boolean) {
        val layoutParams = requireView().findViewById<ConstraintLayout>(ViewIds.pipLayout).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height =
            (
                if (isMediaReady) {
                    resources.getDimension(R.dimen.control_area_height_expand)
                } else {
                    resources.getDimension(R.dimen.control_area_height_collapse)
                }
                ).toInt()

        requireView().findViewById<ConstraintLayout>(ViewIds.pipLayout).layoutParams =
            layoutParams
    }

    companion object {
        fun newInstance(): PipAudioAmpFragment = PipAudioAmpFragment()
    }
}
