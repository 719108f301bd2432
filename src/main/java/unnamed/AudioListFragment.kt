/*
 * Shows the sounds of one category in a list, previews them with an AudioPlayer and adds a chosen
 * sound to the editor timeline. onViewCreated builds a SoundListAdapter and subscribes to its
 * event streams. Row clicks download a sound and start or stop a preview through selectAudio, trim
 * and volume events reshape the running preview, and item clicks go through addToTimeline, which
 * hands an audio trim to the editor view model and pops the back stack. All subscriptions live in
 * one CompositeDisposable. The single audioPlayer field is shared by every handler, so one preview
 * is current at a time. A scheme event waiting in the router is handled once the list has loaded
 * and is non-empty.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.cutout.CutoutHelper
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.api.model.StickerStatus
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.millisToMicros
import com.quavetia.stuckyi.extension.secondsToMicros
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.presentation.audio.SoundListAdapter
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.sendMusicTakeLog
import com.quavetia.stuckyi.presentation.viewmodel.addAudioTrim
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.addTo
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.statistics.StatisticsHub
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject

class AudioListFragment : DaggerFragment() {

    companion object {
        const val TAG = "AudioListFragment"
        val logTag = TAG

        fun newInstance(): AudioListFragment {
            return AudioListFragment()
        }
    }

    /**
     * Null until onViewCreated builds it. selectAudio, downloadMusic and the stream handlers use
     * it with !!, so they must only run while the view exists.
     */
    private var adapter: SoundListAdapter? = null
    private var popScheduled = false

    /**
     * The current preview player. selectAudio replaces it with a new instance when a fresh start
     * is needed, and every other handler acts on whichever instance is current at that moment.
     */
    private var audioPlayer: AudioPlayer? = null
    private var vibrationHelper: VibrationHelper? = null
    /**
     * Holds the dialog shown most recently so onDestroy can dismiss it. Each show replaces the
     * reference.
     */
    private var errorDialog: ConfirmDialog? = null

    /**
     * Id of the most recently clicked unselected row, recorded before its download starts. A
     * download that finishes for any other id only marks its row ready. Example: the user clicks
     * A, then B, and A's download finishes after B was clicked; A is marked ready, and B remains
     * the row that gets selected.
     */
    private var pendingSelectedId: Long? = null

    /**
     * A single container holds every subscription, including the one handed to the adapter. It is
     * cleared when the view is destroyed and disposed in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Carries (row id, progress) pairs from the player's progress listener to the adapter, which
     * receives this subject in its constructor.
     */
    private val seekSubject = PublishSubject.create<Pair<Long, Long>>()
    /**
     * A BehaviorSubject replays its latest value, so the combineLatest in onViewCreated learns
     * that the list has loaded even if it subscribes after the first list arrived.
     */
    private val listLoadedSubject = BehaviorSubject.create<Boolean>()

    @Inject
    lateinit var viewModel: SoundPickerViewModel

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var audioSamplingProvider: WaveformCache

    @Inject
    lateinit var musicLogger: StatisticsHub

    @Inject
    lateinit var fileProvider: FileCachePaths

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_audio_list, container, false)

    /**
     * clear() disposes the current subscriptions but leaves the container usable for a recreated
     * view. dispose() in onDestroy also makes any later addition dispose at once.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        errorDialog?.dismiss()

        // Playing state is read from the player's flag. When nothing is playing, the player is
        // left alone and only the logger is flushed.
        val isPlaying = audioPlayer?.playingFlag?.get() == true
        if (isPlaying) {
            audioPlayer?.stop()
            // Unlike onPause, teardown follows stop with resumeIfPaused, the same pair used by the
            // release path at the top of selectAudio.
            audioPlayer?.resumeIfPaused()
            musicLogger.onPlaybackStopped()
        }

        musicLogger.flush()
        // Empties the category list held by the view model. postValue queues the change for the
        // main thread instead of setting it immediately.
        viewModel.categorySoundList.postValue(emptyList())

        super.onDestroy()
    }

    /**
     * Stops a playing preview when the fragment pauses and flushes the logger, but keeps the
     * player object and its listeners.
     */
    override fun onPause() {
        super.onPause()
        val isPlaying = audioPlayer?.playingFlag?.get() == true
        if (isPlaying) {
            audioPlayer?.stop()
            musicLogger.onPlaybackStopped()
        }

        musicLogger.flush()
    }

    /**
     * Starts, resumes, pauses or stops the preview for one row, then syncs every row's isPlay
     * flag. The branch follows the row's current isPlay. If the row is not playing, a trim built
     * from its times is loaded into either a reused paused player or a new AudioPlayer. If it is
     * playing, play true pauses and play false stops. Callers pass false right after a row becomes
     * selected and true from the recycle stream.
     */
    private fun selectAudio(hu: SoundViewModel, play: Boolean) {
        // Playback is refused when the session blocks it, the activity is finishing, or this
        // fragment is hidden or not visible. In that case the player is stopped and released, and
        // no row flags change.
        if (UserSession.getInstance().isPlaybackBlocked() || activity?.isFinishing == true || isHidden || !isVisible) {
            audioPlayer?.stop()
            audioPlayer?.resumeIfPaused()
            return
        }

        // id and isPlay are captured before the loop below flips isPlay, so the toggle uses the
        // state the user acted on.
        val id = hu.id
        val isPlay = hu.isPlay
        when {
            !isPlay -> {
                val soundData = hu.soundData

                // A converted file path wins over the repository's source path. The chosen path is
                // stored on the row so volume events can match it against audioPlayer.filePath.
                val srcPath = hu.convertFilePath ?: viewModel.audioRepository.getSourceFilePath(soundData)
                hu.srcDownloadedPath = srcPath

                // A paused player on the same file is kept so that it can be resumed
                if (!play || audioPlayer?.isPaused == false || audioPlayer?.filePath != srcPath) {
                    audioPlayer?.stop()
                    audioPlayer?.resumeIfPaused()
                }

                val selected = with(hu) {
                    // The window length is startTime minus endTime, and endTime is the
                    // presentation start. For example, startTime 30_000_000 and endTime 10_000_000
                    // give a 20_000_000 window beginning at 10_000_000. soundData.totalDuration
                    // and name must be non-null, or these lines throw.
                    val srcEndTime = startTime - endTime
                    val srcFileDuration = soundData.totalDuration!!.millisToMicros()

                    val source = AudioTrim.Source(
                        id = -1,
                        filePath = srcPath,
                        fileName = soundData.name!!,
                        startPresentation = endTime,
                        duration = srcEndTime,
                        totalDuration = srcFileDuration,
                        audioAmpRate = soundInfo.audioAmpRate,
                        useFadeIn = soundInfo.useFadeIn,
                        useFadeOut = soundInfo.useFadeOut
                    )

                    // The anchor spans the same window length as the source.
                    val anchor = Anchor.TimeBaseBuilder(duration = srcEndTime).build()

                    AudioTrim(anchor, source, 0)
                }

                // A paused player on the same file seeks to the row's saved position, only when
                // playbackPosition is not -1, and then continues. Otherwise a new player is
                // created, seeked the same way and started.
                if (play && audioPlayer?.isPaused == true && audioPlayer?.filePath == srcPath) {
                    if (hu.playbackPosition != -1L) {
                        audioPlayer?.seek(hu.playbackPosition)
                    }
                    audioPlayer?.resume()
                } else {
                    audioPlayer = AudioPlayer(filePath = srcPath, trim = selected, fileProvider = fileProvider)
                    if (hu.playbackPosition != -1L) {
                        audioPlayer?.seek(hu.playbackPosition)
                    }
                    audioPlayer?.start()
                }
                viewModel.selectedIndexSubject.onNext(Int.MAX_VALUE)
                // The progress listener goes on whichever player is now current and tags each
                // progress value with this row's id before pushing it to seekSubject.
                audioPlayer?.setProgressListener { progress -> seekSubject.onNext(Pair(id, progress)) }
                musicLogger.onSoundSelected(hu.soundData, hu.categoryId)
            }

            else -> {
                // The row was already playing. play true pauses it so the recycle path can resume
                // it later; play false stops it.
                if (play) {
                    audioPlayer?.pause()
                } else {
                    audioPlayer?.stop()
                }
                musicLogger.onPlaybackStopped()
            }
        }

        // Returns without touching any rows when the adapter has no items. The adapter itself must
        // exist, or !! throws.
        val list = adapter!!.items ?: return
        // Only the acted-on row is marked ready and gets its isPlay flipped. Every other
        // SoundViewModel row is set to not playing, so at most one row shows as playing.
        list.filterIsInstance<SoundViewModel>().forEach {
            when (it.id) {
                id -> {
                    it.setReady()
                    it.isPlay = !isPlay
                }

                else -> it.isPlay = false
            }
        }

        adapter!!.notifyDataSetChanged()

        // Scrolls to the first selected row, if there is one. Posting defers the scroll until
        // after the refresh. Inside the runnable the list is looked up again through the nullable
        // view, so a destroyed view is skipped.
        list.indexOfFirst { v -> v.isSelected }.takeIf { it != -1 }?.let { position ->
            val rc = requireView().findViewById<RecyclerView>(ViewIds.rc_audio)
            rc?.post {
                view?.findViewById<RecyclerView>(ViewIds.rc_audio)?.smoothScrollToPosition(position)
            }
        }
    }

    /**
     * Shows a two-second top toast only when the view model's notice check for that direction
     * returns true, then calls the matching flag method. Turning a favorite on checks
     * isSfxNoticeShown and calls clearNoticeFlags. Turning it off checks isSoundNoticeShown and
     * calls resetNotice.
     */
    private fun showFavoriteToast(isFavorite: Boolean) {
        if (isFavorite) {
            if (viewModel.isSfxNoticeShown()) {
                mediaViewModel.toastSubject.onNext(
                    ToastDisplay(
                        show = true,
                        type = ToastDisplay.DisplayType.TOP,
                        desc = getString(R.string.project_favorite_on_toast_desc),
                        displayMills = 2000L,
                        background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                        textColor = -1,
                    )
                )
                viewModel.clearNoticeFlags()
            }
        } else {
            if (viewModel.isSoundNoticeShown()) {
                mediaViewModel.toastSubject.onNext(
                    ToastDisplay(
                        show = true,
                        type = ToastDisplay.DisplayType.TOP,
                        desc = getString(R.string.project_favorite_off_toast_desc),
                        displayMills = 2000L,
                        background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                        textColor = -1,
                    )
                )
                viewModel.resetNotice()
            }
        }
    }

    /**
     * Builds a one-button dialog with an empty confirm action and keeps it in errorDialog so
     * onDestroy can dismiss it.
     */
    private fun showNetworkErrorDialog() {
        errorDialog =
            ConfirmDialog(ConfirmDialog.Builder(requireActivity(), getString(R.string.error_network_desc)).apply {
                setConfirmButton(getString(R.string.ok_btn), defaultCancelColor) { }
            })
        errorDialog?.show()
    }

    /**
     * Shown when the download for a clicked row reports failure. The confirm button has an empty
     * action.
     */
    private fun showSelectErrorDialog() {
        val builder = ConfirmDialog.Builder(requireActivity(), getString(R.string.stock_list_select_error_desc)).apply {
            setConfirmButton(
                getString(R.string.ok_btn),
                Color.BLACK
            ) { }
        }
        errorDialog = ConfirmDialog(builder)

        builder.isCancelable = false
        builder.canceledOnTouchOutside = false

        errorDialog!!.show()
    }

    /**
     * Turns a clicked row into an audio trim on the editor timeline at the current frame, then
     * pops the parent fragment's back stack. Only ItemViewData rows do anything; other types are
     * ignored. Device files and store sounds fill the same set of values from different fields.
     * The trim length is clipped to what remains of the timeline, and a trim is added only when a
     * non-empty file path was found.
     */
    private fun addToTimeline(h: TimedSelectableItem) {
        when (h) {
            is ItemViewData -> {
                val endTime: Long
                val title: String
                val filePath: String
                val volume: Double
                val useFadeIn: Boolean
                val useFadeOut: Boolean
                val audioType: AudioTrim.AudioType
                var musicLogData: AudioTrim.MusicLogData? = null

                // time starts as startTime minus endTime, the same window length that selectAudio
                // previews.
                var time = h.let {
                    (it.startTime - it.endTime)
                }

                when (h) {
                    is SoundTimelineItem -> {
                        // Device file: a label, when set, overrides the item's own path, and the
                        // item's duration becomes endTime.
                        audioType = AudioTrim.AudioType.MY_DEVICE
                        filePath = h.label ?: h.item.path
                        title = h.item.title
                        volume = h.soundInfo.audioAmpRate
                        useFadeIn = h.soundInfo.useFadeIn
                        useFadeOut = h.soundInfo.useFadeOut

                        endTime = h.item.duration
                    }

                    is SoundViewModel -> {
                        // SOUND maps to AudioType.NONE and every other sound type maps to EFFECT.
                        // The chosen type also supplies hashTag through audioType.color below.
                        audioType = when (h.soundData.soundType) {
                            SoundView.SoundType.SOUND -> AudioTrim.AudioType.NONE
                            else -> AudioTrim.AudioType.EFFECT
                        }

                        filePath = h.convertFilePath ?: viewModel.audioRepository.getSourceFilePath(h.soundData)
                        title = h.soundData.name!!
                        volume = h.soundInfo.audioAmpRate
                        useFadeIn = h.soundInfo.useFadeIn
                        useFadeOut = h.soundInfo.useFadeOut

                        // savedEndTime caps the window. If time exceeds
                        // savedEndTime.millisToMicros(), time becomes that value. endTime keeps
                        // the saved value, or falls back to totalDuration, which must then be
                        // non-null.
                        endTime = h.savedEndTime?.let {
                            if (time > it.millisToMicros()) {
                                time = it.millisToMicros()
                            }

                            it
                        } ?: h.soundData.totalDuration!!

                        // Only store sounds are written to history and carry MusicLogData.
                        // needNotify falls back to -1 when the row has no category, and missing
                        // eid parts become empty strings.
                        viewModel.saveSoundHistory(h.soundInfo.musicId, h.soundData.soundType, h.categoryId)

                        musicLogData = AudioTrim.MusicLogData(
                            isUserSource = false,
                            mediaId = h.soundData.id,
                            eId = AudioTrim.BaiduEid(h.soundData.eid?.id ?: "", h.soundData.eid?.rid ?: ""),
                            needNotify = h.categoryId ?: -1
                        )
                    }

                    else -> {
                        audioType = AudioTrim.AudioType.NONE
                        filePath = ""
                        title = ""
                        volume = 0.0
                        useFadeIn = false
                        useFadeOut = false
                        endTime = 0L
                    }
                }

                // Clips the window to the timeline. For example, current frame 8_000_000, time
                // 5_000_000 and worldEndTime 10_000_000 give time 2_000_000. transitionFlow.value
                // is cast to Timeline2, and a null value gives a limit of 0.
                val lastFrameCount = mediaViewModel.frameCounter.get()
                val world = mediaViewModel.transitionFlow.value as Timeline2?
                val maxWorldEndTime = world?.worldEndTime ?: 0L

                if (lastFrameCount + time > maxWorldEndTime) {
                    time = maxWorldEndTime - lastFrameCount
                }

                // Internal source type and recording id come only from store sounds. Device files
                // get InternalSourceType.NONE and a null id.
                val internalSourceType = (h as? SoundViewModel)?.soundData?.internalSourceType
                    ?: AudioTrim.InternalSourceType.NONE

                val epidemicRecordingId = ((h as? SoundViewModel)?.soundData as? SoundView)?.epidemicRecordingId

                // Rows with an empty path, including the fallback branch, add nothing. The stack
                // change and back-stack pop below still run for them.
                if (filePath.isNotEmpty()) {
                    // The current time in milliseconds serves as the trim id, and insertTime is
                    // the current frame. startTime and endTime both receive the clipped window
                    // length, duration gets the row's endTime, and totalDuration is endTime passed
                    // through millisToMicros.
                    mediaViewModel.addAudioTrim(
                        id = System.currentTimeMillis(),
                        filePath = filePath,
                        title = title,
                        insertTime = lastFrameCount,
                        startTime = time,
                        duration = h.endTime,
                        endTime = time,
                        totalDuration = endTime.millisToMicros(),
                        volume = volume,
                        useFadeIn = useFadeIn,
                        useFadeOut = useFadeOut,
                        type = audioType,
                        hashTag = audioType.color,
                        musicLogData = musicLogData,
                        internalSourceType = internalSourceType,
                        epidemicRecordingId = epidemicRecordingId
                    ) { trim ->
                        mediaViewModel.sendMusicTakeLog(trim)
                        (if (h is SoundViewModel) h.soundInfo else (h as SoundTimelineItem).soundInfo).let {
                            // The callback runs with the created trim after the take is logged.
                            // The event type depends on the runtime type of soundInfo: a SoundInfo
                            // gives AUDIO_USE, and anything else gives AUDIO_SFX_USE.
                            val eventType = when (it) {
                                is SoundInfo -> {
                                    EventTracker.EventType.AUDIO_USE
                                }

                                else -> {
                                    EventTracker.EventType.AUDIO_SFX_USE
                                }
                            }

                            val needNotify = (h as? SoundViewModel)?.categoryId

                            // Reports the music id, the clipped window length as startTimeTicks,
                            // the new trim's id and the category id. The category id is null for
                            // device files.
                            analyticsExecutor.logEvent(
                                eventType,
                                AnalyticsParam(
                                    musicId = it.musicId,
                                    startTimeTicks = time,
                                    musicTakeId = trim.id,
                                    categoryId = needNotify
                                )
                            )
                        }
                    }
                }

                // Tells the editor which label is now on its stack, then pops the back stack of
                // the parent fragment's manager. With no parent fragment, nothing is popped.
                mediaViewModel.onStackChanged(EditorLabel.MusicLabel.MusicButtonLabel)
                parentFragment?.also {
                    it.parentFragmentManager.popBackStack()
                }
            }

            else -> {
            }
        }
    }

    /**
     * Downloads one row and, on success, selects and previews it the same way a row click does,
     * but without the pendingSelectedId check. The scheme handler uses it for the row it opens. On
     * failure the list is only refreshed, and errors reach an empty handler.
     */
    private fun downloadMusic(hu: SoundViewModel) {
        viewModel.downloadMusic(hu)
            .map { hu to it }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (hu, success) ->
                if (!success) {
                    adapter!!.notifyDataSetChanged()
                    return@subscribe
                }

                val id = hu.soundData.id
                val isSelected = hu.isSelected

                // Flips the selection of the downloaded row using the value captured before the
                // loop, deselects all other rows, and previews the selected row with play false.
                adapter!!.items!!.forEach {
                    when (it.id) {
                        id -> {
                            it.isSelected = !isSelected
                            it.setReady()
                            selectAudio(it, false)
                        }

                        else -> it.isSelected = false
                    }
                }
                // Announces readiness on the SFX subject for SFX sounds and on the sound subject
                // for every other type, keyed by the sound id.
                if (hu.soundData.soundType == SoundView.SoundType.SFX) {
                    viewModel.audioRepository.sfxReadySubject.onNext(
                        Triple(
                            id,
                            StickerStatus.ReadyStatus.READY,
                            SoundView.SoundType.SFX
                        )
                    )
                } else {
                    viewModel.audioRepository.soundReadySubject.onNext(
                        Triple(
                            id,
                            StickerStatus.ReadyStatus.READY,
                            SoundView.SoundType.SOUND
                        )
                    )
                }
            }, {})
            .addTo(disposables)
    }

    /**
     * Builds the adapter first and then wires every stream to it, so its creation must stay ahead
     * of the subscriptions below. The list's top margin is 48dp in pixels plus the notch height.
     * Change animations are turned off for rows refreshed with notifyItemChanged. Every
     * subscription joins disposables.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vibrationHelper = VibrationHelper(requireContext())

        requireView().run {
            findViewById<RoundedConstraintLayout>(ViewIds.importLayer).setGone()

            findViewById<RecyclerView>(ViewIds.rc_audio).let {
                val params = it.layoutParams as ConstraintLayout.LayoutParams

                params.topMargin = 48.dpToPxFloat(requireContext()).toInt() + CutoutHelper.notchHeight

                if (it.itemAnimator is SimpleItemAnimator) {
                    (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                }

                // The adapter shares disposables and seekSubject with this fragment, so its
                // subscriptions end with the fragment's and it receives player progress.
                adapter = SoundListAdapter(
                    requestManager,
                    audioSamplingProvider,
                    seekSubject,
                    disposables,
                    viewModel.localImageCache
                )

                it.adapter = adapter
                it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

                // Attach events are throttled to one per 100 ms and shared, so both subscribers
                // below see the same throttled stream and split it by the row's isSelected flag.
                // Unselected rows are downloaded and selected; selected rows are stopped and
                // deselected.
                val click = adapter!!.holderAttachEvents
                    .throttleFirst(100, TimeUnit.MILLISECONDS)
                    .share()

                // The row is read from the adapter's current items using layoutPosition at the
                // time of the event.
                click
                    .map { hu -> adapter!!.items!![hu.layoutPosition] to hu.layoutPosition }
                    .filter { (item, _) -> !(item as SoundViewModel).isSelected }
                    .doOnNext { (item, index) ->
                        val hu = item as SoundViewModel
                        // The first interaction with a row marks it played once, persists the
                        // info, tells the view model, and refreshes only that row.
                        if (!hu.soundInfo.hasPlayed) {
                            val info = hu.soundInfo
                            info.hasPlayed = true
                            viewModel.updateSoundInfo(info)
                            viewModel.markAsPlayed(hu.id)
                            adapter?.notifyItemChanged(index)
                        }
                    }
                    .map { p -> p.first as SoundViewModel }
                    .doOnNext { h -> pendingSelectedId = h.id }
                    .flatMap { hu ->
                        viewModel.downloadMusic(hu)
                            .map {
                                hu to it
                            }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ (hu, success) ->
                        if (!success) {
                            adapter!!.notifyDataSetChanged()
                            showSelectErrorDialog()
                            return@subscribe
                        }

                        val id = hu.soundData.id
                        val isSelected = hu.isSelected

                        // A newer click superseded this download: only mark the item as ready
                        if (pendingSelectedId != null && hu.id != pendingSelectedId) {
                            adapter!!.items?.firstOrNull { ((it as SoundViewModel).id == id) }?.setReady()
                            if (hu.soundData.soundType == SoundView.SoundType.SFX) {
                                viewModel.audioRepository.sfxReadySubject.onNext(
                                    Triple(
                                        id,
                                        StickerStatus.ReadyStatus.READY,
                                        SoundView.SoundType.SFX
                                    )
                                )
                            } else {
                                viewModel.audioRepository.soundReadySubject.onNext(
                                    Triple(
                                        id,
                                        StickerStatus.ReadyStatus.READY,
                                        SoundView.SoundType.SOUND
                                    )
                                )
                            }
                            return@subscribe
                        }
                        // Success for the latest click: the same selection toggle, preview and
                        // readiness signal as downloadMusic.
                        adapter!!.items!!.forEach {
                            when (it.id) {
                                id -> {
                                    it.isSelected = !isSelected
                                    it.setReady()
                                    selectAudio(it, false)
                                }

                                else -> it.isSelected = false
                            }
                        }
                        if (hu.soundData.soundType == SoundView.SoundType.SFX) {
                            viewModel.audioRepository.sfxReadySubject.onNext(
                                Triple(
                                    id,
                                    StickerStatus.ReadyStatus.READY,
                                    SoundView.SoundType.SFX
                                )
                            )
                        } else {
                            viewModel.audioRepository.soundReadySubject.onNext(
                                Triple(
                                    id,
                                    StickerStatus.ReadyStatus.READY,
                                    SoundView.SoundType.SOUND
                                )
                            )
                        }
                    }, {})
                    .addTo(disposables)

                // A click on an already selected row stops the preview, clears that row's
                // selection and playing flag, and deselects every other row.
                click
                    .map { hu -> adapter!!.items!![hu.layoutPosition] as SoundViewModel }
                    .filter { it.isSelected }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        audioPlayer?.stop()
                        musicLogger.onPlaybackStopped()
                        val id = it.soundData.id
                        val isSelected = it.isSelected
                        adapter!!.items!!.forEach {
                            when (it.id) {
                                id -> {
                                    it.isSelected = !isSelected
                                    it.isPlay = false
                                }

                                else -> it.isSelected = false
                            }
                        }
                        adapter!!.notifyDataSetChanged()
                    }, {})
                    .addTo(disposables)

                // Recycle events also download the row, then call selectAudio with play true. That
                // pauses a playing row or resumes a paused player on the same file. Errors here
                // are printed.
                adapter!!.holderRecycleEvents
                    .throttleFirst(100, TimeUnit.MILLISECONDS)
                    .map { hu -> adapter!!.items!![hu.layoutPosition] as SoundViewModel }
                    .flatMap { hu ->
                        viewModel.downloadMusic(hu)
                            .map {
                                hu to it
                            }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ (hu, success) ->
                        if (!success) {
                            adapter!!.notifyDataSetChanged()
                            return@subscribe
                        }

                        selectAudio(hu, true)
                    }, { it.printStackTrace() })
                    .addTo(disposables)
            }

            // Observed with the view lifecycle owner, so list updates stop once the view is
            // destroyed. Each update also marks the list as loaded for the scheme handling below.
            viewModel.categorySoundList.observe(viewLifecycleOwner) {
                adapter?.submitList(it)

                listLoadedSubject.onNext(true)
                // With debug settings enabled, the row whose id equals selectedCategoryId is
                // selected and scrolled to after layout. A missing id gives index -1 and is
                // skipped.
                if (DebugSettings.isEnabled()) {
                    requireView().findViewById<RecyclerView>(ViewIds.rc_audio)?.post {
                        adapter?.let { a ->
                            a.items?.let { items ->
                                items.indexOfFirst { (it as SoundViewModel).id == viewModel.selectedCategoryId }.takeIf { it >= 0 }?.let { pos ->
                                    adapter?.selectItem(viewModel.selectedCategoryId, pos)
                                    requireView().findViewById<RecyclerView>(ViewIds.rc_audio)?.smoothScrollToPosition(pos)
                                }
                            }
                        }
                    }
                }
            }

            // Only when a current category exists are the CDN prefixes passed to the adapter, the
            // title set and loading started. The load receives disposables, so it ends along with
            // the other subscriptions.
            viewModel.currentCategory?.let { category ->
                adapter?.setMusicLabel(viewModel.audioRepository.apiPrefs.soundCdnPrefix().get())
                adapter?.setSfxLabel(viewModel.audioRepository.apiPrefs.sfxCdnPrefix().get())
                findViewById<TextView>(ViewIds.titleView).text = category.musicCategoryInfo.title

                viewModel.loadCategoryItems(category, disposables)
            }

            // The close button pops this fragment's own manager back stack.
            findViewById<AppCompatImageButton>(ViewIds.closeButton).run {
                clicks()
                    .subscribe { _ ->
                        popScheduled = false
                        parentFragmentManager.popBackStack()
                    }
                    .addTo(disposables)
            }

            // Bind events pause the preview and clear the row's playing flag. In the China flavor
            // without a network connection, a dialog is shown and both the guide signal and the
            // list refresh are skipped.
            adapter!!.holderBindEvents
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .map { hu -> adapter!!.items!![hu.layoutPosition] as SoundViewModel }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hu ->
                    audioPlayer?.pause()
                    hu.isPlay = false

                    if (BuildFlavor.isChina && !DeviceUtils.isNetworkConnected()) {
                        showNetworkErrorDialog()
                        return@subscribe
                    }

                    viewModel.epidemicGuideSubject.onNext(Unit)

                    adapter?.notifyDataSetChanged()
                }, {})
                .addTo(disposables)

            // A local flag shared by the cancel action and the result handler below. Cancelling
            // sets it; the next result to arrive is then dropped and the flag reset.
            var cancelConvertMusic = false

            // Rows that need a download go through the caption state, a one-second delay and a
            // conversion before being added. The stream further below adds rows that need no
            // download, or are MusicSoundItem, directly.
            adapter!!.itemClickEvents
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .filter { it is SoundViewModel || it is SoundTimelineItem }
                .filter { viewModel.needsDownload(it) }
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .doOnNext {
                    // The lambda passed here is the cancel action: it raises the flag, cancels
                    // conversions and returns true.
                    mediaViewModel.setCaptionState(true, null, null, 0f, true) {
                        cancelConvertMusic = true
                        viewModel.cancelConversions()
                        true
                    }
                }
                .delay(1000, TimeUnit.MILLISECONDS)
                .flatMapMaybe {
                    viewModel.requestConvertResult(it) {
                        mediaViewModel.volumeSubject.onNext(it)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (cancelConvertMusic) {
                        cancelConvertMusic = false
                        return@subscribe
                    }

                    // Sends 1f on volumeSubject once a result arrives and before the row is added.
                    mediaViewModel.volumeSubject.onNext(1f)

                    addToTimeline(it)
                }, { it.printStackTrace() })
                .addTo(disposables)

            adapter!!.itemClickEvents
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .filter { !viewModel.needsDownload(it) || it is MusicSoundItem }
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    addToTimeline(it)
                }, { it.printStackTrace() })
                .addTo(disposables)

            // A volume change applies only when the changed row's file is the one loaded in the
            // player. Store rows compare srcDownloadedPath, which selectAudio sets; device rows
            // compare item.path.
            adapter!!.audioVolumeChange
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe({
                    if (it is SoundViewModel) {
                        if (it.srcDownloadedPath == audioPlayer?.filePath) {
                            audioPlayer?.setGain(it.soundInfo.audioAmpRate)
                        }
                    } else if (it is SoundTimelineItem) {
                        if (it.item.path == audioPlayer?.filePath) {
                            audioPlayer?.setGain(it.soundInfo.audioAmpRate)
                        }
                    }
                }, {})
                .addTo(disposables)

            // throttleLatest keeps the last favorite tap in each 100 ms window, and the filter
            // drops taps whose index is no longer in the list. The flag is flipped locally first,
            // then the repository is updated for SOUND and SFX. Other types change only locally.
            adapter!!.audioFavoriteClick
                .throttleLatest(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { adapter?.items?.getOrNull(it.second) != null }
                .subscribe({
                    if (it.first is SoundViewModel) {
                        val item = it.first as SoundViewModel

                        item.isFavorite = !item.isFavorite
                        adapter?.notifyItemChanged(it.second)
                        showFavoriteToast(item.isFavorite)

                        when (item.soundData.soundType) {
                            SoundView.SoundType.SOUND -> {
                                if (item.isFavorite) {
                                    viewModel.itemFavoriteRepository.add(item.soundData.id, StoreItemType.SOUND)
                                } else {
                                    viewModel.itemFavoriteRepository.remove(item.soundData.id, StoreItemType.SOUND)
                                }
                            }

                            SoundView.SoundType.SFX -> {
                                if (item.isFavorite) {
                                    viewModel.itemFavoriteRepository.add(item.soundData.id, StoreItemType.SFX)
                                } else {
                                    viewModel.itemFavoriteRepository.remove(item.soundData.id, StoreItemType.SFX)
                                }
                            }

                            else -> {
                            }
                        }
                    }
                }, {})
                .addTo(disposables)

            // Select events toggle the favorite the same way, but they vibrate and persist only
            // for SOUND. SFX and other types change the flag and show the toast without storing
            // anything.
            adapter!!.holderSelectEvents
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.first is SoundViewModel) {
                        val item = it.first as SoundViewModel

                        item.isFavorite = !item.isFavorite
                        adapter?.notifyItemChanged(it.second)
                        showFavoriteToast(item.isFavorite)

                        when (item.soundData.soundType) {
                            SoundView.SoundType.SOUND -> {
                                vibrationHelper?.vibrate()
                                if (item.isFavorite) {
                                    viewModel.itemFavoriteRepository.add(item.soundData.id, StoreItemType.SOUND)
                                } else {
                                    viewModel.itemFavoriteRepository.remove(item.soundData.id, StoreItemType.SOUND)
                                }
                            }

                            else -> {
                            }
                        }
                    }
                }, { it.printStackTrace() })
                .addTo(disposables)

            // A new start time resets the player range to endTime with length startTime minus
            // endTime, the same window that selectAudio builds.
            adapter!!.audioStartTimeChange
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    audioPlayer?.setRange(it.endTime, it.startTime - it.endTime)
                }, {})
                .addTo(disposables)

            adapter!!.audioEndTimeChange
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Preview the last three seconds, then restore the full range
                    val stopPosition = it.startTime - 3.secondsToMicros()
                    // The listener is set before the range so that the end of the preview triggers
                    // it. For example, if 3.secondsToMicros() is 3_000_000 and startTime is
                    // 10_000_000, the preview spans 7_000_000 to 10_000_000.
                    audioPlayer?.setCompletionListener {
                        audioPlayer?.setRange(it.endTime, it.startTime - it.endTime)
                        // Only the preview's end restores the range; the player plays on.
                        audioPlayer?.setCompletionListener {}
                    }

                    // The preview start is kept at 0 or above.
                    audioPlayer?.setRange(stopPosition.coerceAtLeast(0L), it.startTime - stopPosition)
                }, {})
                .addTo(disposables)

            adapter!!.itemSeekEvents
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // If the player sits exactly at the row's range start, only a seek is needed.
                    // Otherwise the range is reset to the row's window and the seek happens
                    // together with it.
                    when (audioPlayer?.position) {
                        it.first.endTime -> {
                            audioPlayer?.seek(it.second)
                        }
                        else -> {
                            audioPlayer?.setRangeAndSeek(it.first.endTime, it.first.startTime - it.first.endTime, it.second)
                        }
                    }
                }, {})
                .addTo(disposables)

            // Waits until the list has loaded and the router has an event, ignores emissions while
            // the adapter has no items, and handles only the first emission that passes.
            Flowable.combineLatest(
                listLoadedSubject.toFlowable(BackpressureStrategy.LATEST),
                schemeDispatcher.observeConsumable()
            ) { update, event ->
                event
            }
                .filter {
                    adapter?.items.let {
                        it != null && it.isNotEmpty()
                    }
                }
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (update, action) ->
                    update(action) {
                        // The handler passed to update returns true for a CategoryTarget, whether
                        // or not a matching row exists, and false for any other target.
                        when (it) {
                            is CategoryTarget -> {
                                // Finds the row by contentId and scrolls it to about mid-list. For
                                // example, a 1200px list with 72dp converting to 216px gives an
                                // offset of 384px. The row is then marked downloading, refreshed
                                // and downloaded through downloadMusic, which selects and previews
                                // it on success.
                                val position = adapter?.items?.indexOfFirst { v -> (v as SoundViewModel).id == it.contentId }

                                if (position != null && position >= 0) {
                                    val music = adapter?.items?.get(position) as SoundViewModel?

                                    if (music != null) {
                                        findViewById<RecyclerView>(ViewIds.rc_audio)?.also {
                                            val offset = (it.height / 2) - (72).dpToPxFloat(StuckyiApplication.appContext()).toInt()
                                            (it.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, offset)

                                            music.setDownloading()
                                            adapter!!.notifyItemChanged(position)
                                            downloadMusic(music)
                                        }
                                    }
                                }

                                true
                            }

                            else -> {
                                false
                            }
                        }
                    }
                }, { it.printStackTrace() })
                .addTo(disposables)
        }
    }
}
