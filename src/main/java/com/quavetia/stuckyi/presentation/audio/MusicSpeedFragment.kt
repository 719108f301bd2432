/*
 * Edits the playback speed and pitch of the audio trim held by SoundPickerViewModel, using a seek
 * bar and a pitch toggle. When the view is created, the trim's speed, anchor duration, pitch and
 * layer hierarchy are saved. Each seek-bar change then rewrites the trim's speed and duration,
 * pushes the trim to EditorViewModel2 and replays its range. Leaving by the navigate button or
 * system back writes the saved values back onto the trim. Submit keeps the edited values, logs
 * them and records a stack change.
 */
package com.quavetia.stuckyi.presentation.audio

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.view.CenterPointSeekBar
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R

import dagger.android.support.DaggerFragment

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.BackPressHandler
import unnamed.DensityUtils
import unnamed.DimensionConverter
import unnamed.EventTracker
import unnamed.MenuViewModel
import unnamed.MusicSpeedBinding
import unnamed.WaveformCache

class MusicSpeedFragment : DaggerFragment(), BackPressHandler {

    /**
     * Set in onCreateView, so reading the binding getter before that throws.
     */
    private var _binding: MusicSpeedBinding? = null

    @Inject
    lateinit var audioSectionViewModel: SoundPickerViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var displayHelper: DimensionConverter

    @Inject
    lateinit var menuViewModel: MenuViewModel

    @Inject
    lateinit var waveformCache: WaveformCache

    @Inject
    lateinit var videoThumbnailCache: VideoThumbnailCache

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    private val binding: MusicSpeedBinding
        get() = _binding!!

    /**
     * The trim under edit. The fields below keep its values as loaded so that commitChanges can
     * put them back.
     */
    private var audioTrim: AudioTrim? = null
    private var sourceDurationUs: Long = 0
    private var anchorDurationUs: Long = 0
    private var pitchEnabled: Boolean = false
    private var layerHierarchy: Int? = null

    private val disposables: CompositeDisposable = CompositeDisposable()
    private var pitchOn: Boolean = true

    /**
     * Runs when the pitch tooltip bubble is dismissed.
     */
    private var tooltipCallback: () -> Unit = { mediaViewModel.stopBridge() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = MusicSpeedBinding.inflate(inflater, container, false)
        return binding.root
    }

    companion object {

        @JvmStatic
        fun newInstance(): MusicSpeedFragment = MusicSpeedFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no trim there is nothing to edit, so the screen pops itself before any view setup.
        if (audioSectionViewModel.trim == null) {
            parentFragmentManager.popBackStack()
            return
        }

        // setupViews must run before loadTrim, because bindTrim replaces the seek bar's default
        // 1.0 progress and its fixed limit with the trim's own speed and cap.
        setupViews()
        loadTrim()
        scheduleTooltip()
        bindClicks()
    }

    private var speed = 1.0

    private val magneticValuesNormal =
        arrayOf(0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0)
    /**
     * Ascending fallback speeds, so the first match in applySpeed is the slowest listed speed that
     * fits.
     */
    private val speedsNormal = listOf(0.1, 0.3, 0.5, 0.75, 1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0)

    private val magneticValuesLow = arrayOf(0.0, 0.125, 0.25, 0.375, 0.5, 0.625, 0.75, 0.875, 1.0)
    private val speedsLow = listOf(0.1, 0.3, 0.5, 0.75, 1.0, 1.25, 1.5, 1.75, 2.0)

    private fun setupViews() {
        setupSeekBar()
    }

    /**
     * Evaluated once when the fragment is constructed. It selects the 2.0x setup in setupSeekBar,
     * the cap in bindTrim and the shorter fallback list in applySpeed.
     */
    private val lowEndDevice = DeviceInfo.getDeviceLevel().isLevelBOrBelow()

    private fun setupSeekBar() = binding.speedSeekBar.run {
        if (lowEndDevice) {
            divCount = 4
            setMaxValue(2.0)
            progressToValue = VolumeCurves.halvingCurve
            valueToProgress = VolumeCurves.piecewiseCurve
            magneticArray = magneticValuesLow
            limitMaxValue = 2.0
        } else {
            progressToValue = VolumeCurves.shiftedCurve
            valueToProgress = VolumeCurves.offsetCurve
            magneticArray = magneticValuesNormal
            limitMaxValue = 4.0
        }
        valueToText = SpeedFormatter
        setTouchEnabled(true)
        sourceType = CenterPointSeekBar.SourceType.AUDIO
        notifyWhileDragging = false
        setProgress(1.0)
        // Posts a top toast whenever the seek bar reports going past its limit.
        overLimited = {
            val toastDisplayState = ToastDisplay(show = true,
                type = ToastDisplay.DisplayType.TOP,
                desc = getString(R.string.music_speed_toast_desc))
            mediaViewModel.toastSubject.onNext(toastDisplayState)
        }
        dragStartListener = { mediaViewModel.setPlaybackLocked() }
        // Every reported speed resizes the trim and then replays its range.
        listener = { progress, _ ->
            applySpeed(progress)
            seekToTrim()
        }
    }

    /**
     * Locks playback, then plays the trim's span clipped to the project end. For example, start
     * 5_000_000 µs, duration 4_000_000 and project 8_000_000 give an end of 8_000_000.
     */
    private fun seekToTrim() {
        mediaViewModel.setPlaybackLocked()
        val start = audioTrim!!.anchor.startPresentationTimeUsInWorld
        val end = (start + audioTrim!!.anchor.duration)
            .coerceAtMost(mediaViewModel.projectDurationUs)
        mediaViewModel.setPlaybackRange(startUs = start, endUs = end)
    }

    private fun updatePitchIcon() {
        if (pitchOn) {
            binding.pitchIcon.setImageResource(R.drawable.music_btn_pitch_on)
        } else {
            binding.pitchIcon.setImageResource(R.drawable.music_btn_pitch_off)
        }
    }

    /**
     * Restores the loaded speed, duration and pitch, plus the layer hierarchy only if one was
     * loaded, then emits the trim. Unlike submit, it does not call updateAudioTrim.
     */
    private fun commitChanges() {
        audioTrim?.let { trim ->
            trim.source.speed = speed
            trim.anchor.duration = anchorDurationUs
            trim.source.pitch = pitchEnabled
            layerHierarchy?.let { trim.anchor.layerHierarchy = it }
            mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.MovedTrimTarget(trim))
        }
    }

    private fun bindTrim(trim: AudioTrim): Boolean = with(binding.speedSeekBar) {
        setTouchEnabled(true)
        sourceType = CenterPointSeekBar.SourceType.AUDIO
        setProgress(trim.source.speed)

        // Ratio of the current anchor length to the minimum length, which is the highest speed
        // that still leaves at least MIN_DURATION.
        val maxDuration = trim.anchor.duration.toDouble() / TrimConstant.MIN_DURATION

        // Cap the speed so the clip stays at least MIN_DURATION long, but never below the current speed
        limitMaxValue = when {
            // For example, a ratio of 1.5 gives a limit of 1.5, but a trim already at 2.0x lifts
            // the limit to 2.0.
            lowEndDevice -> if (maxDuration > 2.0) 2.0 else maxDuration

            else -> if (maxDuration > 4.0) 4.0 else maxDuration
        }.coerceAtLeast(audioTrim!!.source.speed)
        // Depends on loadTrim having set pitchEnabled first.
        pitchOn = pitchEnabled
        updatePitchIcon()

        // loadTrim ignores this result.
        true
    }

    private fun applySpeed(progress: Double) {
        val trim = audioTrim ?: return
        // Length scales inversely with speed: a 10_000_000 µs source at 2.0x gives 5_000_000 µs.
        var updatedDuration = (sourceDurationUs / progress).toLong()
        val end = trim.anchor.startPresentationTimeUsInWorld + updatedDuration
        val maxDuration = mediaViewModel.projectDurationUs
        var targetSpeed = progress
        // For example, start 20 s, source 10 s, project 32 s and 0.5x give an end of 40 s. On a
        // normal device the list is tried in order: 0.1, 0.3, 0.5 and 0.75 (end about 33.3 s)
        // overrun, and 1.0 (end 30 s) is chosen.
        if (end > maxDuration) {
            val toastDisplayState = ToastDisplay(
                show = true,
                type = ToastDisplay.DisplayType.TOP,
                desc = this.getString(R.string.pip_speed_error_desc),
                displayMills = 3000,
                paddingLeft = DensityUtils.dpToPxInt(20f),
                paddingRight = DensityUtils.dpToPxInt(20f))
            mediaViewModel.toastSubject.onNext(toastDisplayState)
            val speeds = if (lowEndDevice) {
                speedsLow.asSequence()
            } else {
                speedsNormal.asSequence()
            }

            // The clip would run past the project end: take the first listed speed that still fits
            val available = speeds.firstOrNull { continuedSpeed ->
                val newEnd =
                    trim.anchor.startPresentationTimeUsInWorld + (sourceDurationUs / continuedSpeed).toLong()
                return@firstOrNull newEnd <= maxDuration
            }
            // If no listed speed fits, the requested speed and its overrunning duration are kept
            // anyway.
            if (available == null) {
                targetSpeed = progress
                // The seek bar is moved to the chosen speed, so the UI matches what is applied.
                binding.speedSeekBar.setProgress(progress)
            } else {
                targetSpeed = available
                updatedDuration = (sourceDurationUs / available).toLong()
                binding.speedSeekBar.setProgress(available)
            }
        }
        // Mutates the shared trim in place rather than a copy, so later commitChanges or submit
        // calls see these values.
        val updatedTrim = trim.apply {
            source.speed = targetSpeed
            anchor.duration = updatedDuration
        }
        mediaViewModel.updateAudioTrim(updatedTrim, false)
        mediaViewModel.onEditableTrim.onNext(
            EditorViewModel2.EditableTrimEvent.MovedTrimTarget(
                updatedTrim))
    }

    override fun onPause() {
        super.onPause()
        // Stops playback when the fragment leaves the foreground.
        mediaViewModel.setPlaybackLocked()
    }

    private fun bindClicks() {
        // take(1) lets navigate and submit act only once. Pitch clicks stay subscribed until
        // onDestroy.
        binding.titleBar.navigateClick.take(1).subscribe {
            goBack(it)
        }.addTo(disposables)

        binding.titleBar.submitClick.take(1).subscribe {
            submitAndGoBack(it)
        }.addTo(disposables)

        binding.clPitchLayout.clicks().subscribe {
            togglePitch(it)
        }.addTo(disposables)
    }

    private fun goBack(unit: Unit) {
        // Puts the loaded values back before closing, discarding the speed and pitch edits.
        commitChanges()
        parentFragmentManager.popBackStack()
    }

    private fun submitAndGoBack(unit: Unit) {
        // Logs and applies the trim as currently edited, then records a speed label on the editor
        // stack. If the trim is null, it only pops.
        audioTrim?.let { trim ->
            analyticsExecutor.logEvent(
                EventTracker.EventType.MUSIC_SPEED_APPLY,
                AnalyticsParam(
                    musicSpeed = trim.source.speed,
                    pitch = trim.source.pitch
                )
            )

            mediaViewModel.updateAudioTrim(trim, true)
            mediaViewModel.onStackChanged(EditorLabel.MusicLabel.SpeedMusicLabel)
        }
        parentFragmentManager.popBackStack()
    }

    private fun togglePitch(unit: Unit) {
        // Playback is stopped before the pitch flips, then restarted over the trim's range by
        // seekToTrim.
        mediaViewModel.stopBridge()
        pitchOn = !pitchOn

        audioTrim?.let { trim ->
            trim.source.pitch = pitchOn
            mediaViewModel.onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.MovedTrimTarget(trim))
            mediaViewModel.updateTrim(trim)
        }

        updatePitchIcon()
        seekToTrim()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the click subscriptions and any tooltip still waiting on its delay.
        disposables.dispose()
    }

    private fun scheduleTooltip() {
        // The tooltip is shown only when the editor is ready. post defers it until layout, so
        // getLocationInWindow returns real coordinates.
        if (!mediaViewModel.isEditorReady()) return
        binding.clPitchLayout.post { showTooltip() }
    }

    private fun showTooltip() {
        val location = IntArray(2)
        binding.clPitchLayout.getLocationInWindow(location)
        val gap = displayHelper.dpToPx(8f)
        // Raises the bubble's y position 8 dp above the pitch row.
        location[1] -= gap

        // Waits 300 ms before showing. The subscription sits in disposables, so destroying the
        // fragment drops a pending tooltip.
        Observable.just(Unit)
            .delay(300, TimeUnit.MILLISECONDS)
            .doOnNext { showTooltipNow(location, it) }
            .subscribe()
            .addTo(disposables)
    }

    private fun showTooltipNow(outLocation: IntArray, unit: Unit) {
        val toastDisplayState = ToastDisplay(
            show = true,
            type = ToastDisplay.DisplayType.BUBBLE,
            desc = getString(R.string.music_speed_tooltip_desc),
            x = displayHelper.dpToPx(16f),
            y = outLocation[1],
            displayMills = 1500,
            bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
            arrowPadding = displayHelper.dpToPx(16f),
            onDismiss = tooltipCallback)
        mediaViewModel.toastSubject.onNext(toastDisplayState)
    }

    private fun loadTrim() {
        // Casts the picked trim to AudioTrim, which throws if the trim is another type.
        audioTrim = audioSectionViewModel.trim!! as AudioTrim
        audioTrim?.let { trim ->
            pitchEnabled = trim.source.pitch
            speed = trim.source.speed
            sourceDurationUs = trim.source.duration
            anchorDurationUs = trim.anchor.duration
            layerHierarchy = trim.anchor.layerHierarchy
        }
        bindTrim(audioTrim!!)
    }

    override fun onBackPressed(): Boolean {
        commitChanges()
        parentFragmentManager.popBackStack()
        // Returns false even though the fragment has already popped itself.
        return false
    }
}
