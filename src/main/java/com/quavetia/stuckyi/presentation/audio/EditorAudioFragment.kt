/*
 * Records a voice take over the editor timeline and turns it into an audio trim in the shared
 * editor view model. onActivityCreated builds a record-mode timeline navigator, subscribes to the
 * view model's position, transition, media-list and play-state streams, and binds the buttons. A
 * start click passes through the RECORD_AUDIO permission flow into startRecording, which plays two
 * chained animations before it creates a live placeholder trim and a WAV recorder. The transition
 * stream grows that placeholder until stopRecording runs from the stop button, the end of playback
 * or onPause; stopRecording then adds a real trim, held in pendingTrim. The flags recordSaved and
 * pendingPermissionCheck, set by OK, close, back and the navigator, decide in onDestroyView
 * whether the project is saved or the take is removed.
 */
package com.quavetia.stuckyi.presentation.audio

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.RecordAudioPermission
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.navigator.NavigatorFactory
import com.quavetia.stuckyi.common.view.navigator.VideoTrimNavigator
import com.quavetia.stuckyi.extension.dim
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.extension.undim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.applyTrimUpdate
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.nextRecordingCount
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.BackPressHandler
import unnamed.EditorAudioBinding
import unnamed.EventTracker
import unnamed.FileUtils2
import unnamed.MenuViewModel
import unnamed.SimpleAnimationListener
import unnamed.WavAudioRecorder
import unnamed.WaveformCache

/**
 * Screen fragment that also handles back presses; onBackPressed returns false on every path, so
 * the caller still gets false after this fragment pops itself.
 */
class EditorAudioFragment : DaggerFragment(), BackPressHandler {
    @Inject
    internal lateinit var analyticsExecutor: AnalyticsDispatcher
    @Inject
    internal lateinit var frameThumbnailProvider: VideoThumbnailCache
    @Inject
    internal lateinit var audioSamplingProvider: WaveformCache
    @Inject
    internal lateinit var internalFileProvider: FileCachePaths
    @Inject
    internal lateinit var stuckyiPreference: AppPreferences

    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var submenuViewModel: MenuViewModel

    /**
     * Set in onCreateView and cleared at the end of onDestroyView, so binding throws outside that
     * span; the navigator's time-change listener checks _binding before it uses the view.
     */
    private var _binding: EditorAudioBinding? = null
    private val disposables = CompositeDisposable()
    /**
     * Becomes true only when OK is pressed after a take of at least 500000 µs; onDestroyView reads
     * it to decide between saving the project and discarding the take.
     */
    private var recordSaved = false
    private var timelineNavigator: VideoTrimNavigator? = null
    /**
     * Live placeholder trim shown while a take is running; its anchor duration is stretched by
     * each transitionFlow tick, and it is null outside a recording.
     */
    private var recordingTrim: Trim<*>? = null
    /**
     * Trim that stopRecording handed to the view model; the reset dialog and the discard path of
     * onDestroyView remove it from the view model and from the submenu navigator.
     */
    private var pendingTrim: Trim<*>? = null
    private var recordingSession: WavAudioRecorder? = null
    private var currentDialog: ConfirmDialog? = null
    /**
     * Playhead time when recording began; the reset and stop paths seek back to it, and
     * transitionFlow ticks at exactly this time always update the playhead.
     */
    private var recordStartTimeUs = 0L
    /**
     * Length of the last kept take, compared against 500000 µs by the OK button; the reset dialog
     * sets it back to 0.
     */
    private var recordedDurationUs = 0L
    /**
     * Set true when the navigator reports a play-range change; in onDestroyView a true value saves
     * the project like a kept take. The close and back paths clear it.
     */
    private var pendingPermissionCheck = false

    private val binding: EditorAudioBinding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EditorAudioBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupTimeline()
        observeViewModel()
        bindClickListeners()
    }

    /**
     * Stopping an active take here makes sure the recorder is stopped and the take is kept or
     * dropped before the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()

        setKeepScreenOn(false)

        if (recordingSession?.recordingFlag?.get() == true) {
            stopRecording()
        }

        // Publishing the navigator's time to positionEvents keeps the shared playhead where the
        // user left it.
        timelineNavigator?.let {
            mediaViewModel.positionEvents.onNext(it.currentTimeUs)
            it.hide()
        }
        mediaViewModel.getEnabledSubject().onNext(false)
    }

    override fun onResume() {
        super.onResume()

        timelineNavigator?.show()
    }

    override fun onDestroyView() {
        setKeepScreenOn(false)

        // On leaving, a kept recording or an edited trim pushes a stack entry and saves the
        // project. Otherwise a take not kept with OK is taken out, as the reset takes it out, and
        // the editing flags are set. Queued analytics events are sent on a save and dropped on a
        // discard.
        if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked()
        // The dialog is dismissed here because its buttons use binding, which is cleared below.
        currentDialog?.dismiss()

        if (recordSaved) {
            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)

            mediaViewModel.onStackChanged(EditorLabel.MusicLabel.RecordLabel)

            mediaViewModel.saveProjectTrimAsync()
        } else {
            // Without a kept take, a play-range change from the navigator still causes a stack
            // entry and a save.
            if (pendingPermissionCheck) {
                mediaViewModel.onStackChanged(EditorLabel.MusicLabel.RecordLabel)

                mediaViewModel.saveProjectTrimAsync()
            } else {
                pendingTrim?.let {
                    mediaViewModel.removeTrim(it)
                    val navigator = submenuViewModel.navigator as? VideoTrimNavigator
                    navigator?.removeTrim(it)
                    navigator?.onTrimUpdate?.invoke()
                }
                mediaViewModel.setEditingFlags(true)
            }

            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
        }

        mediaViewModel.getEnabledSubject().onNext(false)
        // Disposing every subscription before _binding is nulled means no stream callback can
        // reach binding afterwards.
        disposables.clear()
        // Drops the permission callbacks registered by requestRecordAudio, such as the one that
        // would call startRecording after a late grant.
        RecordAudioPermission.clearCallbacks()
        super.onDestroyView()
        _binding = null
    }

    /**
     * While a take is running, back is ignored. Otherwise both keep flags are cleared, so
     * onDestroyView removes any pending take rather than saving it.
     */
    override fun onBackPressed(): Boolean {
        if (recordingSession?.recordingFlag?.get() == true) return false

        pendingPermissionCheck = false
        recordSaved = false

        fragmentManager?.popBackStack()

        return false
    }

    /**
     * Undoes a finished or running take. It removes the placeholder and pending trims from this
     * navigator, removes the pending trim from the view model and the submenu navigator, resumes
     * the player state and releases the recorder; only the reset dialog calls it.
     */
    private fun resetRecordingState() {
        setKeepScreenOn(false)

        timelineNavigator?.getBusyFlag()?.set(false)
        mediaViewModel.getEnabledSubject().onNext(false)

        recordingTrim?.let { timelineNavigator?.removeTrim(it) }
        pendingTrim?.let {
            timelineNavigator?.removeTrim(it)
            mediaViewModel.removeTrim(it)
            val navigator = submenuViewModel.navigator as? VideoTrimNavigator
            navigator?.removeTrim(it)
            navigator?.onTrimUpdate?.invoke()
        }
        pendingTrim = null

        timelineNavigator?.show()
        recordingTrim = null

        if (mediaViewModel.isPlayerReady()) mediaViewModel.togglePlayback()

        recordingSession?.release()
    }

    /**
     * All subscriptions deliver on the main thread and live in disposables until onDestroyView.
     */
    private fun observeViewModel() {
        // Position ticks move the visible interval of the record navigator.
        mediaViewModel
            .positionEvents
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { tick ->
                timelineNavigator?.updateInterval(tick)
            }
            .subscribe({ }) {
                it.printStackTrace()
            }
            .addTo(disposables)

        // Example: a take started at 1_200_000 µs with a tick at 3_000_000 µs gets an anchor
        // duration of 1_800_000 µs and is redrawn.
        mediaViewModel
            .transitionFlow
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { trimUpdate ->
                // While recording, the recording trim grows up to the current playhead
                if (recordingSession?.recordingFlag?.get() == true) {
                    recordingTrim?.let {
                        it.anchor.duration = trimUpdate.timeline - it.anchor.startPresentationTimeUsInWorld
                        timelineNavigator?.setTrimsForEdit(listOf(it))
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The playhead views update only for applicable ticks, but a tick exactly at
                // recordStartTimeUs, as after a stop or reset seek, is applied even when
                // shouldApply() is false.
                if (it.shouldApply() || it.timeline == recordStartTimeUs) {
                    binding.currentTimeStampView.setCurrentTime(it.timeline)

                    timelineNavigator?.onPlayheadMove(it.timeline)

                    submenuViewModel.navigator?.onPlayheadMove(it.timeline)
                }

                // The world end time is committed on every tick, whether or not the playhead
                // moved.
                timelineNavigator?.onPlayheadCommit(it.worldEndTime)

                binding.currentTimeStampView.setEndTime(it.worldEndTime)
            }, { it.printStackTrace() })
            .addTo(disposables)

        mediaViewModel
            .mediaInfoListState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                timelineNavigator?.setMediaInfoList(list)
            }, { it.printStackTrace() })
            .addTo(disposables)

        // distinctUntilChanged skips repeated states, so the icon and the stop check run once per
        // change.
        mediaViewModel
            .playState
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isPlaying ->
                val mediaControlBar = binding.mediaControlBar
                // The control bar shows the play icon while playback is stopped.
                mediaControlBar.setPlayIcon(!isPlaying)

                // Playback reaching its end also stops an ongoing recording
                if (!isPlaying && recordingSession?.recordingFlag?.get() == true) {
                    stopRecording()
                }
            }, { it.printStackTrace() })
            .addTo(disposables)

        // A second transitionFlow subscription enables or disables the control bar based on the
        // current time and the project length.
        mediaViewModel.transitionFlow.observeOn(AndroidSchedulers.mainThread()).subscribe({
            val mediaControlBar = binding.mediaControlBar
            mediaControlBar.updateEnabled(it.timeline, mediaViewModel.projectDurationUs)
        }, { it.printStackTrace() }).addTo(disposables)
    }

    /**
     * Sets the control-area height and the initial time and enabled state from frameCounter, then
     * wires each button as an Rx click stream.
     */
    private fun bindClickListeners() {
        updateControlAreaHeight()

        binding.currentTimeStampView.setCurrentTime(mediaViewModel.frameCounter.get())

        val mediaControlBar = binding.mediaControlBar
        mediaControlBar.updateEnabled(mediaViewModel.frameCounter.get(), mediaViewModel.projectDurationUs)

        // take(1) handles only the first OK. For example, a 400000 µs take leaves recordSaved
        // false, while 600000 µs keeps it and logs RECORD_APPLY; the result goes to toggleSubject,
        // and the pop leads to onDestroyView.
        binding.okBtn.clicks()
            .take(1)
            .subscribe({
                if (recordedDurationUs >= 500000L) {
                    recordSaved = true

                    analyticsExecutor.logEvent(
                        EventTracker.EventType.RECORD_APPLY,
                        AnalyticsParam(duration = recordedDurationUs)
                    )
                } else {
                    recordSaved = false
                }

                submenuViewModel.toggleSubject.onNext(recordSaved)

                fragmentManager?.popBackStack()
            }, { it.printStackTrace() })
            .addTo(disposables)

        // Close always discards: both flags are cleared before popping, so onDestroyView removes
        // the pending trim.
        binding.closeBtn.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked()
                pendingPermissionCheck = false

                recordSaved = false

                submenuViewModel.toggleSubject.onNext(false)

                fragmentManager?.popBackStack()
            }, { it.printStackTrace() })
            .addTo(disposables)

        // The alpha filter ignores clicks while the button is faded, and throttleFirst drops
        // repeats within 700 ms.
        binding.recordStart.clicks()
            .throttleFirst(700L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { binding.recordStart.alpha == 1f }
            .subscribe({
                if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked()

                val activity = activity ?: return@subscribe

                // A true result means the permission is already held; otherwise the lambda is kept
                // so that a later grant starts the take.
                if (RecordAudioPermission.requestRecordAudio(activity, { startRecording() })) {
                    startRecording()
                } else {
                    // On the first denial the preference is switched off and the request is made
                    // again. On later denials the settings dialog is shown only when no rationale
                    // is offered; otherwise the request is repeated.
                    if (stuckyiPreference.getBoolean("isFirstCheckRecordAudioPermission", true)) {
                        stuckyiPreference.putBoolean("isFirstCheckRecordAudioPermission", false)
                    } else if (!shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
                        // The user denied for good: only the app settings can grant the permission now
                        val dialog = ConfirmDialog(createPermissionDialog(activity))

                        dialog.show()

                        currentDialog = dialog
                        return@subscribe
                    }

                    // Requested through the activity with request code 88888, so the result
                    // arrives at the activity.
                    activity.requestPermissions(arrayOf("android.permission.RECORD_AUDIO"), 88888)
                }
            }, { it.printStackTrace() })
            .addTo(disposables)

        // Stop is not throttled beyond 500 ms and calls stopRecording directly.
        binding.recordStop.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe({
                stopRecording()
            }, { it.printStackTrace() })
            .addTo(disposables)

        // Reset only opens a confirmation; the actual undo runs from the dialog's confirm button.
        binding.recordReset.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe({
                if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked()

                activity?.let { act ->
                    val dialog = ConfirmDialog(createRecordResetDialog(act))

                    dialog.show()

                    currentDialog = dialog
                }
            }, { it.printStackTrace() })
            .addTo(disposables)

        // The bar is faded to 0.3 while recording, so the alpha filter blocks play clicks during a
        // take.
        binding.mediaControlBar.playClick
            .filter {
                binding.mediaControlBar.alpha == 1f
            }
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Playback restarts from the current frame with a forced seek and autoplay.
                val timeline = mediaViewModel.frameCounter.get()

                mediaViewModel.seekPlayback(timeline, force = true, autoPlay = true)
            }, { it.printStackTrace() })
            .addTo(disposables)

        binding.mediaControlBar.seekClipClick
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ seekClip ->
                mediaViewModel.seekToClip(seekClip)
            }, { it.printStackTrace() })
            .addTo(disposables)
    }

    /**
     * The screen stays on only while recording; every stop, error and leave path turns the flag
     * off again.
     */
    private fun setKeepScreenOn(isKeepOn: Boolean) {
        activity?.window?.apply {
            if (isKeepOn) addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * The guard keeps repeated calls from building a second navigator; the factory result is cast
     * to a nullable VideoTrimNavigator, so all later uses go through ?.
     */
    private fun setupTimeline() {
        if (timelineNavigator != null) return
        val navigator = NavigatorFactory.create(EditorMenuType.RECORD, binding.timelineView, mediaViewModel) as VideoTrimNavigator?
        timelineNavigator = navigator

        navigator?.apply {
            setMediaSource(audioSamplingProvider)
            setThumbnailProvider(frameThumbnailProvider)

            // While a take is running, timeline drags neither seek nor move the playhead.
            setOnTimeChangeListener { absoluteTimeInWorld, _, _, _ ->
                if (recordingSession?.recordingFlag?.get() == true) return@setOnTimeChangeListener

                mediaViewModel.seekTo(absoluteTimeInWorld)

                submenuViewModel.navigator?.onPlayheadMove(absoluteTimeInWorld)

                if (_binding != null) {
                    binding.currentTimeStampView.setCurrentTime(absoluteTimeInWorld)
                }
            }

            onPlayheadMove(mediaViewModel.frameCounter.get())

            // Navigator seeks are forwarded to positionEvents, which drives updateInterval above.
            setOnSeekListener { updatedTimeline ->
                mediaViewModel.positionEvents.onNext(updatedTimeline)
            }

            // A play-range change marks the project unsaved and sets the flag that makes
            // onDestroyView save.
            setOnPlayRangeChanged {
                mediaViewModel.setSaved(false)

                pendingPermissionCheck = true
            }

            // The two values from the navigator are handed unchanged to applyTrimUpdate.
            setOnSeek { first, second ->
                mediaViewModel.applyTrimUpdate(first, second)
            }
        }
    }

    /**
     * Example for the check below: with worldEndTime 10_000_000 µs, a playhead at 9_600_000 µs
     * exceeds 9_500_000, so a notice fades in and out and nothing starts.
     */
    private fun startRecording() {
        val currentTimeline = mediaViewModel.transitionFlow.value
        // Not enough room left before the end of the project
        if (currentTimeline != null && currentTimeline.timeline > currentTimeline.worldEndTime - 500000) {
            binding.topNotiLayout.fadeIn(1000L).delay(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).andThen(binding.topNotiLayout.fadeOut(1000L)).subscribe().addTo(disposables)

            return
        }

        // Any exception in the setup below is caught, and the catch block restores the buttons,
        // the flags and the screen-on state, then shows the error dialog.
        try {
            binding.recordStart.isClickable = false

            binding.closeBtn.dim()
            binding.okBtn.dim()
            binding.closeBtn.isClickable = false
            binding.okBtn.isClickable = false
            binding.mediaControlBar.alpha = 0.3f
            timelineNavigator?.clearSelection()

            // The busy flag stays set until stop, reset, error or the catch block clears it.
            timelineNavigator?.getBusyFlag()?.set(true)

            // The start time is captured now, before the animations run, so the take begins at the
            // playhead as it was at the click.
            recordStartTimeUs = mediaViewModel.frameCounter.get()

            setKeepScreenOn(true)

            // The first animation starts this one when it ends, and the real setup runs only when
            // this one ends, so the recorder starts after both animations.
            val startRecordingAnimation2 = AnimationUtils.loadAnimation(activity, R.anim.start_recording_2)
            startRecordingAnimation2.setAnimationListener(object : SimpleAnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    binding.recordStart.setGone()
                    binding.recordReset.setGone()
                    binding.recordStop.show()
                    binding.recordStart.isClickable = true

                    // The empty placeholder starts at recordStartTimeUs, and transitionFlow grows
                    // its duration.
                    recordingTrim = AudioTrim.emptyAudioTrim(recordStartTimeUs, AudioTrim.AudioType.RECORD)

                    timelineNavigator?.addTrim(recordingTrim!!, false)
                    timelineNavigator?.clearSelection()
                    mediaViewModel.getEnabledSubject().onNext(true)
                    // Playback runs during the take, and the end of playback stops the recording
                    // through the playState subscription.
                    mediaViewModel.seekPlayback(recordStartTimeUs, force = true, autoPlay = true)

                    // The take name is the record label followed by the view model's next
                    // recording count.
                    val recordName = getString(R.string.record_btn) + mediaViewModel.nextRecordingCount()
                    recordingSession = WavAudioRecorder(internalFileProvider, recordName, mediaViewModel.projectId)

                    // Samples flagged as working are saved under their file path; other samples
                    // are only cached.
                    recordingSession!!.onWaveUpdate = { sample, path, isWorking ->
                        if (isWorking) {
                            audioSamplingProvider.saveWaveformData(path, sample)
                        } else {
                            audioSamplingProvider.cacheWaveformData(sample)
                        }
                    }

                    recordingSession?.startRecording()

                    // The error handler undoes the take without adding any trim, restores the idle
                    // buttons, and shows a dialog whose OK leaves the screen.
                    recordingSession?.onError = {
                        // The recorder reports errors off the UI thread
                        binding.recordStart.post {
                            setKeepScreenOn(false)

                            binding.mediaControlBar.alpha = 1f

                            recordingTrim?.let { trim ->
                                timelineNavigator?.removeTrim(trim)
                            }

                            timelineNavigator?.show()

                            recordingTrim = null

                            if (mediaViewModel.isPlayerReady()) mediaViewModel.togglePlayback()

                            recordingSession?.release()

                            mediaViewModel.getEnabledSubject().onNext(false)

                            binding.recordReset.setGone()
                            binding.recordStop.setGone()
                            binding.recordStart.show()

                            binding.closeBtn.undim()
                            binding.okBtn.undim()
                            binding.closeBtn.isClickable = true
                            binding.okBtn.isClickable = true

                            timelineNavigator?.getBusyFlag()?.set(false)

                            activity?.let { act ->
                                val dialog = ConfirmDialog(createRecordErrorDialog(act))

                                dialog.show()

                                currentDialog = dialog
                            }
                        }
                    }
                }
            })

            val startRecordingAnimation1 = AnimationUtils.loadAnimation(activity, R.anim.start_recording_1)
            startRecordingAnimation1.setAnimationListener(object : SimpleAnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    binding.recordStart.startAnimation(startRecordingAnimation2)
                }
            })

            // Starting the first animation begins the chain that ends in recording.
            binding.recordStart.startAnimation(startRecordingAnimation1)
        } catch (e: Throwable) {
            e.printStackTrace()

            setKeepScreenOn(false)

            mediaViewModel.getEnabledSubject().onNext(false)

            binding.recordReset.setGone()
            binding.recordStop.setGone()
            binding.recordStart.show()
            binding.recordStart.isClickable = true
            binding.closeBtn.undim()
            binding.okBtn.undim()
            binding.closeBtn.isClickable = true
            binding.okBtn.isClickable = true

            timelineNavigator?.getBusyFlag()?.set(false)

            activity?.let { act ->
                val dialog = ConfirmDialog(createRecordErrorDialog(act))

                dialog.show()

                currentDialog = dialog
            }
        }
    }

    /**
     * Reached from the stop button, from onPause and from playback reaching its end. The buttons
     * are set from the placeholder length first, and then the recorder is stopped and the take is
     * either dropped or added as a trim.
     */
    private fun stopRecording() {
        setKeepScreenOn(false)

        if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked()

        // The length comes from the placeholder trim, so it equals the last playhead tick minus
        // the start.
        val duration = recordingTrim?.anchor?.duration ?: 0L

        // Recordings shorter than 0.5 s are discarded
        if (duration < 500000L) {
            binding.recordStart.show()
            binding.recordStop.setGone()
            binding.recordReset.setGone()
        } else {
            binding.recordStart.setGone()
            binding.recordStop.setGone()
            binding.recordReset.show()
        }

        binding.closeBtn.undim()
        binding.okBtn.undim()
        binding.closeBtn.isClickable = true
        binding.okBtn.isClickable = true

        timelineNavigator?.getBusyFlag()?.set(false)
        mediaViewModel.getEnabledSubject().onNext(false)
        binding.mediaControlBar.alpha = 1f

        timelineNavigator?.show()

        recordingSession?.let { session ->
            val musicFileName = session.stopRecording() ?: return

            // The placeholder is removed here; a kept take is drawn again from the trim that
            // addAudioTrim returns.
            timelineNavigator?.removeTrim(recordingTrim!!)

            val totalDuration = mediaViewModel.transitionFlow.value?.worldEndTime ?: 0L
            val recordStartTime = recordingTrim?.anchor?.startPresentationTimeUsInWorld ?: 0L

            if (duration < 500000L) {
                recordingTrim = null

                // A too-short take leaves no file behind and shows the same notice used when there
                // is no room to start.
                FileUtils2.deleteFile(musicFileName)

                binding.topNotiLayout.fadeIn(1000L).delay(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).andThen(binding.topNotiLayout.fadeOut(1000L)).subscribe().addTo(disposables)
            } else {
                val recordName = recordingSession!!.fileName
                // Example: start 8_000_000, duration 2_500_000, project end 10_000_000 gives
                // 2_000_000, so the trim stops at the project end while originDurationUs keeps
                // 2_500_000.
                val musicEndTime = if (recordStartTime + duration > totalDuration) {
                    totalDuration - recordStartTime
                } else {
                    duration
                }

                // The creation time is taken from the wall clock at stop time.
                val nullableId = System.currentTimeMillis()
                val audioType = AudioTrim.AudioType.RECORD
                val audioColor = audioType.color

                mediaViewModel.addAudioTrim(
                    creationTime = nullableId,
                    sourcePath = musicFileName,
                    trimName = recordName,
                    startTimeUs = recordStartTime,
                    durationUs = musicEndTime,
                    startTimeInSourceUs = 0L,
                    endTimeInSourceUs = musicEndTime,
                    originDurationUs = duration,
                    speed = 1.0,
                    frontCutWhenSpeedUp = false,
                    senseVoiceComplete = false,
                    audioType = audioType,
                    trackColor = audioColor,
                    originalVolume = 1.0
                ) { audioTrim ->
                    val tempRecordingTrim = audioTrim.copy()
                    // The navigator shows a copy whose layer is set to 0; the view model's own
                    // trim is kept as pendingTrim so that it can be removed later.
                    tempRecordingTrim.anchor.layerHierarchy = 0

                    timelineNavigator?.addTrim(tempRecordingTrim, false)
                    pendingTrim = audioTrim
                }

                recordingTrim = null
                // Stored so that the OK button can check the take length.
                recordedDurationUs = duration

                // After a kept take, the submenu navigator and the player both return to the
                // take's start.
                submenuViewModel.navigator?.onPlayheadMove(recordStartTimeUs)
                mediaViewModel.seekTo(recordStartTimeUs)
            }
        }
    }

    /**
     * The control-area height follows the view model's timeline-expanded state, using the expand
     * or collapse dimension.
     */
    private fun updateControlAreaHeight() {
        val params = binding.controlArea.layoutParams as ConstraintLayout.LayoutParams
        params.height = if (mediaViewModel.isTimelineExpanded()) {
            resources.getDimension(R.dimen.control_area_height_expand).toInt()
        } else {
            resources.getDimension(R.dimen.control_area_height_collapse).toInt()
        }

        binding.controlArea.layoutParams = params
    }

    /**
     * Cancel does nothing. Confirm zeroes the stored length, undoes the take with
     * resetRecordingState, returns every playhead to recordStartTimeUs, shows the start button and
     * logs RECORD_RESET.
     */
    private fun createRecordResetDialog(activity: Activity): ConfirmDialog.Builder {
        return ConfirmDialog.Builder(activity, getString(R.string.record_recording_reset_desc)).apply {
            setCancelButton(getString(R.string.cancel_btn), cancelTextColor) {}
            setConfirmButton(getString(R.string.ok_btn), Color.parseColor("#ff1146")) {
                recordedDurationUs = 0L

                resetRecordingState()

                binding.currentTimeStampView.setCurrentTime(recordStartTimeUs)

                timelineNavigator?.onPlayheadMove(recordStartTimeUs)

                submenuViewModel.navigator?.onPlayheadMove(recordStartTimeUs)

                mediaViewModel.seekTo(recordStartTimeUs)

                binding.recordReset.setGone()
                binding.recordStop.setGone()
                binding.recordStart.show()

                binding.mediaControlBar.alpha = 1f

                analyticsExecutor.logEvent(EventTracker.EventType.RECORD_RESET)
            }
        }
    }

    /**
     * The only button clears recordSaved and pops the screen, so onDestroyView takes the discard
     * path unless a play-range change set pendingPermissionCheck.
     */
    private fun createRecordErrorDialog(activity: Activity): ConfirmDialog.Builder {
        return ConfirmDialog.Builder(activity, getString(R.string.record_recording_error_desc)).apply {
            setConfirmButton(getString(R.string.ok_btn), confirmTextColor) {
                recordSaved = false

                fragmentManager?.popBackStack()
            }
        }
    }

    /**
     * Shown when the permission can no longer be requested; confirm opens this app's details page
     * in system settings, and cancel does nothing.
     */
    private fun createPermissionDialog(activity: Activity): ConfirmDialog.Builder {
        return ConfirmDialog.Builder(activity, getString(R.string.record_access2_title)).apply {
            setCancelButton(getString(R.string.cancel_btn), cancelTextColor) {}
            setConfirmButton(getString(R.string.setting_title), confirmTextColor) {
                val settingIntent = Intent().apply {
                    action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", activity.packageName, null)
                }

                startActivity(settingIntent)
            }
        }
    }

    /**
     * Creates the fragment with no arguments; all its state comes from injection and the shared
     * view models.
     */
    companion object {
        fun newInstance(): EditorAudioFragment = EditorAudioFragment()
    }
}
