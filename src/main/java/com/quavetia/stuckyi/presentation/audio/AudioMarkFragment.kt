/*
 * Lets the user add and remove beat marks on an audio trim by scrolling a waveform past a center
 * bar. onActivityCreated takes the trim from SoundPickerViewModel, and then bindViews wires the
 * playback streams, the scroll and touch listeners and the buttons to the wave view and the
 * control bar. Times move between world timeline time (anchorStartUs onward) and source time
 * (startPresentationUs onward) by one fixed offset. Marks are edited in place in the trim's source
 * mark list. A snapshot taken at bind time is put back unless submit ran. Every Rx subscription
 * goes into one CompositeDisposable, which is disposed with the view.
 */
package com.quavetia.stuckyi.presentation.audio

import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.globalLayouts
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.view.CenterBarView
import com.quavetia.stuckyi.common.view.CurrentTimeStampView
import com.quavetia.stuckyi.common.view.MediaControlBar
import com.quavetia.stuckyi.common.view.TimeScaleContainerView
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.seekTo
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.max
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.DisposableUtils
import unnamed.EventTracker
import unnamed.WaveSamplingData
import unnamed.WaveformCache

/**
 * Must be shown only after viewModel.trim holds an AudioTrim. onActivityCreated pops the back
 * stack straight away when trim is null.
 */
class AudioMarkFragment : DaggerFragment() {

    @Inject
    lateinit var viewModel: SoundPickerViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var glideRequestManager: com.bumptech.glide.RequestManager

    @Inject
    lateinit var audioSamplingProvider: WaveformCache

    @Inject
    lateinit var stuckyiPreference: AppPreferences

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Set only by the submit click. onDestroy checks it to decide whether the mark edits are kept
     * or rolled back.
     */
    private var markSubmitted = false
    /**
     * The trim whose source.markList is edited in place. The add and remove branches change this
     * same list, which is later passed to updateTrim.
     */
    private var audioTrim: AudioTrim? = null
    private var trimSpeed: Float? = null
    /**
     * Mark found within 300 ms of the current scroll position, or null. It picks whether the mark
     * button adds a mark or removes this one.
     */
    private var markTimeUs: Long? = null
    /**
     * Source time at the left edge of the wave. World time t maps to source time t +
     * startPresentationUs - anchorStartUs.
     */
    private var startPresentationUs = 0L
    private var anchorStartUs = 0L
    /**
     * Source time of the trim's end (startPresentationUs + anchor.duration). It is the upper clamp
     * for scrolling and seeking.
     */
    private var anchorEndUs = 0L
    /**
     * World time where the anchor ends. It is the target of the "next" seek and the end shown on
     * the timestamp view.
     */
    private var presentationEndUs = 0L
    private val disposables = CompositeDisposable()
    /**
     * Snapshot of the marks taken in bindViews. It is copied back into the source list on cancel,
     * or on destroy without submit.
     */
    private var originalMarks: MutableList<Long> = ArrayList()

    /**
     * Runs when waveform data arrives; the Boolean argument is ignored. Work is posted to the wave
     * view, and the view is looked up again, because the fragment's view may be gone by then.
     */
    private val waveDataCallback: (WaveSamplingData, Boolean) -> Unit = { data, _ ->
        view?.findViewById<DrawLineWaveView>(ViewIds.waveView)?.post {
            view?.findViewById<DrawLineWaveView>(ViewIds.waveView)?.apply {
                setData(data)
                // Converts the player's world position to source time. Example: frameCounter
                // 6,000,000, startPresentationUs 2,000,000 and anchorStartUs 5,000,000 give
                // 3,000,000.
                val currentTimeUs = mediaViewModel.frameCounter.toLong() + startPresentationUs - anchorStartUs
                if (currentTimeUs in startPresentationUs..anchorEndUs) {
                    val x = this.timeToX(currentTimeUs)
                    requireView().findViewById<HorizontalScrollView>(ViewIds.scroll).scrollTo(
                        x.toInt(),
                        requireView().findViewById<HorizontalScrollView>(ViewIds.scroll).scrollY
                    )
                } else {
                    // When the position is outside the trim, playback is moved to the anchor start
                    // rather than scrolling the wave.
                    mediaViewModel.seekPlayback(anchorStartUs)
                }
            }
        }
    }

    /**
     * Needs audioTrim and trimSpeed to be set already. With no trim, only the listeners are wired
     * and the time fields stay 0.
     */
    private fun bindViews() {
        audioTrim?.let {
            audioSamplingProvider.requestWaveformData(
                it.source.filePath,
                it.source.totalDuration,
                waveDataCallback
            )
            // Playback is locked before any time fields are set, so the player stays put while the
            // wave is still loading.
            mediaViewModel.setPlaybackLocked()
            startPresentationUs = it.source.startPresentation
            anchorEndUs = it.source.startPresentation + it.anchor.duration
            anchorStartUs = it.anchor.startPresentationTimeUsInWorld
            presentationEndUs = it.anchor.endPresentationTimeUs
            requireView().findViewById<CurrentTimeStampView>(ViewIds.currentTimeStampView).setCurrentTime(anchorStartUs)
            requireView().findViewById<CurrentTimeStampView>(ViewIds.currentTimeStampView).setEndTime(presentationEndUs)
            requireView().findViewById<DrawLineWaveView>(ViewIds.waveView).updateWave(
                startPresentationUs,
                it.anchor.duration,
                trimSpeed,
                it.source.totalDuration,
                it.source.speed
            )
            // The wave draws the live source list. originalMarks receives a separate copy of its
            // elements, so later edits do not change the snapshot.
            requireView().findViewById<DrawLineWaveView>(ViewIds.waveView).setMarkList(it.source.markList)
            originalMarks.addAll(it.source.markList)
            requireView().findViewById<DrawLineWaveView>(ViewIds.waveView).setColor(it.source.audioType.color)
        }

        requireView().findViewById<MediaControlBar>(ViewIds.media_control_bar).apply {
            DisposableUtils.addDisposable(playClick.subscribe({
                mediaViewModel.togglePlayback()
            }, {
                it.printStackTrace()
            }), disposables)
            // The "prev" and "next" buttons take world times. scrollToTime clamps them into the
            // trim's source range before scrolling.
            DisposableUtils.addDisposable(seekClipClick.observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.prev) {
                    scrollToTime(anchorStartUs)
                } else {
                    scrollToTime(presentationEndUs)
                }
            }, {
                it.printStackTrace()
            }), disposables)
        }
        DisposableUtils.addDisposable(mediaViewModel.transitionFlow.observeOn(AndroidSchedulers.mainThread())
            .doOnNext { timeline ->
                requireView().findViewById<CurrentTimeStampView>(ViewIds.currentTimeStampView).setCurrentTime(timeline.timeline)

                // Same world-to-source offset as in waveDataCallback, applied to each timeline
                // update.
                val seekUs = timeline.timeline + startPresentationUs - anchorStartUs
                if (mediaViewModel.isPlayerReady()) {
                    // Past the trim end, playback is sent to the anchor's world end instead of
                    // scrolling. The timestamp is pinned to that end.
                    if (anchorEndUs < seekUs) {
                        mediaViewModel.seekPlayback(presentationEndUs)
                        requireView().findViewById<CurrentTimeStampView>(ViewIds.currentTimeStampView).setCurrentTime(presentationEndUs)
                    } else {
                        val x = requireView().findViewById<DrawLineWaveView>(ViewIds.waveView).timeToX(seekUs)
                        requireView().findViewById<HorizontalScrollView>(ViewIds.scroll).scrollTo(
                            x.toInt(),
                            requireView().findViewById<HorizontalScrollView>(ViewIds.scroll).scrollY
                        )
                    }
                    requireView().findViewById<TimeScaleContainerView>(ViewIds.timeScaleContainerView).invalidate()
                } else {
                    // When the player is not ready, the wave is not scrolled from here. Only the
                    // shown time is capped at the anchor end.
                    if (anchorEndUs < seekUs) {
                        requireView().findViewById<CurrentTimeStampView>(ViewIds.currentTimeStampView).setCurrentTime(presentationEndUs)
                    }
                }
            }
            .doOnNext { timeline ->
                requireView().findViewById<MediaControlBar>(ViewIds.media_control_bar)
                    .updateEnabled(
                        currentPositionUs = clampToTrim(timeline.timeline),
                        durationUs = anchorEndUs,
                        startAtUs = startPresentationUs
                    )
            }
            .subscribe({

            }, {
                it.printStackTrace()
            }), disposables)
        // distinctUntilChanged keeps the play icon from being reset when the same state repeats.
        // It shows "play" while paused.
        DisposableUtils.addDisposable(mediaViewModel.playState.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe({ isPlaying ->
            requireView().findViewById<MediaControlBar>(ViewIds.media_control_bar).setPlayIcon(!isPlaying)
        }, {
            it.printStackTrace()
        }), disposables)

        // Scrolling is the main input. The wave's x position gives source time, and every later
        // check (seek, mark lookup, button state) is based on it.
        requireView().findViewById<HorizontalScrollView>(ViewIds.scroll).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val currentTimeUs = requireView().findViewById<DrawLineWaveView>(ViewIds.waveView).xToTime(scrollX)

            // Applies the inverse offset (source - startPresentationUs + anchorStartUs) to seek in
            // world time. It does so only while isPlayerReady is false.
            if (!mediaViewModel.isPlayerReady()) mediaViewModel.seekTo(
                currentTimeUs - startPresentationUs + anchorStartUs,
                fromUser = true
            )

            // Mark times are kept on the source's full-duration scale, so wave time is stretched
            // by the speed ratio. Example: at speed 2.0 a 10 s source spans 5 s on the wave, so 1
            // s on the wave maps to a mark at 2 s.
            var timeUs = currentTimeUs
            audioTrim?.let {
                val totalUs = it.source.totalDuration / it.source.speed
                timeUs = (timeUs / totalUs * it.source.totalDuration).toLong()
            }
            // Picks the first mark in list order that lies within ±300 ms. If two marks are that
            // close, the earlier entry wins.
            markTimeUs = audioTrim?.source?.markList?.firstOrNull { mark ->
                isNearMark(mark, timeUs)
            }

            // The button icon, the center bar color and the label all follow markTimeUs. They must
            // switch together with it.
            if (markTimeUs != null) {
                requireView().findViewById<ImageView>(ViewIds.btn_image).setImageResource(R.drawable.btn_music_mark_del)
                requireView().findViewById<CenterBarView>(ViewIds.centerBar).setChangeColor("#ffff00")
                requireView().findViewById<TextView>(ViewIds.btn_mark_text).text =
                    StuckyiApplication.getAppContext().getString(R.string.music_beat_marker_clear_desc)
            } else {
                requireView().findViewById<ImageView>(ViewIds.btn_image).setImageResource(R.drawable.btn_music_mark_add)
                requireView().findViewById<CenterBarView>(ViewIds.centerBar).setChangeColor("#ffffff")
                requireView().findViewById<TextView>(ViewIds.btn_mark_text).text =
                    StuckyiApplication.getAppContext().getString(R.string.music_beat_marker_add_desc)
            }

            // Posted so the highlight is applied after the current scroll pass. The view is
            // re-fetched nullably because the runnable runs later.
            requireView().findViewById<DrawLineWaveView>(ViewIds.waveView).post {
                view?.findViewById<DrawLineWaveView>(ViewIds.waveView)?.setMarkTime(markTimeUs)
            }

            requireView().findViewById<TimeScaleContainerView>(ViewIds.timeScaleContainerView).invalidate()
        }
        // Returning true consumes every touch on the wave container. A press only locks playback
        // when isPlayerReady is true.
        requireView().findViewById<FrameLayout>(ViewIds.waveViewLayout).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (mediaViewModel.isPlayerReady()) {
                            mediaViewModel.setPlaybackLocked()
                        }
                    }
                }
                return true
            }
        })
        // throttleFirst drops repeat taps within 500 ms, so one fast double tap cannot add a mark
        // and then remove it at once.
        DisposableUtils.addDisposable((requireView().findViewById<RoundedConstraintLayout>(ViewIds.btn_mark_select)).clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                analyticsExecutor.logEvent(EventTracker.EventType.MUSIC_MARK_CLICK)
                if (audioTrim != null) {
                    requireView().findViewById<DrawLineWaveView>(ViewIds.waveView).apply {
                        // No nearby mark, so one is added at the current scroll position. It uses
                        // the same speed scaling as the scroll listener, so the new mark is found
                        // as "near" straight away.
                        if (markTimeUs == null) {
                            val currentDeletedTotalDuration =
                                (xToTime(requireView().findViewById<HorizontalScrollView>(ViewIds.scroll).scrollX) / (audioTrim!!.source.totalDuration / audioTrim!!.source.speed)) * audioTrim!!.source.totalDuration // 속도~duration 반영
                            audioTrim!!.source.markList.add(currentDeletedTotalDuration.toLong())
                            setMarkList(audioTrim!!.source.markList)
                            // Setting markTimeUs right after the add makes the next click remove
                            // this mark, even without a scroll.
                            markTimeUs = currentDeletedTotalDuration.toLong()
                            setMarkTime(currentDeletedTotalDuration.toLong())
                            requireView().findViewById<ImageView>(ViewIds.btn_image).setImageResource(R.drawable.btn_common_del)
                        } else {
                            // Removes by value, so only the first entry equal to markTimeUs is
                            // dropped.
                            audioTrim!!.source.markList.remove(markTimeUs!!)
                            markTimeUs = null
                            requireView().findViewById<DrawLineWaveView>(ViewIds.waveView).setMarkList(audioTrim!!.source.markList)
                            requireView().findViewById<DrawLineWaveView>(ViewIds.waveView).setMarkTime(markTimeUs)
                            requireView().findViewById<CenterBarView>(ViewIds.centerBar).setChangeColor("#ffffff")
                            requireView().findViewById<TextView>(ViewIds.btn_mark_text).text =
                                StuckyiApplication.getAppContext().getString(R.string.music_beat_marker_add_desc)
                            requireView().findViewById<ImageView>(ViewIds.btn_image).setImageResource(R.drawable.btn_music_mark_add)
                        }
                    }
                }
                // Using the mark button also closes the tooltip for good by setting the same
                // preference flag checked in onActivityCreated.
                requireView().findViewById<ConstraintLayout>(ViewIds.tooltipLayout).run {
                    this.setGone()
                }
                stuckyiPreference.putBoolean("showedMarkToast", true)
            }
            .subscribe(), disposables)

        requireView().findViewById<TitleBar>(ViewIds.title_bar).apply {
            // take(1) accepts only the first submit. markSubmitted is set before popping so that
            // onDestroy keeps the edited list.
            DisposableUtils.addDisposable(submitClick.take(1L).subscribe({
                markSubmitted = true
                audioTrim?.let {
                    // Logs the mark count after editing, then hands the same mutated trim to the
                    // editor and records an undo stack entry.
                    analyticsExecutor.logEvent(
                        EventTracker.EventType.MUSIC_MARK_USE,
                        AnalyticsParam(markCount = it.source.markList.size)
                    )
                    mediaViewModel.updateTrim(it)
                    mediaViewModel.onStackChanged(EditorLabel.MusicLabel.MarkMusicLabel)
                }

                fragmentManager?.popBackStack()
            }, {
                it.printStackTrace()
            }), disposables)
            // Cancel puts the snapshot back at once. onDestroy would restore it again, which gives
            // the same list.
            DisposableUtils.addDisposable(navigateClick.take(1L).subscribe({
                markSubmitted = false
                audioTrim?.let {
                    it.source.markList.clear()
                    it.source.markList.addAll(originalMarks)
                }
                fragmentManager?.popBackStack()
            }, {
                it.printStackTrace()
            }), disposables)
        }
        DisposableUtils.addDisposable((requireView().findViewById<ConstraintLayout>(ViewIds.tooltipLayout)).clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                requireView().findViewById<ConstraintLayout>(ViewIds.tooltipLayout).run {
                    this.setGone()
                }
                stuckyiPreference.putBoolean("showedMarkToast", true)
            }
            .subscribe(), disposables)
    }

    /**
     * Gives the time scale its position, its range and frame stepping. All of them read the
     * current fields when called, not the values at setup.
     */
    private fun setupTimeline() {
        requireView().findViewById<TimeScaleContainerView>(ViewIds.timeScaleContainerView).setup {
            // Prefers the wave's scroll position, in source time. If the wave view is gone, it
            // falls back to the player's frame counter clamped into the trim.
            getTimeline = {
                // Follows the wave view's scroll position while the views exist
                this@AudioMarkFragment.view?.findViewById<DrawLineWaveView>(ViewIds.waveView)?.let { waveView ->
                    if (requireView().findViewById<HorizontalScrollView>(ViewIds.scroll) != null) {
                        waveView.xToTime(requireView().findViewById<HorizontalScrollView>(ViewIds.scroll).scrollX)
                    } else {
                        clampToTrim(mediaViewModel.frameCounter.get())
                    }
                } ?: kotlin.run {
                    clampToTrim(mediaViewModel.frameCounter.get())
                }
            }
            getStartTimeUs = { startPresentationUs }
            getEndTimeUs = {
                anchorEndUs
            }
            // frameTimeUs is unused. A step moves 33,333 µs from the player's position, kept
            // inside the anchor's world range, and then scrolls there.
            seekFrameListener = { isBackward, frameTimeUs ->
                // Steps by about one frame at 30 fps
                if (isBackward) {
                    scrollToTime((mediaViewModel.frameCounter.get() - 33333L).coerceAtLeast(anchorStartUs))
                } else {
                    scrollToTime((mediaViewModel.frameCounter.get() + 33333L).coerceAtMost(presentationEndUs))
                }
            }
        }
    }

    /**
     * Despite the name, this fades the tooltip out over one second. It is called after the fade-in
     * and the one-second delay.
     */
    private fun showTooltipDelayed() {
        DisposableUtils.addDisposable(
            requireView().findViewById<ConstraintLayout>(ViewIds.tooltipLayout).fadeOut(1000L).subscribe(),
            disposables
        )
    }

    /**
     * Maps world time to source time and clamps it to the trim. Example: with start 2 s, anchor
     * start 5 s and end 8 s, world 12 s maps to 9 s and is clamped to 8 s.
     */
    private fun clampToTrim(timeUs: Long) =
        (timeUs + startPresentationUs - anchorStartUs).coerceIn(startPresentationUs, anchorEndUs)

    /**
     * Takes a world time. The scroll listener then does the seek and the mark update for the new
     * position.
     */
    private fun scrollToTime(timeUs: Long) {
        val x = requireView().findViewById<DrawLineWaveView>(ViewIds.waveView).timeToX(clampToTrim(timeUs))
        requireView().findViewById<HorizontalScrollView>(ViewIds.scroll).scrollTo(
            x.toInt(),
            requireView().findViewById<HorizontalScrollView>(ViewIds.scroll).scrollY
        )
    }

    /**
     * The control area is sized to match the editor's expanded or collapsed timeline state.
     */
    private fun updateControlHeight() {
        requireView().findViewById<ConstraintLayout>(ViewIds.control_layout).let {
            val layoutParam = (it.layoutParams as ConstraintLayout.LayoutParams)
            layoutParam.height = if (mediaViewModel.isTimelineExpanded()) {
                resources.getDimension(R.dimen.control_area_height_expand).toInt()
            } else {
                resources.getDimension(R.dimen.control_area_height_collapse).toInt()
            }
            it.layoutParams = layoutParam
        }
    }

    /**
     * Runs on the first global layout only, once the timeline width is known. Half-width margins
     * on both sides let the wave's start and end each scroll to the middle of the timeline.
     */
    private fun observeLayoutChange() {
        DisposableUtils.addDisposable((requireView().findViewById<ConstraintLayout>(ViewIds.timelineLayout)).globalLayouts()
            .take(1L)
            .subscribe {
                requireView().findViewById<DrawLineWaveView>(ViewIds.waveView).apply {
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.leftMargin = requireView().findViewById<ConstraintLayout>(ViewIds.timelineLayout).width / 2
                    params.rightMargin = requireView().findViewById<ConstraintLayout>(ViewIds.timelineLayout).width / 2
                    layoutParams = params
                    requestLayout()
                }
            }, disposables)
    }

    /**
     * Order matters. audioTrim and trimSpeed must be set before bindViews, and the timeline setup
     * reads fields that bindViews fills.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (viewModel.trim == null) {
            fragmentManager?.popBackStack()
            return
        }

        updateControlHeight()

        // The tooltip appears only until the flag is set, either by tapping the tooltip or by
        // using the mark button.
        if (!stuckyiPreference.getBoolean("showedMarkToast", false)) {
            DisposableUtils.addDisposable(
                requireView().findViewById<ConstraintLayout>(ViewIds.tooltipLayout).fadeIn(1000L)
                    .delay(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe({ showTooltipDelayed() }, {}),
                disposables
            )
        }

        // The cast assumes the picker's trim is audio. Any other trim type throws here.
        audioTrim = viewModel.trim!! as AudioTrim
        trimSpeed = viewModel.audioAmpRate

        // Init
        requireView().findViewById<MediaControlBar>(ViewIds.media_control_bar).updateEnabled(
            currentPositionUs = mediaViewModel.frameCounter.get(),
            durationUs = mediaViewModel.projectDurationUs
        )
        observeLayoutChange()

        bindViews()

        setupTimeline()
    }

    /**
     * The window is ±300,000 µs around timeUs, and its lower bound does not go below 0. Example:
     * timeUs 100,000 gives 0..400,000.
     */
    private fun isNearMark(markUs: Long, timeUs: Long) =
        markUs in (max(0L, timeUs - 300000L))..(timeUs + 300000L)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_audio_mark, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears every subscription made in bindViews, setupTimeline and the tooltip code.
        disposables.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving by back or by system removal without submitting rolls the in-place edits back to
        // the snapshot.
        if (!markSubmitted) {
            audioTrim?.let {
                it.source.markList.clear()
                it.source.markList.addAll(originalMarks)
            }
        }
    }

    companion object {
        fun createInstance() = AudioMarkFragment()
    }

}
