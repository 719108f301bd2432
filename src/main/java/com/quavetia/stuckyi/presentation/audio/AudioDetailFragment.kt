/*
 * Shows an editor for one audio trim in either volume mode or trim mode and writes each edit
 * straight into the shared AudioTrim object. onViewCreated reads the mode flag and takes the trim
 * from audioSectionViewModel. It hands a copy of the starting values to viewModel, follows
 * transitionFlow to move the waveform cursor, and calls setupWaveform to wire the slider, waveform
 * and title-bar listeners. Edits change audioTrim.source and audioTrim.anchor in place, then
 * commitSource, setAmpProgress or applyAnchorRange push them to mediaViewModel. Submit commits the
 * edits and pops the fragment, while navigate writes the values held in viewModel back into the
 * trim and pops.
 */
package com.quavetia.stuckyi.presentation.audio

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.msToKiloseconds
import com.quavetia.stuckyi.extension.secondsToMicros
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.sendMusicTakeLog
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.EventTracker
import unnamed.WaveSamplingData
import unnamed.WaveformCache
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn
import kotlin.math.roundToInt

/**
 * Field injection by DaggerFragment fills the lateinit fields before onViewCreated reads them, so
 * no injected field may be used earlier.
 */
class AudioDetailFragment : DaggerFragment() {
    /**
     * Holds the values taken by applyTrim that applyTrimChanges writes back on navigate, as well
     * as the changed flag, the toast counter and the touch x stored by changeVolume.
     */
    @Inject
    lateinit var viewModel: AudioTrimState

    @Inject
    lateinit var audioSectionViewModel: SoundPickerViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var glideRequestManager: RequestManager

    @Inject
    lateinit var audioSamplingProvider: WaveformCache

    @Inject
    lateinit var mediaCommon: FileCachePaths

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * The trim being edited, shared by reference with audioSectionViewModel and mediaViewModel, so
     * each handler mutates it in place; it stays null until onViewCreated assigns it, which is why
     * handlers go through let.
     */
    var audioTrim: AudioTrim? = null
        private set

    /**
     * True puts the screen in volume mode, which shows the amp slider, hides the waveform and
     * changes the analytics event and stack label used on submit.
     */
    private var fromVolume = false
    private val disposables = CompositeDisposable()

    /**
     * Copied from source.speed in setupWaveform; commitSource divides source durations by it to
     * get anchor durations and writes it back to source.speed, so with no trim it stays 1.0.
     */
    private var audioSpeed: Double = 1.0

    /**
     * Passed to requestWaveformData; the body is posted to the waveform view so it runs on that
     * view's thread, and the Boolean argument is ignored.
     */
    private val waveformDataListener =
        { waveSamplingData: WaveSamplingData, _: Boolean ->
            view?.findViewById<WaveformView>(ViewIds.waveView)
                ?.post {
                    // The view can be destroyed between post and run, so the lookup is repeated
                    // and the callback stops if the waveform is gone.
                    if (view?.findViewById<WaveformView>(ViewIds.waveView) == null) {
                        return@post
                    }
                    // Both branches call setData, but the first one rewrites the sample duration
                    // to the clip's totalDuration, so data reporting 9,800,000 for a 10,000,000
                    // clip is drawn as 10,000,000.
                    if (audioTrim != null && audioTrim!!.source.totalDuration != waveSamplingData.duration) {
                        waveSamplingData.duration = audioTrim!!.source.totalDuration
                        requireView().findViewById<WaveformView>(ViewIds.waveView)
                            .setData(waveSamplingData)
                    } else {
                        requireView().findViewById<WaveformView>(ViewIds.waveView)
                            .setData(waveSamplingData)
                    }
                }
            Unit
        }

    /**
     * Handles touches on the section-move overlay: DOWN gives the x position to changeVolume, MOVE
     * scrolls the waveform by the gap between event.x and viewModel.volume, and UP copies the
     * waveform's currentStartTime into the source and commits it without analytics.
     */
    private fun handleWaveTouch(
        view: View,
        event: MotionEvent
    ): Boolean {
        // Other actions such as ACTION_CANCEL match no branch, so a cancelled drag leaves the
        // scrolled waveform uncommitted.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                viewModel.changeVolume(event.x)
            }

            MotionEvent.ACTION_MOVE -> {
                audioTrim?.let {
                    val volume = event.x - viewModel.volume
                    requireView().findViewById<WaveformView>(ViewIds.waveView)
                        .scroll(volume, it.source.duration, it.source.totalDuration)
                }

            }

            MotionEvent.ACTION_UP -> {
                audioTrim?.let {
                    it.source.startPresentation =
                        requireView().findViewById<WaveformView>(ViewIds.waveView).currentStartTime
                    commitSource(true, false, false)
                }
            }
        }
        // Returning true for every action consumes ACTION_DOWN, which Android needs before it
        // sends the later MOVE and UP events of the gesture to this listener.
        return true
    }

    /**
     * Commits with shouldRemoveNotice set, so this is the path that logs analytics. A RECORD clip
     * takes the record label, and any other clip takes the volume or trim label by mode. The back
     * stack is popped even when audioTrim is null.
     */
    private fun onSubmitClick() {
        mediaViewModel.setPlaybackLocked()
        audioTrim?.let {
            commitSource(false, false, true)
            val label = when (it.source.audioType) {
                AudioTrim.AudioType.RECORD -> EditorLabel.MusicLabel.RecordButtonLabel
                else -> {
                    if (fromVolume) {
                        EditorLabel.MusicLabel.VolumeMusicLabel
                    } else {
                        EditorLabel.MusicLabel.TrimMusicToastLabel
                    }
                }
            }
            mediaViewModel.onStackChanged(label)
            viewModel.updateRemaining(true)
        }
        parentFragmentManager.popBackStack()
    }

    /**
     * Discards the session: applyTrimChanges writes the values captured in viewModel back into the
     * shared trim before the changed flag is cleared and the fragment popped.
     */
    private fun onNavigateClick() {
        applyTrimChanges()
        viewModel.clearChanged()
        parentFragmentManager.popBackStack()
    }

    /**
     * Needs audioTrim and audioSpeed to be set first. It starts the waveform request, seeds the
     * waveform range and amp slider from the trim, then attaches listeners; both title-bar streams
     * use take(1), so only the first click of each acts, and disposables holds them until
     * onDestroyView.
     */
    private fun setupWaveform() {
        val rootView = requireView()
        audioTrim?.let { audioTrim ->
            audioSamplingProvider.requestWaveformData(
                audioTrim.source.filePath,
                audioTrim.source.totalDuration,
                waveformDataListener
            )
            audioSpeed = audioTrim.source.speed
            requireView().findViewById<WaveformView>(ViewIds.waveView)
                .setRange(
                    audioTrim.source.startPresentation,
                    audioTrim.source.duration,
                    audioTrim.source.useFadeIn,
                    audioTrim.source.useFadeOut
                )

            requireView().findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider).apply {
                // An audioAmpRate of 0.75 gives progress 75 and the label "75%".
                progress = (audioTrim.source.audioAmpRate * 100).roundToInt()
                rootView.findViewById<TextView>(ViewIds.audio_amp_progress_notice)
                    .text = "$progress%"
            }
        }

        // The label follows every progress step, but the trim is written only when tracking stops,
        // so a drag sends one update rather than one per step.
        rootView.findViewById<TextBubbleSeekBar>(ViewIds.audio_amp_slider)
            .setOnSeekBarChangeListener(object : TextBubbleSeekBar.ProgressListener {
                override fun onProgressChanged(
                    p0: SeekBar?,
                    progress: Int,
                    p2: Boolean
                ) {
                    requireView().findViewById<TextView>(ViewIds.audio_amp_progress_notice).text =
                        "$progress%"
                }

                override fun onStartTrackingTouch(p0: SeekBar?) = Unit

                override fun onStopTrackingTouch(seekBar: SeekBar?) =
                    setAmpProgress(seekBar?.progress ?: 0)
            })

        val waveView = requireView().findViewById<WaveformView>(ViewIds.waveView)
        waveView.setBarColor(ColorConstant.AUDIO_COLOR)
        // Gets the new start and end in source time. Example at speed 1.0: start 2,000,000 and end
        // 8,000,000 give a duration of 6,000,000; with a project of 20,000,000 and anchor world
        // start 16,000,000 only 4,000,000 remain, so the clip is cut to 4,000,000.
        waveView.trimListener = { startPresentation, endPresentation, isDragVolumeArea ->
            audioTrim?.let {
                it.source.startPresentation = startPresentation
                it.source.duration = endPresentation - startPresentation
                it.anchor.duration = (it.source.duration * it.source.speed).toLong()
                val remainingDuration =
                    mediaViewModel.projectDurationUs - it.anchor.startPresentationTimeUsInWorld
                // remainingDuration is world time; multiplying by speed turns it into source time
                // so it can be compared with source.duration.
                val remainingSourceDuration = remainingDuration * it.source.speed
                // Shorten the clip when it would run past the end of the media
                if (remainingSourceDuration < it.source.duration) {
                    // For a whole-section drag the start moves so the end stays at endPresentation
                    // (8,000,000 − 4,000,000 = 4,000,000 in the example); for a handle drag the
                    // start stays and the end moves in.
                    if (isDragVolumeArea) {
                        it.source.startPresentation =
                            endPresentation - remainingSourceDuration.toLong()
                    }
                    it.source.duration = remainingSourceDuration.toLong()
                    it.anchor.duration = remainingSourceDuration.toLong()
                    // Sends the cut range back so the waveform handles show the shortened clip
                    // rather than the dragged one.
                    requireView().findViewById<WaveformView>(ViewIds.waveView).setRange(
                        it.source.startPresentation,
                        it.source.duration,
                        it.source.useFadeIn,
                        it.source.useFadeOut
                    )
                    // The toast shows at most three times; each showing counts down with
                    // updateRemaining(false) until updateRemaining(true) on submit or navigate.
                    if (viewModel.hasRemaining) {
                        mediaViewModel.toastSubject.onNext(
                            ToastDisplay(
                                show = true,
                                type = ToastDisplay.DisplayType.TOP,
                                desc = getString(R.string.sound_trim_length_toast_desc),
                                displayMills = 2000,
                                background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                                textColor = -1
                            )
                        )
                        viewModel.updateRemaining(false)
                    }
                }
                // A handle drag passes shouldChangeSourceTime true, which makes applyAnchorRange
                // send the timeline the three-second window that ends the clip; a section drag
                // passes false.
                commitSource(true, !isDragVolumeArea, false)
            }
        }
        // Uses view ?: return instead of requireView, so a callback that arrives after the view is
        // destroyed does nothing; the bubble is placed 14dp to the right of the reported position.
        waveView.noticeDrawListener = setNoticeDrawListener@{ sTime, nanoseconds, visibility, position ->
            val rootView = view ?: return@setNoticeDrawListener
            val noticeView = rootView.findViewById<TextView>(ViewIds.waveNoticeTextView)
            if (noticeView != null) {
                if (visibility) {
                    rootView.findViewById<RoundedConstraintLayout>(ViewIds.waveNoticeView)
                        .show()
                    rootView.findViewById<TextView>(ViewIds.waveNoticeTextView)
                        .text = sTime
                    rootView.findViewById<TextView>(ViewIds.tv_nano_second)
                        .text = nanoseconds
                    rootView.findViewById<RoundedConstraintLayout>(ViewIds.waveNoticeView)
                        .x = position + 14f.dpToPx(waveView.context)
                } else {
                    rootView.findViewById<RoundedConstraintLayout>(ViewIds.waveNoticeView)
                        .setInvisible()
                }
            }
        }
        // The first visible call only shows the overlay without moving it, and later calls move it
        // to x and y; requireView here throws if the callback runs with no view.
        waveView.sectionMoveDrawListener = { x, y, visibility ->
            val rootView = requireView()
            if (visibility) {
                val sectionMoveView = rootView.findViewById<ConstraintLayout>(ViewIds.cl_section_move_layout)
                if (sectionMoveView.visibility == View.VISIBLE) {
                    sectionMoveView.x = x
                    sectionMoveView.y = y
                } else {
                    sectionMoveView.show()
                }
            } else {
                rootView.findViewById<ConstraintLayout>(ViewIds.cl_section_move_layout).setInvisible()
            }
        }

        // Maps a source time to world time. Example: absoluteTime 5,000,000, source start
        // 2,000,000, speed 2.0 and anchor world start 10,000,000 give an offset of 3,000,000, then
        // 1,500,000, then world time 11,500,000. Negative times are ignored.
        waveView.continuousSeekListener = { seekToPosition, absoluteTime ->
            val trim = audioTrim
            if (absoluteTime >= 0 && trim != null) {
                val startOffset = absoluteTime - trim.source.startPresentation
                val worldPosition = trim.anchor.startPresentationTimeUsInWorld +
                    (startOffset / trim.source.speed).toLong()
                // seekToPosition picks seekWithinTrim, capped at the anchor's end time; otherwise
                // it sends a user preview seek.
                if (seekToPosition) {
                    mediaViewModel.seekWithinTrim(
                        targetTimeUs = worldPosition,
                        maxTimeUs = trim.anchor.endPresentationTimeUs
                    )
                } else {
                    mediaViewModel.seekPreview(
                        targetTimeUs = worldPosition,
                        fromUser = true
                    )
                }
            }
        }
        waveView.setDurationTextRightMargin(DisplayUtil.dipToPx(14f))

        // Touches on the section-move overlay go to handleWaveTouch, which drives the
        // scroll-then-commit gesture.
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_section_move_layout)
            .setOnTouchListener { view, event -> handleWaveTouch(view, event) }

        (requireView().findViewById<TitleBar>(ViewIds.cv_confirm_bar)
                .navigateClick
                .take(1L)
                .subscribe { onNavigateClick() }).addTo(disposables)

        (requireView().findViewById<TitleBar>(ViewIds.cv_confirm_bar)
                .submitClick
                .take(1L)
                .subscribe { onSubmitClick() }).addTo(disposables)
    }

    /**
     * Posting delays the update until the waveform's queue runs it; when the view is already null
     * the time is dropped.
     */
    private fun setWaveTimeline(timeline: Long) {
        view?.findViewById<WaveformView>(ViewIds.waveView)?.post {
            setTimelineOnView(timeline)
        }
    }

    /**
     * Looks the view up again because it may have been destroyed between the post and this call.
     */
    private fun setTimelineOnView(timeline: Long) {
        view?.findViewById<WaveformView>(ViewIds.waveView)?.setTimeline(timeline)
    }

    /**
     * saveToMediaViewModel picks applyAnchorRange over a plain setPlaybackLocked,
     * shouldChangeSourceTime is passed on to applyAnchorRange, and shouldRemoveNotice turns on the
     * analytics event.
     */
    private fun commitSource(
        saveToMediaViewModel: Boolean,
        shouldChangeSourceTime: Boolean,
        shouldRemoveNotice: Boolean
    ) {
        audioTrim?.let { result ->
            val trimMediaStartTime = mediaViewModel.transitionFlow.getValue()?.worldEndTime ?: 0L
            // Example of the cap at speed 1.0: a start of 4,000,000 and a duration of 8,000,000
            // would end at 12,000,000; with worldEndTime 10,000,000 the duration becomes
            // 6,000,000.
            val relativeDuration = result.source.duration
            val relativeStartTime = result.anchor.startPresentationTimeUsInWorld
            // Keep the clip from running past the end time of the timeline
            val duration =
                if ((relativeDuration / audioSpeed + relativeStartTime) > trimMediaStartTime) {
                    ((trimMediaStartTime - relativeStartTime) * audioSpeed).toLong()
                } else {
                    relativeDuration
                }
            // Speed is written first, then the anchor duration is set to the source duration
            // divided by speed, then the source duration, so the two stay in step with the capped
            // value.
            with(result.source) {
                speed = audioSpeed
            }
            with(result.anchor) {
                this.duration = (duration / audioSpeed).toLong()
            }
            with(result.source) {
                this.duration = duration
            }

            // If the anchor is shorter than 20 in the units of msToKiloseconds, each fade is held
            // to half of it in source time. Example: a length of 6 gives a limit of 3, so at speed
            // 1.0 a fadeInTime of 4 becomes 3.
            val trimDuration = result.anchor.duration.msToKiloseconds().toFloat()
            if (trimDuration < 20f) {
                val fadeDuration = trimDuration / 2f
                if (result.source.fadeInTime / result.source.speed > fadeDuration) {
                    result.source.fadeInTime = fadeDuration * result.source.speed.toFloat()
                }
                if (result.source.fadeOutTime / result.source.speed > fadeDuration) {
                    result.source.fadeOutTime = fadeDuration * result.source.speed.toFloat()
                }
            }

            // Logs the take, updates the audio trim without the amp timeline, sends
            // MovedTrimTarget and then calls updateTrim, all with the same mutated object.
            mediaViewModel.sendMusicTakeLog(result)
            mediaViewModel.updateAudioTrim(trim =  result, updateAmpTimeline = false)
            mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.MovedTrimTarget(result))
            mediaViewModel.updateTrim(result)
            if (saveToMediaViewModel) {
                applyAnchorRange(shouldChangeSourceTime)
            } else {
                mediaViewModel.setPlaybackLocked()
            }
            // Only the submit path reaches this; volume mode logs the amp rate, while trim mode
            // logs the length and the changed flag and then clears the flag so it is not reported
            // twice.
            if (shouldRemoveNotice) {
                if (fromVolume) {
                    analyticsExecutor.logEvent(
                        EventTracker.EventType.MUSIC_VOLUME,
                        AnalyticsParam(volume = result.source.audioAmpRate)
                    )
                } else {
                    analyticsExecutor.logEvent(
                        EventTracker.EventType.MUSIC_TRIM,
                        AnalyticsParam(
                            length = duration.msToKiloseconds().toFloat(),
                            enable = viewModel.isChanged
                        )
                    )
                    viewModel.clearChanged()
                }
            }
        }
    }

    /**
     * Progress 75 sets audioAmpRate to 0.75; this skips commitSource, so no duration cap, fade
     * limit or analytics is applied, and only the trim event and the anchor range are sent.
     */
    private fun setAmpProgress(progress: Int) {
        audioTrim?.let {
            it.source.audioAmpRate = progress / 100.toDouble()
            mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.MovedTrimTarget(it))
            applyAnchorRange()
        }
    }

    /**
     * Uses audioTrim!!, which is safe for the shown callers because each runs after onViewCreated
     * assigns the trim. The end is capped at projectDurationUs. With changeTimeline and a duration
     * over three seconds, the window start moves to three seconds before the end.
     */
    private fun applyAnchorRange(changeTimeline: Boolean = false) {
        mediaViewModel.setPlaybackLocked()

        var start = audioTrim!!.anchor.startPresentationTimeUsInWorld
        val duration = audioTrim!!.anchor.duration
        var end = start + duration
        end = end.coerceAtMost(mediaViewModel.projectDurationUs)
        val minRange = 3.secondsToMicros()
        // Example: world start 5,000,000, duration 10,000,000 and project 12,000,000 give end
        // 12,000,000 and start 9,000,000, so starts is [9,000,000, 5,000,000] and ends is
        // [12,000,000].
        if (changeTimeline && duration > minRange) {
            start = end - minRange
        }
        if (changeTimeline) {
            val range = listOf(start, audioTrim!!.anchor.startPresentationTimeUsInWorld)
            mediaViewModel.applyTrimRanges(
                starts = range,
                ends = listOf(end)
            )
        } else {
            val range = listOf(start)
            mediaViewModel.applyTrimRanges(
                starts = range,
                ends = listOf(end)
            )
        }
    }

    /**
     * Writes back only the fields whose captured values are non-null; volume mode restores just
     * the amp rate, and trim mode restores timing, layer and fades. It then sends the same trim
     * updates as commitSource, without capping or analytics.
     */
    private fun applyTrimChanges() {
        val original = audioTrim ?: return
        if (fromVolume) {
            viewModel.audioAmpRate?.let {
                original.source.audioAmpRate = it.toDouble()
            }
        } else {
            viewModel.startPresentation?.let {
                original.source.startPresentation = it.toLong()
            }

            viewModel.duration?.let {
                original.source.duration = it.toLong()
            }

            viewModel.anchorDuration?.let {
                original.anchor.duration = it.toLong()
            }

            viewModel.layerHierarchy?.let {
                original.anchor.layerHierarchy = it.toInt()
            }

            viewModel.fadeInTime?.let {
                original.source.fadeInTime = it.toFloat()
            }

            viewModel.fadeOutTime?.let {
                original.source.fadeOutTime = it.toFloat()
            }
        }
        // Passing true resets the toast counter, just as submit does.
        viewModel.updateRemaining(true)
        mediaViewModel.sendMusicTakeLog(original)
        mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.MovedTrimTarget(original))
        mediaViewModel.updateTrim(original)
        mediaViewModel.setPlaybackLocked()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_audio_detail, container, false)

    /**
     * Order matters: the early return when no trim is set leaves nothing wired, fromVolume must be
     * known before the layout switch and setupWaveform, and audioTrim must be set before the flow
     * and setupWaveform read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (audioSectionViewModel.trim == null) {
            fragmentManager?.popBackStack()
            return
        }

        (arguments ?: savedInstanceState)?.let {
            fromVolume = it.getBoolean(KEY_FROM_VOLUME, false)
        }

        if (fromVolume) {
            view.findViewById<ConstraintLayout>(ViewIds.ampLayout).show()
            view.findViewById<FrameLayout>(ViewIds.waveViewLayout).setGone()
            view.findViewById<TitleBar>(ViewIds.cv_confirm_bar).setTitleText(getString(R.string.volume_btn))
        } else {
            view.findViewById<FrameLayout>(ViewIds.waveViewLayout).show()
            view.findViewById<ConstraintLayout>(ViewIds.ampLayout).setGone()
            view.findViewById<TitleBar>(ViewIds.cv_confirm_bar)
                .setTitleText(getString(R.string.trim_toast_desc))
        }

        // The cast throws if the selected trim is not an AudioTrim; the same object is kept here
        // and given to applyTrim, so later edits reach the shared instance.
        this.audioTrim = audioSectionViewModel.trim!! as AudioTrim
        viewModel.applyTrim(audioSectionViewModel.trim!! as AudioTrim)

        // Keep the waveform cursor in sync with the playback position
        mediaViewModel.transitionFlow.asFlow().onEach() { timeline ->
                this.audioTrim?.let { trim ->
                    mediaViewModel.findTrimByFilter { original ->
                        (original.type == TrimType.Audio) && (original.id == trim.id)
                    }?.let {
                        // Example: timeline 12,000,000, anchor start 10,000,000, speed 1.0, source
                        // start 2,000,000 and duration 6,000,000 give 2,000,000 + 2,000,000 =
                        // 4,000,000, inside [2,000,000, 8,000,000]; a timeline before the anchor
                        // start is clamped to 2,000,000.
                        val minRange = trim.source.startPresentation
                        val maxRange = trim.source.startPresentation + trim.source.duration
                        var currentTime =
                            ((timeline.timeline - it.anchor.startPresentationTimeUsInWorld) * trim.source.speed).toLong()
                        // A zero or negative duration makes the range empty, so clamping is
                        // skipped and only the offset is added.
                        if (maxRange > minRange) {
                            currentTime += minRange
                            currentTime = currentTime.coerceIn(minRange, maxRange)
                        } else {
                            currentTime += minRange
                        }
                        setWaveTimeline(currentTime)
                    }
                }
                Unit
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        setupWaveform()
        // In trim mode the current anchor range is sent once on open, without moving the timeline;
        // volume mode skips it.
        if (!fromVolume) {
            applyAnchorRange()
        }
    }

    override fun onDestroyView() {
        // clear rather than dispose keeps the CompositeDisposable usable, so a recreated view can
        // add its new title-bar subscriptions.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * If the view can still be reached, the waveform's listeners are set to null so they no longer
     * refer to this fragment; playback is locked only when the player reports ready.
     */
    override fun onDestroy() {
        view?.findViewById<WaveformView>(ViewIds.waveView)
            ?.let {
                it.trimListener = null
                it.noticeDrawListener = null
                it.seekListener = null
                it.sectionMoveDrawListener = null
            }
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        super.onDestroy()
    }

    /**
     * The same isPlayerReady guard as onDestroy applies, so setPlaybackLocked is never called on a
     * player that is not ready.
     */
    override fun onPause() {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        super.onPause()
    }

    companion object {
        const val KEY_FROM_VOLUME = "keyFromVolume"
        /**
         * isSoundClip is stored under KEY_FROM_VOLUME, so passing true opens the fragment in
         * volume mode.
         */
        fun newInstance(isSoundClip: Boolean = false) =
            AudioDetailFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_FROM_VOLUME, isSoundClip)
                }
            }
    }
}
