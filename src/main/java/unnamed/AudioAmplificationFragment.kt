/*
 * Drives a screen where the selected clip's audio amplification rate is set with a slider and a
 * mute icon, and every change goes into the shared editor view model. On activity creation it sets
 * the editor phase and resets the slider to a disabled zero state. It then follows the view
 * model's transition stream, so each distinct current play info turns the audio section on or off
 * and syncs the slider. Slider release, icon taps and the apply-all control call setAudioAmpRate
 * or toggleMute, each with a callback that reapplies the clip's transition trim. Back and submit
 * set saveRequested before popping the back stack, and onDestroyView reads that flag to either
 * save or set editing flags, then disposes all subscriptions.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.view.AllApplyView
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.presentation.viewmodel.setAudioAmpRate
import com.quavetia.stuckyi.presentation.viewmodel.toggleMute
import com.quavetia.stuckyi.presentation.viewmodel.isAudioMuted
import com.quavetia.stuckyi.presentation.viewmodel.applyTransition
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import unnamed.EventTracker.EventType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * 영상 오디오 크기 조절 화면 Fragment
 * 
 * 선택된 미디어의 audio amplification rate bar 노출
 * AllApplyView 컴포넌트 포함
 */
class AudioAmplificationFragment : DaggerFragment(), BackPressHandler {

    /**
     * Source of the shared editor state this screen uses: the current play info, the selected hash
     * in strategyIndex, the toast subject and the rate and mute setters.
     */
    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var editorViewModel: EditorViewModel2
    /**
     * Receives the VOLUME, VOLUME_APPLY_ALL and keep-event send or clear events logged below.
     */
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    /**
     * Converts the dp offsets used to place the apply-all tooltip into pixels.
     */
    @Inject
    lateinit var displayHelper: DimensionConverter

    /**
     * Holds every Rx subscription made in onActivityCreated and setupAudioAmpSlider, and is
     * disposed in onDestroyView.
     */
    private val disposables = CompositeDisposable()
    /**
     * Submit sets this to true and back navigation sets it to false; onDestroyView uses it to
     * choose between saving and setting editing flags.
     */
    private var saveRequested: Boolean = false

    companion object {
        /**
         * Factory that attaches an empty arguments Bundle, so no values are passed in.
         */
        fun create(): AudioAmplificationFragment =
            AudioAmplificationFragment().apply {
                arguments = Bundle()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_media_audio_amplification, container, false)
    }

    /**
     * The setup helpers call requireView(), so they run here, after onCreateView has inflated the
     * layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The phase is set before the slider reset and the subscriptions; onDestroyView sets it
        // back to NONE. The transition stream below drops events while currentPlayInfo is null,
        // and distinctUntilChanged skips repeats of an equal play info. It runs updateAudioSection
        // for every clip but updateAudioProgress only for videos. The title bar's back and submit
        // streams use take(1), so only the first click of each is handled.
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.MEDIA_AUDIO_AMPLIFICATION)

        // 오디오 앰프 슬라이더 설정
        setupAudioAmpSlider()

        // 미디어 정보 관찰
        mediaViewModel
            .transitionFlow
            .filter { mediaViewModel.currentPlayInfo != null }
            .observeOn(AndroidSchedulers.mainThread())
            .map { mediaViewModel.currentPlayInfo!! }
            .distinctUntilChanged()
            .doOnNext { updateAudioSection(it) }
            .filter { it.videoResolution.isVideo }
            .doOnNext { updateAudioProgress(it) }
            .subscribe(
                ::onMediaInfoUpdate,
                ::onMediaInfoError
        )
            .let { it.addTo(disposables) }

        // TitleBar 설정
        val titleBar = requireView().findViewById<TitleBar>(ViewIds.title_bar)
        
        // Navigate Back
        titleBar
            .navigateClick
            .take(1)
            .subscribe(::onNavigateBack, ::onNavigateError)
            .let { it.addTo(disposables) }

        // Submit
        titleBar
            .submitClick
            .take(1)
            .subscribe(
                ::onSubmitClicked,
                ::onSubmitError
        )
            .let { it.addTo(disposables) }

        // AllApplyView 설정
        requireView().findViewById<AllApplyView>(ViewIds.applyAllView).setSelectListener(0.8f) {
            // Apply-all handler: copies the current clip's audioAmpRate and muteSound to the other
            // video clips, logs the event and shows a confirmation toast.
            val currentPlayInfo = mediaViewModel.currentPlayInfo
            if (currentPlayInfo != null) {
                // Returning here for a non-video clip also skips the stopBridge call at the end of
                // the listener.
                if (!currentPlayInfo.videoResolution.isVideo) return@setSelectListener

                val currentSpeedRate = currentPlayInfo.audioAmpRate
                val currentEnableReverse = currentPlayInfo.muteSound

                // Matches on hash to leave out the current clip, and drops non-video clips. For
                // example, with three videos and one photo and the current clip being one of the
                // videos, setAudioAmpRate runs twice. Each call's callback reapplies that clip's
                // own transition trim.
                mediaViewModel.getMediaPlayInfos()
                    .filter { it.hash != currentPlayInfo.hash && it.videoResolution.isVideo }
                    .forEach { playInfo ->
                        mediaViewModel.setAudioAmpRate(
                            hash = playInfo.hash,
                            audioAmpRate = currentSpeedRate,
                            mute = currentEnableReverse,
                            afterComputed = { updateTransitionAudio(playInfo.hash) }
                        )
                    }

                // The type is "main" when the parent is EditorSingleMenuFragment, otherwise
                // "edit".
                analyticsExecutor.logEvent(
                    EventType.VOLUME_APPLY_ALL,
                    AnalyticsParam(
                        mediaPlayInfo = currentPlayInfo,
                        type = if (parentFragment is EditorSingleMenuFragment) "main" else "edit"
                    )
                )

                // A centered confirmation toast shown for 1500 ms.
                mediaViewModel.toastSubject.onNext(
                    ToastDisplay(
                        show = true,
                        type = ToastDisplay.DisplayType.CENTER,
                        desc = getString(R.string.apply_to_all_toast_desc),
                        displayMills = 1500,
                    )
                )
            }

            // Reached when the current play info is null or is a video, so the bridge stops after
            // copying or after nothing was copied.
            mediaViewModel.stopBridge()
        }


        // Only the first hash is taken, so the tooltip check runs once per subscription.
        mediaViewModel
            .currentMediaHash
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(::showApplyAllTooltipIfNeeded)
            .subscribe(::onApplyAllHashChanged, ::onApplyAllTooltipError)
            .let { it.addTo(disposables) }
    }

    /**
     * The audio section is enabled only for a video that is not from a GIF. Any other clip gets a
     * top toast, a disabled and faded slider, zero progress, "0%" text and the mute icon.
     */
    private fun updateAudioSection(mediaPlayInfo: MediaPlayInfo) {
        val shouldShowAudioSection = mediaPlayInfo.videoResolution.isVideo && !mediaPlayInfo.videoResolution.isVideoFromGif

        if (shouldShowAudioSection) {
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).isEnabled = true
            requireView().findViewById<ConstraintLayout>(ViewIds.seekbar_wrap).apply {
                show()
                fadeIn()
                isClickable = true
            }

            updateMuteIcon(mediaPlayInfo.muteSound)

        } else {
            // The description string is read through the application instance, not the fragment.
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    show = true,
                    type = ToastDisplay.DisplayType.TOP,
                    desc = StuckyiApplication.instance.getString(R.string.dose_not_include_audio_desc)
                )
            )

            requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).isEnabled = false
            requireView().findViewById<ConstraintLayout>(ViewIds.seekbar_wrap).apply {
                show()
                fadeOut()
                isClickable = false
            }

            // Zeroed so the slider and notice don't keep the previous clip's values.
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress = 0
            requireView().findViewById<TextView>(ViewIds.audio_amp_progress_notice).text = "0%"
            updateMuteIcon(true)
        }
    }

    /**
     * Muted state is read from the view model's isAudioMuted, not from the passed info's
     * muteSound.
     */
    private fun updateAudioProgress(mediaPlayInfo: MediaPlayInfo) {
        if (mediaViewModel.isAudioMuted) {
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress = 0
        } else {
            // Rate is scaled to percent and rounded to the nearest integer, e.g. 0.75 gives 75 and
            // 0.29 gives 29.
            requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress =
                (mediaPlayInfo.audioAmpRate * 100).roundToInt()
        }
    }

    /**
     * The stream's work is done in its doOnNext steps before this subscriber.
     */
    private fun onMediaInfoUpdate(mediaPlayInfo: MediaPlayInfo) {
    }

    /**
     * An error ends the transition subscription, and after that the screen no longer follows clip
     * changes.
     */
    private fun onMediaInfoError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Clearing the flag makes onDestroyView take the discard branch.
     */
    private fun onNavigateBack(unit: Unit) {
        saveRequested = false
        fragmentManager?.popBackStack()
    }

    private fun onNavigateError(throwable: Throwable) {
    }

    /**
     * Setting the flag makes onDestroyView record the stack change, send keep events and save the
     * project trim.
     */
    private fun onSubmitClicked(unit: Unit) {
        saveRequested = true
        fragmentManager?.popBackStack()
    }

    private fun onSubmitError(throwable: Throwable) {
    }

    /**
     * The tooltip is shown only when a clip is selected (strategyIndex non-null) and the editor is
     * ready. Posting to the view defers it to the view's message queue, so the position is read
     * after the current layout pass.
     */
    private fun showApplyAllTooltipIfNeeded(hash: Int?) {
        if (mediaViewModel.strategyIndex == null) {
            return
        }

        if (mediaViewModel.isEditorReady()) {
            view?.findViewById<AllApplyView>(ViewIds.applyAllView)?.post {
                showApplyAllTooltip()
            }
        }
    }

    private fun showApplyAllTooltip() {
        view?.findViewById<AllApplyView>(ViewIds.applyAllView)?.let {
            val windowLocation = intArrayOf(0, 0)
            requireView().findViewById<AllApplyView>(ViewIds.applyAllView).getLocationInWindow(windowLocation)
            // Raises the bubble by 3 dp above the view's window top. For example, a top of 900 px
            // with 3 dp equal to 9 px gives y = 891.
            windowLocation[1] = windowLocation[1] - displayHelper.dpToPx(3f).toInt()

            // The bubble stays until it is dismissed (isFadeOut false) and clears on an outside
            // touch. Both click and dismiss run dismissAction.
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    show = true,
                    type = ToastDisplay.DisplayType.BUBBLE,
                    desc = getString(R.string.apply_to_all_tooltip_desc),
                    x = displayHelper.dpToPx(12f),
                    y = windowLocation[1],
                    displayMills = 1500,
                    bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                    arrowPadding = displayHelper.dpToPx(15f),
                    onClickListener = dismissAction,
                    onDismiss = dismissAction,
                    clearOnTouchOutside = true,
                    isFadeOut = false
                )
            )
        }
    }

    private fun onApplyAllHashChanged(timeSignal: Int?) { }

    private fun onApplyAllTooltipError(throwable: Throwable) {
        throwable.printStackTrace()
    }


    /**
     * A single lambda, used as both the tooltip's click and dismiss handler, that stops the
     * bridge.
     */
    private val dismissAction: () -> Unit = {
        mediaViewModel.stopBridge()
    }

    /**
     * Starts disabled, faded, at 0 and "0%", with a recommend mark at 0.5f; the transition stream
     * enables it later for suitable clips.
     */
    private fun setupAudioAmpSlider() {
        requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).apply {
            isEnabled = false
            requireView().findViewById<ConstraintLayout>(ViewIds.seekbar_wrap).apply {
                show()
                fadeOut()
                isClickable = false
            }
            progress = 0
            requireView().findViewById<TextView>(ViewIds.audio_amp_progress_notice).text = "0%"
            setRecommendProgress(0.5f)
            setOnSeekBarChangeListener(object : TextBubbleSeekBar.ProgressListener {
                // Runs on every change, from the user or from code, so setting progress also
                // updates the percent text and shows the mute icon exactly at 0.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    requireView().findViewById<TextView>(ViewIds.audio_amp_progress_notice).text = "$progress%"
                    updateMuteIcon(progress == 0)
                }

                // Playback is locked when a drag begins, if the player is ready.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    if (mediaViewModel.isPlayerReady()) {
                        mediaViewModel.setPlaybackLocked()
                    }
                }

                // The rate is committed only on release, as progress divided by 100.0 with mute
                // false; for example, 45 becomes 0.45. Nothing happens with no selected hash, and
                // a null result returns before the VOLUME log.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    val currentHash = mediaViewModel.strategyIndex
                    if (currentHash != null && seekBar != null) {
                        val currentRate = seekBar.progress
                        mediaViewModel.setAudioAmpRate(
                            hash = currentHash,
                            audioAmpRate = (currentRate / 100.0),
                            mute = false,
                            afterComputed = this@AudioAmplificationFragment::updateTransitionAudio
                        ) ?: return

                        analyticsExecutor.logEvent(
                            EventType.VOLUME,
                            AnalyticsParam(
                                mediaPlayInfo = mediaViewModel.currentPlayInfo,
                                type = if (parentFragment is EditorSingleMenuFragment) "main" else "edit"
                            )
                        )
                    }
                }
            })
        }

        // A tap on the icon toggles mute for the selected hash. Taps with no selection are
        // filtered out before the non-null assertion.
        requireView().findViewById<RoundedConstraintLayout>(ViewIds.audio_amp_icon_layout).clicks()
            .filter { mediaViewModel.strategyIndex != null }
        .map { mediaViewModel.strategyIndex!! }
        .subscribe(
            { currentHash ->
                onSelectedMediaChanged(currentHash)
            },
            ::onSeekBarError)
            .let { it.addTo(disposables) }
    }

    /**
     * Locks playback, toggles mute through the view model, then moves the slider to the returned
     * rate; a null result leaves the slider as it is.
     */
    private fun onSelectedMediaChanged(hash: Int) {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }

        val (_, audioAmpRate) = mediaViewModel.toggleMute(
            hash = hash,
            afterComputed = { updateTransitionAudio(hash) }
        ) ?: return

        // The second component is the rate, scaled to percent and rounded; for example, 0.6 gives
        // 60.
        requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).progress = (audioAmpRate * 100.0).roundToInt()
    }

    /**
     * Shows the mute drawable when true and the max drawable otherwise; nothing happens while
     * context is null.
     */
    private fun updateMuteIcon(mute: Boolean) {
        if (mute) {
            context?.let {
                val muteIcon = resources.getDrawable(R.drawable.btn_volume_mute, it.theme)
                requireView().findViewById<ImageView>(ViewIds.audio_amp_icon).setImageDrawable(muteIcon)
            }
        } else {
            context?.let {
                val muteIcon = resources.getDrawable(R.drawable.btn_volume_max, it.theme)
                requireView().findViewById<ImageView>(ViewIds.audio_amp_icon).setImageDrawable(muteIcon)
            }
        }
    }

    private fun onSeekBarError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Reapplies the clip's transition trim after a rate change, but only if the clip is found and
     * its Transition trim is a TransitionTrim.
     */
    private fun updateTransitionAudio(hash: Int) {
        mediaViewModel.findMediaPlayInfo(hash)?.let { info ->
            val transitionTrim = mediaViewModel.findTrimByType(info.hash, TrimType.Transition)
            if (transitionTrim is TransitionTrim) {
                mediaViewModel.applyTransition(transitionTrim)
            }
        }
    }

    /**
     * Order: lock playback, commit or discard according to saveRequested, reset the phase, then
     * dispose subscriptions before the view goes.
     */
    override fun onDestroyView() {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        if (saveRequested) {
            mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.VolumeButtonLabel)
            analyticsExecutor.logEvent(EventType.SEND_ALL_KEEP_EVENTS)
            mediaViewModel.saveProjectTrimAsync()
        } else {
            // Discard branch, also taken when the screen closes through onBackPressed, which never
            // sets the flag.
            mediaViewModel.setEditingFlags(apply = true)
            analyticsExecutor.logEvent(EventType.CLEAR_KEEP_EVENTS)
        }

        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.NONE)

        // Ends every subscription so none of them touch the destroyed view.
        disposables.dispose()
        super.onDestroyView()
    }

    /**
     * Pops the back stack without setting saveRequested, so onDestroyView takes the discard
     * branch; returns false.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStack()

        return false
    }
}
