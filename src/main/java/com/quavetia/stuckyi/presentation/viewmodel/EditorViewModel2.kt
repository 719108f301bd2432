package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem
import android.app.Application
import android.graphics.Rect
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.config.FrameRate
import com.quavetia.plugin.media.config.Resolution
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.trim.TrimInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.MediaControlBar
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.common.view.navigator.MediaPlayerNavigator
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import com.quavetia.stuckyi.data.local.ExportPreferences
import com.quavetia.stuckyi.data.local.model.Project
import unnamed.EditorMenuItem
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.common.downloader.StickerBatchDownloader
import com.quavetia.stuckyi.common.monitor.ErrorLogger
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.feature.cartoon.CartoonProcessor
import com.quavetia.stuckyi.presentation.editor.tts.TtsUsageStore
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler
import com.quavetia.stuckyi.statistics.StatisticsHub
import unnamed.AnalyticsDispatcher
import unnamed.AudioRepository
import unnamed.BackgroundRepository
import unnamed.BridgeRepository
import unnamed.VoiceChangerPool
import unnamed.FilterRepository
import unnamed.FilterStrengthManager
import unnamed.PcmMixer
import unnamed.ProjectNoticeManager
import unnamed.ProjectRepository
import unnamed.StickerRepository
import unnamed.WaterMarkPrefs
import unnamed.WaveformCache
import unnamed.MediaPlayInfoProvider
import unnamed.NotificationData
import unnamed.MediaTarget
import unnamed.MediaTimelineManager
import unnamed.ProgressDisplay
import unnamed.TakeHistoryManager
import unnamed.Timeline2
import unnamed.TrimTimeline
import unnamed.UserAgentBuilder

/**
 * The editor's view model, one per editor activity and shared by every fragment in it. It holds
 * the open project's media (the clips on the main track, in [mediaRepository]) and its trims
 * (decorations, effects, pips, audio, transitions), the play position and play state, the
 * selected clip and trim, and the phase and menu the screen is in. The player view, the timeline
 * and the menus observe the subjects here and send their requests through its methods.
 *
 * Dagger builds it: the Application goes through the constructor, the repositories and stores are
 * set afterwards (EditorViewModelMembersInjector), and [setupSubscriptions] runs last.
 */
class EditorViewModel2 @Inject constructor(application: Application) : AndroidViewModel(application) {

    // ===== Injected =====

    @Inject
    lateinit var internalFileProvider: FileCachePaths

    @Inject
    lateinit var audioTakeLogHistoryRepository: TakeHistoryManager

    @Inject
    lateinit var deviceInfo: UserAgentBuilder

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var exportPrefs: ExportPreferences

    @Inject
    lateinit var localPushScheduler: LocalPushScheduler

    @Inject
    lateinit var frameThumbnailProvider: VideoThumbnailCache

    @Inject
    lateinit var projectRepository: ProjectRepository

    @Inject
    lateinit var voiceChangerPool: VoiceChangerPool

    @Inject
    lateinit var musicLogger: StatisticsHub

    @Inject
    lateinit var noticeRepository: ProjectNoticeManager

    @Inject
    lateinit var stickerRepository: StickerRepository

    @Inject
    lateinit var backgroundManager: BackgroundRepository

    @Inject
    lateinit var specialFilterRepository: FilterRepository

    @Inject
    lateinit var audioRepository: AudioRepository

    @Inject
    lateinit var contentDownloader: ContentDownloader

    @Inject
    lateinit var bridgeRepository: BridgeRepository

    @Inject
    lateinit var ttsRepository: TtsUsageStore

    @Inject
    lateinit var pcmMixer: PcmMixer

    @Inject
    lateinit var filterStrengthManager: FilterStrengthManager

    @Inject
    lateinit var waterMarkPrefs: WaterMarkPrefs

    @Inject
    lateinit var cartoonFeature: CartoonProcessor

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var audioSamplingProvider: WaveformCache

    @Inject
    lateinit var localDataSource: DebugSettings

    @Inject
    lateinit var errorLogger: ErrorLogger

    @Inject
    lateinit var stickerBatchDownloader: StickerBatchDownloader

    @Inject
    lateinit var mediaDownloadManager: MediaDownloadManager

    val disposables = CompositeDisposable()

    /** Project saves run on this one thread, one after another, in the order they were asked for. */
    val saveThread: Scheduler = Schedulers.single()

    // ===== Trims =====

    /** Every trim of the project by id; the main-track transitions are also found by media hash. */
    private val trimsById = LinkedHashMap<Int, Trim<*>>()

    /** The transition that starts at the end of each clip, by the clip's hash. */
    private val transitionTrims = HashMap<Int, Trim<*>>()

    /** Emits a trim and whether it was removed, each time one is added, changed or removed. */
    val trimChanges: Subject<Pair<Trim<*>, Boolean>> = PublishSubject.create()

    /** An edit of one trim that the timeline views redraw for. */
    sealed class EditableTrimEvent {
        abstract val trim: Trim<*>?
        open val payload: Any? get() = null

        /** The trim's content or times changed. */
        class Update(override val trim: Trim<*>, override val payload: Any? = null) : EditableTrimEvent()

        /** The trim moved to another place on the timeline. */
        class MovedTrimTarget(override val trim: Trim<*>) : EditableTrimEvent()

        /** No trim is being edited any more. */
        object Empty : EditableTrimEvent() {
            override val trim: Trim<*>? get() = null
        }
    }

    val onEditableTrim: Subject<EditableTrimEvent> = PublishSubject.create()

    /** The id of the selected trim, or -1. */
    val selectedTrimId: BehaviorSubject<Int> = BehaviorSubject.createDefault(NO_SELECTION)

    /** Ids of trims kept off the preview while a menu shows its own copy of them. */
    private val hiddenTrimIds = HashSet<Int>()

    private val trimTimeline = object : TrimTimeline {
        override fun setTrimPosition(index: Int, position: Int) {
            // index is the clip's hash and position the transition trim's id.
            trimsById[position]?.let { transitionTrims[index] = it }
        }

        override fun getTrim(index: Int): Trim<*>? = transitionTrims[index]

        override fun computeTrimTime(trim: Trim<*>, totalDuration: Long, originPosition: Long): Long {
            // A transition can't last longer than either of the two clips it joins.
            return minOf(trim.anchor.duration, totalDuration, originPosition).coerceAtLeast(0L)
        }

        override fun release() {
            requestRefresh.onNext(Unit)
        }
    }

    // ===== Media =====

    /** The clips of the main track, in order, and the timeline they make. */
    val mediaRepository: MediaTimelineManager = MediaTimelineManager(trimTimeline, object : MediaPlayInfoProvider {
        override fun getMediaPlayInfo(itemPosition: Int): MediaPlayInfo =
            mediaRepository.getMediaPlayInfos().getOrNull(itemPosition)
                ?: throw IndexOutOfBoundsException("no media at $itemPosition")
    })

    /** Emits the whole clip list each time it changes. */
    val mediaInfoListState: BehaviorSubject<List<MediaPlayInfo>> = BehaviorSubject.createDefault(emptyList())

    /** Emits the hash of a clip each time that clip changes; a new subscriber gets the last one at once. */
    val currentMediaPlayInfoChanged: Subject<Int> = BehaviorSubject.create()

    // ===== Selection =====

    /** The hash of the selected clip, or null when none is selected. */
    var strategyIndex: Int? = null
        private set

    /** Emits the selected clip's hash, or -1 when none is selected. */
    val currentMediaHash: BehaviorSubject<Int> = BehaviorSubject.createDefault(NO_SELECTION)

    /** The id of the last trim selected in a menu (the PIP menu's voice changer: its layer's clip hash), or null. */
    var lastTrimId: Int? = null

    /** The index of the item highlighted on the preview, or null. */
    var lastIndex: Int? = null

    // ===== Position and playback =====

    /** The play position in world time (µs): where the playhead stands. */
    val frameCounter = AtomicLong(0L)

    /** Seek requests to the player, in world time (µs). */
    val seekSubject: Subject<Long> = PublishSubject.create()

    /** The playhead and the end of the timeline; emits on each move and each change of length. */
    val transitionFlow: BehaviorSubject<Timeline2> = BehaviorSubject.createDefault(Timeline2(0L, 0L))

    /** Playhead positions the timeline views commit while the user drags. */
    val positionEvents: Subject<Long> = PublishSubject.create()

    /** true while the player plays. */
    val playState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /** true once the player has a surface and the project's media are prepared. */
    val playerReady: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /** Asks the player to drop its decoders (all with -1, or the one clip by hash). */
    val releaseRequests: Subject<Int> = PublishSubject.create()

    /** Asks the views that draw trims to draw them again. */
    val requestRefresh: Subject<Unit> = PublishSubject.create()

    // ===== Audio editor (the audio sub menu) =====

    /** The length and position of the layer trim being dragged, for the drag label. */
    val layerTrimParam: Subject<unnamed.TrimTimelineLayer.LayerTrimParam> = PublishSubject.create()

    /** The timeline time (us) the user scrolled the audio timeline to. */
    val scrollTimeEvent: Subject<Long> = PublishSubject.create()

    /** A child screen of a sub menu saved its edit: the sub menu expands its control area and closes the child. */
    val submenuSaved: Subject<Unit> = PublishSubject.create()

    /** A replaced sound: (start time us, whether a voice filter was applied, the menu type it belongs to). */
    val onReplace: Subject<Triple<Long, Boolean, EditorMenuType>> = PublishSubject.create()

    // ===== Media sub menu (the clip editing sub menu) =====

    private val transformStart: Subject<Int> = PublishSubject.create()
    private val deletedTrims: Subject<List<Trim<*>>> = PublishSubject.create()
    private val backgroundDialogShown: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val mediaUndoRedoEvents: Subject<Unit> = PublishSubject.create()
    private val mediaReplaced: Subject<MediaPlayInfo> = PublishSubject.create()
    private val reverseProgressEvents: Subject<Float> = PublishSubject.create()
    private val initMediaDone: Subject<Unit> = PublishSubject.create()
    private val segmentationResults: Subject<Boolean> = PublishSubject.create()
    private var userSeeking = false

    /** A transform gesture began on the clip with this hash. */
    fun transformStartSubject(): Subject<Int> = transformStart

    /** The trims that left the project with a removed clip (its decoder and transition trims). */
    fun deletedTrimSubject(): Subject<List<Trim<*>>> = deletedTrims

    /** Whether the background dialog is open over the editor. */
    fun showBackgroundDialog(): BehaviorSubject<Boolean> = backgroundDialogShown

    /** An undo or redo changed the clips. */
    fun mediaUndoRedo(): Subject<Unit> = mediaUndoRedoEvents

    /** A clip was replaced by another file; emits the new clip. */
    fun onMediaReplaced(): Subject<MediaPlayInfo> = mediaReplaced

    /** Progress 0..1 of the running reverse transcode. */
    fun reverseProgress(): Subject<Float> = reverseProgressEvents

    /** The clips of the project are loaded into the player. */
    fun initMediaCompleted(): Subject<Unit> = initMediaDone

    /** The cut-out (segmentation) dialog finished: whether it produced a result. */
    fun segmentationResultSubject(): Subject<Boolean> = segmentationResults

    /** The user moved the playhead on the timeline and the position stream has not caught up yet. */
    fun isSeeking(): Boolean = userSeeking

    fun setUserSeeking(seeking: Boolean) {
        userSeeking = seeking
    }

    /** Whether a trim handle of a clip is being dragged, and which one (left: true). */
    val trimDragState: BehaviorSubject<Pair<Boolean, Boolean?>> = BehaviorSubject.createDefault(false to null)

    fun setTrimDragging(dragging: Boolean, isLeft: Boolean?) = trimDragState.onNext(dragging to isLeft)

    /** Whether the timeline's clips may be trimmed now (a child screen may forbid it). */
    val timelineEditable: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    fun setTimelineEditable(editable: Boolean) = timelineEditable.onNext(editable)

    /** Audio volume of the preview, 0..1. */
    val volumeSubject: BehaviorSubject<Float> = BehaviorSubject.createDefault(1f)

    /** Whether play follows the selected clip only or the whole timeline. */
    var playTarget: MediaTarget = MediaTarget.TIMELINE
        private set

    // ===== Project =====

    /** The id of the open project ("" until one is loaded). */
    var projectId: String = ""

    /** The editor edits a template, not a project of the user's: nothing is saved on exit. */
    var isTemplateMode = false

    /** The project open in the editor (as the editor screen got it), or null before it is set. */
    var project: Project? = null

    /** Whether that project was made just now (not opened from the list). */
    var isNewProject = false

    /** The user deleted the open project from the editor: nothing is saved on exit. */
    var isProjectDeleted = false

    // ===== Phase and menus =====

    var projectPhase: ProjectPhase = ProjectPhase.PLAY
        private set

    val phaseSubject: BehaviorSubject<ProjectPhase> = BehaviorSubject.createDefault(ProjectPhase.PLAY)

    /** Shows, disables or hides the editor's bottom menu bar. */
    val bottomMenuVisibility: BehaviorSubject<VisibilityMode> = BehaviorSubject.createDefault(VisibilityMode.VISIBLE)

    /** Shows or hides the undo/redo bar. */
    val snackbarEvents: BehaviorSubject<VisibilityMode> = BehaviorSubject.createDefault(VisibilityMode.VISIBLE)

    /** true while a progress dialog stands over the editor. */
    val loadingSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /** The progress dialog over the editor (shown or hidden, its texts and progress). */
    val progressDialog: BehaviorSubject<ProgressDisplay> = BehaviorSubject.createDefault(ProgressDisplay())

    /** Progress (0..1) of the load or detection that runs now; the dialog shows it. */
    val loadingProgress: BehaviorSubject<Float> = BehaviorSubject.createDefault(0f)

    /** false while an edit runs that the rest of the screen must wait for. */
    val enabledSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    /** Notification popups the editor shows (title, text, icon). */
    val stateFlow: Subject<NotificationData> = PublishSubject.create()

    /** Auto-caption is running. */
    val captionState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Channels whose Epidemic music licence check failed before an export (empty: the user asked
     * to check the accounts); the editor opens the account settings with them.
     */
    val failedChannels: Subject<List<EpidemicChannel>> = PublishSubject.create()

    /** true while the timeline tray is pulled up to its full height. */
    val timelineExpanded: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /** The part of the timeline play is held to (µs, world time); empty for the whole project. */
    val playRange: BehaviorSubject<LongRange> = BehaviorSubject.createDefault(LongRange.EMPTY)

    // ===== Sizes =====

    /** The project's canvas as the preview shows it: the video surface, the canvas ratio fitted into the preview. */
    val originalSize: SizeCompat get() = getSurfaceSize()

    /** The size of the preview view the canvas is drawn into. */
    var previewSize: SizeCompat = SizeCompat.empty()

    /** The canvas ratio (width / height) picked in the ratio menu and not yet saved to the project. */
    val previewRatio: BehaviorSubject<Double> = BehaviorSubject.create()

    /** Emits the preview surface's size each time it changes. */
    val surfaceSize: BehaviorSubject<SizeCompat> = BehaviorSubject.createDefault(SizeCompat.empty())

    /** Where the preview surface stands on screen (px); the editor's player view sets it once laid out. */
    var pipRect: Rect? = null

    /** The editor's player view, while it is attached (it sets itself here). */
    var playerHost: PlayerHost? = null

    // ===== Export settings =====

    /** The resolution (px of the frame's short side) the project is exported at. */
    var exportResolution: Int = Resolution.DEFAULT.resolution
        private set

    /** The frame rate the project is exported at. */
    var exportFps: Int = FrameRate.DEFAULT.fps
        private set

    fun setExportResolution(resolution: Int) {
        exportResolution = resolution
    }

    fun setExportFps(fps: Int) {
        exportFps = fps
    }

    // ===== Setup =====

    /** Runs once Dagger has set every injected field. */
    @Inject
    fun setupSubscriptions() {
        // The media repository's start time is the playhead: it and the timeline's end come here.
        mediaRepository.observeTimeline()
            .subscribe({ timeline ->
                frameCounter.set(timeline.timeline)
                transitionFlow.onNext(timeline)
            }, Throwable::printStackTrace)
            .addTo(disposables)
        mediaRepository.observeMediaPlayInfo()
            .subscribe({ currentMediaPlayInfoChanged.onNext(it.info.hash) }, Throwable::printStackTrace)
            .addTo(disposables)
        mediaRepository.observeMediaModifyEnd()
            .subscribe({ mediaInfoListState.onNext(mediaRepository.copyMediaPlayInfos()) }, Throwable::printStackTrace)
            .addTo(disposables)
        // A play asked for before the clips were loaded found nothing in the player: it is asked again once they are in.
        initMediaDone
            .filter { isPlaying() && !player.isPlaying }
            .subscribe({ seekSubject.onNext(frameCounter.get()) }, Throwable::printStackTrace)
            .addTo(disposables)
        loadingProgress
            .distinctUntilChanged()
            .subscribe({ progress ->
                val shown = progressDialog.value
                if (shown != null && shown.show && shown.progress != progress) {
                    progressDialog.onNext(shown.copy(progress = progress))
                }
            }, Throwable::printStackTrace)
            .addTo(disposables)
        positionEvents
            .subscribe({ applyPlaybackPosition(it) }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    override fun onCleared() {
        disposables.dispose()
        releasePlayer()
        player.release()
        super.onCleared()
    }

    // ===== Media queries =====

    fun getMediaPlayInfos(): List<MediaPlayInfo> = mediaRepository.getMediaPlayInfos()

    fun getMediaPlayInfo(index: Int): MediaPlayInfo? = mediaRepository.getMediaPlayInfoAt(index)

    /** The clip with the given hash, or null. */
    fun findMediaPlayInfo(hash: Int): MediaPlayInfo? = mediaRepository.getMediaPlayInfoByHash(hash)

    /** The selected clip, or null. */
    val currentPlayInfo: MediaPlayInfo?
        get() = strategyIndex?.let { mediaRepository.getMediaPlayInfoByHash(it) }

    /** The clip under the playhead. */
    fun getPlayingMediaPlayInfo(): MediaPlayInfo? =
        getMediaPlayInfos().firstOrNull { frameCounter.get() in it.offsetTimeUs until it.worldEndTimeUs }
            ?: getMediaPlayInfos().lastOrNull()

    /** The length of the project (µs). */
    val projectDurationUs: Long
        get() = mediaRepository.getEndTimeUs()

    // ===== Selection =====

    /** Selects the clip with the given hash; null or -1 clears the selection. */
    fun setSelectedInfo(hash: Int?) {
        val selected = hash?.takeIf { it != NO_SELECTION && mediaRepository.getMediaPlayInfoByHash(it) != null }
        strategyIndex = selected
        currentMediaHash.onNext(selected ?: NO_SELECTION)
    }

    /** Selects the clip; with [notify] its edited info is stored and told on (timeline, player, undo stack), as updateTransform does. */
    fun setInfoSelected(info: MediaPlayInfo?, notify: Boolean = false) {
        setSelectedInfo(info?.hash)
        if (notify && info != null) updateMediaPlayInfo(info)
    }

    fun getSelectedHash(): Int? = strategyIndex

    // ===== Trims =====

    fun getTrims(): List<Trim<*>> = trimsById.values.toList()

    fun findTrimById(id: Int): Trim<*>? = trimsById[id]

    fun findTrim(id: Int, type: TrimType): Trim<*>? = trimsById[id]?.takeIf { it.type == type }

    /** The trim of the given type linked to the clip with the given hash, or null. */
    fun findTrimByType(mediaHash: Int, type: TrimType): Trim<*>? =
        if (type == TrimType.Transition) transitionTrims[mediaHash]
        else trimsById.values.firstOrNull { it.type == type && it.anchor.mediaKey == mediaHash }

    fun findTrimByFilter(filter: (Trim<*>) -> Boolean): Trim<*>? = trimsById.values.firstOrNull(filter)

    /** A moment of the world timeline (µs) that the filter of [setFilter] is asked about. */
    class TimelineEntry(val timestamp: Long)

    /** Set by the pip editor after a resize: which moments lie inside the resized pip. */
    var timelineFilter: (TimelineEntry) -> Boolean = { true }
        private set

    fun setFilter(filter: (TimelineEntry) -> Boolean) {
        timelineFilter = filter
    }

    fun findTrimsByType(type: TrimType): List<Trim<*>> = trimsById.values.filter { it.type == type }

    /** Adds the trim, or replaces the one with its id; a transition is linked to its clip. */
    fun upsertTrim(mediaKey: Int, trim: Trim<*>) {
        trimsById[trim.id] = trim
        if (trim.type == TrimType.Transition) transitionTrims[mediaKey] = trim
        // The frame manager holds the same trims: the preview's layers of each frame are built from its stores.
        trimManager.getStoresForType(trim.type).forEach { store -> store.trims.removeAll { it.id == trim.id } }
        trimManager.addTrims(listOf(trim))
        trimManager.syncTimeBase()
        editorHostState.eventStack?.replaceTrim(trim)
        trimChanges.onNext(trim to false)
    }

    fun updateTrim(trim: Trim<*>) = upsertTrim(trim.anchor.mediaKey, trim)

    fun removeTrim(trim: Trim<*>) {
        trimsById.remove(trim.id) ?: return
        transitionTrims.entries.removeAll { it.value.id == trim.id }
        trimManager.getStoresForType(trim.type).forEach { store -> store.trims.removeAll { it.id == trim.id } }
        editorHostState.eventStack?.recordTrim(trim)
        trimChanges.onNext(trim to true)
    }

    fun removeTrims(filter: (Trim<*>) -> Boolean) {
        trimsById.values.filter(filter).forEach { removeTrim(it) }
    }

    /**
     * The first time at or after [fromUs] where a trim of [type] can start without covering
     * another trim of that type, within the project.
     */
    fun findNextFreeTime(fromUs: Long, type: TrimType): Long {
        var time = fromUs.coerceAtLeast(0L)
        val sameType = findTrimsByType(type).sortedBy { it.anchor.startPresentationTimeUsInWorld }
        for (trim in sameType) {
            if (trim.anchor.contains(time)) time = trim.anchor.endPresentationTimeUs + 1
        }
        return time.coerceAtMost(projectDurationUs)
    }

    fun removeTrimById(id: Int) {
        trimsById[id]?.let { removeTrim(it) }
    }

    fun findTrims(filter: (Trim<*>) -> Boolean): List<Trim<*>> = trimsById.values.filter(filter)

    /** The trim that stands for the clip itself on the main track. */
    fun findDecoderTrim(info: MediaPlayInfo): DecoderTrim? =
        trimsById.values.firstOrNull { it is DecoderTrim && it.source.infoHash == info.hash } as DecoderTrim?

    val audioTrims: List<AudioTrim>
        get() = trimsById.values.filterIsInstance<AudioTrim>()

    fun addAudioTrim(trim: AudioTrim) = upsertTrim(trim.anchor.mediaKey, trim)

    /** Replaces the audio trim with the same id and tells the timeline to redraw it. */
    /**
     * Adds a sound made from a file (a TTS voice-over): the part [startTimeInSourceUs] to
     * [endTimeInSourceUs] of [sourcePath] plays at [startTimeUs] on the timeline for [durationUs],
     * at [originalVolume]; [callback] gets the new trim once it is in. The trim keeps what its
     * source holds; the other values only describe the request.
     */
    fun addAudioTrim(
        creationTime: Long,
        sourcePath: String,
        trimName: String,
        startTimeUs: Long,
        durationUs: Long,
        startTimeInSourceUs: Long,
        endTimeInSourceUs: Long,
        originDurationUs: Long,
        speed: Double = 1.0,
        frontCutWhenSpeedUp: Boolean = false,
        senseVoiceComplete: Boolean = false,
        audioType: AudioTrim.AudioType,
        trackColor: Int,
        sourceId: Long? = null,
        internalSourceType: AudioTrim.InternalSourceType = AudioTrim.InternalSourceType.NONE,
        internalSourceId: Long? = null,
        ttsText: String? = null,
        ttsVoiceId: Long? = null,
        ttsSpeedRate: String? = null,
        originalVolume: Double,
        useFadeIn: Boolean = false,
        useFadeOut: Boolean = false,
        callback: (AudioTrim) -> Unit
    ) {
        val anchor = Anchor.TimeBaseBuilder(startPresentationTimeUsInWorld = startTimeUs, duration = durationUs).build()
        val source = AudioTrim.Source(
            creationTime, sourcePath, trimName, startTimeInSourceUs,
            endTimeInSourceUs - startTimeInSourceUs, originDurationUs, originalVolume, useFadeIn, useFadeOut
        ).also {
            it.audioType = audioType
            it.speed = speed
            it.internalSourceType = internalSourceType
            it.ttsText = ttsText
            it.ttsUISpeed = ttsSpeedRate?.toDoubleOrNull()
        }
        val trim = AudioTrim(anchor, source).also { it.color = trackColor }
        addAudioTrim(trim)
        callback(trim)
    }

    fun updateAudioTrim(trim: AudioTrim, updateAmpTimeline: Boolean = false) {
        upsertTrim(trim.anchor.mediaKey, trim)
        onEditableTrim.onNext(EditableTrimEvent.Update(trim, updateAmpTimeline))
    }

    fun removeAudioTrim(id: Int) {
        (trimsById[id] as? AudioTrim)?.let { removeTrim(it) }
    }

    /** Selects the trim with [id]; deselecting the selected one clears the selection. */
    fun setTrimSelected(id: Int, selected: Boolean) {
        if (selected) {
            lastTrimId = id
            selectedTrimId.onNext(id)
        } else if (selectedTrimId.value == id) {
            selectedTrimId.onNext(NO_SELECTION)
        }
    }

    fun selectTrim(trim: Trim<*>?) {
        if (trim == null) selectedTrimId.onNext(NO_SELECTION) else setTrimSelected(trim.id, true)
    }

    fun getSelectedTrim(): Trim<*>? = selectedTrimId.value?.let { trimsById[it] }

    /**
     * Keeps the matching trims off the preview until [showTrims]. No refresh is asked: it reloads
     * the open menu's timeline, which clears the menu's selection (the effect menu's replace keeps
     * the replaced effect selected until its chooser's OK).
     */
    fun hideTrims(filter: (Trim<*>) -> Boolean) {
        trimsById.values.filter(filter).forEach { hiddenTrimIds.add(it.id) }
    }

    fun showTrims() {
        hiddenTrimIds.clear()
        requestRefresh.onNext(Unit)
    }

    fun isTrimHidden(trim: Trim<*>): Boolean = trim.id in hiddenTrimIds

    /** Takes the given trims as changed: stores them and has the views draw them again. */
    fun refreshTrims(trims: List<Trim<*>>) {
        trims.forEach { upsertTrim(it.anchor.mediaKey, it) }
        requestRefresh.onNext(Unit)
    }

    // ===== Media edits =====

    /** Puts the changed clip back in the list and lays the timeline out again. */
    fun updateMediaPlayInfo(info: MediaPlayInfo, notify: Boolean = true) {
        mediaRepository.upsertMediaPlayInfo(info, applyTimeline = true, shouldOrder = false, notifyTimeline = notify)
        if (notify) mediaRepository.notifyMediaPlayInfo(info.hash)
    }

    fun updateMediaInfos(infos: List<MediaPlayInfo>) {
        mediaRepository.updateMediaPlayInfos(infos)
        mediaInfoListState.onNext(mediaRepository.copyMediaPlayInfos())
    }

    /** Has the views and the player take the clip with the given hash again. */
    fun refreshMedia(hash: Int) {
        mediaRepository.notifyMediaPlayInfo(hash)
        releaseMediaPlayer(hash)
    }

    /** Removes the clip with the given hash from the main track. */
    fun removeMedia(hash: Int): Boolean {
        val removed = mediaRepository.getMediaPlayInfoByHash(hash) ?: return false
        transitionTrims.remove(hash)?.let { removeTrim(it) }
        findDecoderTrim(removed)?.let { removeTrim(it) }
        mediaRepository.removeMediaPlayInfo(hash, notifyTimeline = true)
        if (strategyIndex == hash) setSelectedInfo(null)
        mediaInfoListState.onNext(mediaRepository.copyMediaPlayInfos())
        releaseMediaPlayer(hash)
        return true
    }

    /** Plays the clip backwards from [reversedPath], or forwards again. */
    fun setReverse(hash: Int, reverse: Boolean, reversedPath: String? = null): MediaPlayInfo? {
        val info = if (reverse && reversedPath != null) {
            mediaRepository.reversePlayMediaPlayInfo(hash, reversedPath)
        } else {
            mediaRepository.unReversePlayMediaPlayInfo(hash)
        } ?: return null
        refreshMedia(hash)
        return info
    }

    /** Sets the clip's speed; returns the speed it had before. */
    fun applySpeed(hash: Int, speed: Double): Double? {
        val (previous, _) = mediaRepository.setMediaPlayInfoSpeed(hash, speed) ?: return null
        mediaRepository.applyTimelineFrom(true)
        refreshMedia(hash)
        return previous
    }

    /** Mutes the clip or gives it its sound back; returns the amp rates before and after. */
    fun toggleMute(hash: Int): Pair<Double, Double>? =
        mediaRepository.toggleMute(hash)?.also { refreshMedia(hash) }

    fun setAudioAmpRate(hash: Int, rate: Double, mute: Boolean? = null): Pair<Double, Double>? =
        mediaRepository.setAudioAmpRate(hash, rate, mute)?.also { refreshMedia(hash) }

    /**
     * Moves the clip's start ([isStart]) or end to [timeUs] of its source; the timeline after it
     * moves with it. Returns the clip, the time (us) the playhead moves to and the clip's trim before the cut.
     */
    fun cutMedia(hash: Int, timeUs: Long, isStart: Boolean): Triple<MediaPlayInfo, Long, TrimInfo>? {
        val result = mediaRepository.trimMediaPlayInfo(hash, timeUs, isStart) ?: return null
        mediaRepository.applyTimelineFrom(true)
        seekTo(result.second)
        return result
    }

    // ===== Position and playback =====

    /** Moves the playhead to [timeUs] (world time) and asks the player to show that frame. */
    fun seekTo(timeUs: Long) = seekPlayback(timeUs, force = true)

    /**
     * Seeks, pausing first unless [autoPlay]. With [force] the timeline applies the position even
     * where the playhead already stands. [onDone] runs on the UI thread once the position is set.
     */
    fun seekPlayback(timeUs: Long, force: Boolean = false, autoPlay: Boolean = false, onDone: (() -> Unit)? = null) {
        if (!autoPlay) setPlaybackLocked()
        val time = timeUs.coerceIn(0L, projectDurationUs.coerceAtLeast(0L))
        frameCounter.set(time)
        SeekCommand(force, this, time, onDone).invoke()
        seekSubject.onNext(time)
        if (autoPlay) play()
    }

    /** Takes a playhead position from the timeline view: the player is not asked to seek. */
    fun applyPlaybackPosition(timeUs: Long) {
        frameCounter.set(timeUs)
        mediaRepository.setStartTimeUs(timeUs)
    }

    /** Seeks to [offsetUs] inside the clip with the given hash. */
    fun seekToMedia(hash: Int, offsetUs: Long = 0L, select: Boolean = true, pause: Boolean = true) {
        val info = mediaRepository.getMediaPlayInfoByHash(hash) ?: return
        if (pause) setPlaybackLocked()
        if (select) setSelectedInfo(hash)
        seekTo(info.offsetTimeUs + offsetUs)
    }

    fun isPlaying(): Boolean = playState.value == true

    fun isPlayerReady(): Boolean = playerReady.value == true

    fun play() {
        if (!isPlayerReady()) return
        if (frameCounter.get() >= projectDurationUs) seekTo(0L)
        playState.onNext(true)
    }

    /**
     * The media bar's skip buttons: to the start of the clip before the playhead ([prev][MediaControlBar.SeekClip.prev])
     * or of the next clip; a long press goes to the project's start or end.
     */
    fun seekToClip(seekClip: MediaControlBar.SeekClip) {
        val now = frameCounter.get()
        val target = if (seekClip.longClick) {
            if (seekClip.prev) 0L else projectDurationUs
        } else {
            val starts = getMediaPlayInfos().map { it.offsetTimeUs }
            if (seekClip.prev) starts.lastOrNull { it < now } ?: 0L else starts.firstOrNull { it > now } ?: projectDurationUs
        }
        seekTo(target)
    }

    /** Stops play and keeps the playhead where it is. */
    fun setPlaybackLocked() {
        if (isPlaying()) playState.onNext(false)
    }

    fun togglePlayback() {
        if (isPlaying()) setPlaybackLocked() else play()
    }

    /** Stops play and has the player drop every decoder. */
    fun releasePlayer() {
        setPlaybackLocked()
        releaseRequests.onNext(ALL_MEDIA)
    }

    /** Has the player drop the decoder of one clip (e.g. after its file changed). */
    fun releaseMediaPlayer(hash: Int) {
        releaseRequests.onNext(hash)
    }

    fun setPlayerReady(ready: Boolean) = playerReady.onNext(ready)

    fun setPlayTarget(target: MediaTarget) {
        playTarget = target
    }

    /** Holds play to [startUs]..[endUs] and puts the playhead at its start. */
    fun setPlaybackRange(startUs: Long, endUs: Long) {
        playRange.onNext(startUs..endUs)
        seekTo(startUs)
    }

    fun clearPlaybackRange() = playRange.onNext(LongRange.EMPTY)

    /**
     * Draws the preview again at [timeUs] (-1: where the playhead stands); play goes on only with
     * [keepPlaying]. [onComplete] runs once the request is out.
     */
    fun refreshPlayer(
        timeUs: Long = -1L,
        delayMs: Long = 0L,
        keepPlaying: Boolean = false,
        forceSeek: Boolean = false,
        onComplete: (() -> Unit)? = null
    ) {
        val wasPlaying = isPlaying()
        if (!keepPlaying) setPlaybackLocked()
        val target = if (timeUs < 0) frameCounter.get() else timeUs
        val send = {
            requestRefresh.onNext(Unit)
            seekPlayback(target, force = forceSeek || timeUs < 0, autoPlay = keepPlaying && wasPlaying)
            onComplete?.invoke()
        }
        if (delayMs > 0) {
            Observable.timer(delayMs, java.util.concurrent.TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ send() }, Throwable::printStackTrace)
                .addTo(disposables)
        } else {
            send()
        }
    }

    /**
     * The menus' form of [refreshPlayer]: redraws at [timeUs] (-1: the playhead) after [delayMs];
     * play goes on only with [autoPlay]; [force] seeks even to the same frame.
     */
    fun applyTimeRange(
        timeUs: Long = -1L,
        delayMs: Long = 0L,
        autoPlay: Boolean = false,
        force: Boolean = false,
        onComplete: (() -> Unit)? = null
    ) = refreshPlayer(timeUs, delayMs, keepPlaying = autoPlay, forceSeek = force, onComplete = onComplete)

    /** Draws the frame under the playhead again; play goes on only with [keepPlaying]. */
    fun refreshPreview(keepPlaying: Boolean = false) = refreshPlayer(keepPlaying = keepPlaying)

    // ===== Phase =====

    /** The editor menu open now. */
    var editorMenuType: EditorMenuType = EditorMenuType.NONE
        private set

    val menuTypeSubject: BehaviorSubject<EditorMenuType> = BehaviorSubject.createDefault(EditorMenuType.NONE)

    /** The button or mode the editor's menu bar shows. */
    val editorMenu: BehaviorSubject<EditorMenuItem> = BehaviorSubject.create()

    /** The message the export screen shows while encoding, when the phase change gave one. */
    var encodingMessageResId: Int? = null
        private set

    /**
     * Puts the screen in [phase] with [menuType] open. Leaving play pauses the player. For
     * ENCODING, [msgResId] is the message the export screen shows.
     */
    fun setPhase(phase: ProjectPhase, menuType: EditorMenuType = EditorMenuType.NONE, msgResId: Int? = null) {
        if (phase != ProjectPhase.PLAY) setPlaybackLocked()
        encodingMessageResId = if (phase == ProjectPhase.ENCODING) msgResId else null
        projectPhase = phase
        setMenuType(menuType)
        phaseSubject.onNext(phase)
    }

    fun setMenuType(type: EditorMenuType) {
        editorMenuType = type
        menuTypeSubject.onNext(type)
    }

    fun setEditorMenu(item: EditorMenuItem) = editorMenu.onNext(item)

    // ===== Undo steps =====

    /** Each edit that makes an undo step, with the label the undo bar shows for it. */
    val stackChanges: Subject<EditorLabel> = PublishSubject.create()

    fun onStackChanged(label: EditorLabel) = stackChanges.onNext(label)

    fun setLoading(loading: Boolean) = loadingSubject.onNext(loading)

    /**
     * Shows or hides the progress dialog. A cancelable dialog calls [cancelInvoke] on cancel and
     * closes when it returns true.
     */
    fun showProgressDialog(
        show: Boolean,
        title: String = "",
        desc: String = "",
        progress: Float = 0f,
        cancelable: Boolean = false,
        cancelInvoke: (() -> Boolean)? = null
    ) {
        progressDialog.onNext(
            ProgressDisplay(
                title = title,
                desc = desc,
                progress = progress,
                show = show,
                cancelInvoke = if (cancelable) cancelInvoke ?: { true } else cancelInvoke
            )
        )
        loadingProgress.onNext(progress)
        loadingSubject.onNext(show)
    }

    fun hideProgressDialog() = showProgressDialog(false)

    /**
     * A long job over the editor (auto-caption, audio extraction) starts or ends: while [running],
     * the progress dialog shows [title], [desc] and [progress]; a [cancelable] one calls
     * [onCancel] when cancelled.
     */
    fun setCaptionState(
        running: Boolean,
        title: String? = null,
        desc: String? = null,
        progress: Float = 0f,
        cancelable: Boolean = false,
        onCancel: (() -> Boolean)? = null
    ) {
        captionState.onNext(running)
        if (running || progressDialog.value?.show == true) {
            showProgressDialog(running, title.orEmpty(), desc.orEmpty(), progress, cancelable || onCancel != null, onCancel)
        }
    }

    fun reportFailedChannels(channels: List<EpidemicChannel>) = failedChannels.onNext(channels)

    fun getEnabledSubject(): Subject<Boolean> = enabledSubject

    fun isTimelineExpanded(): Boolean = timelineExpanded.value == true

    fun setTimelineExpanded(expanded: Boolean) = timelineExpanded.onNext(expanded)


    // ===== Sizes =====

    fun getSurfaceSize(): SizeCompat = surfaceSize.value ?: SizeCompat.empty()

    fun setSurfaceSize(size: SizeCompat) = surfaceSize.onNext(size)

    /** Moves the playhead to [timeUs] and, with [open], puts the editor there with [menuType] open. */
    fun postMenuState(timeUs: Long, open: Boolean, menuType: EditorMenuType) {
        seekTo(timeUs)
        if (open) setPhase(ProjectPhase.EDITOR, menuType)
    }

    // ===== Toasts and dialogs =====

    /** Toasts the editor shows over the preview. */
    val toastSubject: Subject<ToastDisplay> = PublishSubject.create()

    fun showToast(message: String) {
        toastSubject.onNext(ToastDisplay(type = ToastDisplay.DisplayType.TOP, desc = message))
    }

    /** Confirm dialogs for the editor's screen to show (ConfirmDialog(builder).show()). */
    val dialogEvent: Subject<ConfirmDialog.Builder> = PublishSubject.create()

    /** The project's media once they are in: each non-empty list of them. */
    val initializedItems: Observable<List<MediaPlayInfo>>
        get() = mediaInfoListState.filter { it.isNotEmpty() }

    /** The selected trim, or null. */
    @get:JvmName("selectedTrimValue")
    val selectedTrim: Trim<*>?
        get() = getSelectedTrim()

    /** Selects the trim with [id]; null (or an id not in the project) clears the selection. */
    fun setSelectedTrimId(id: Int?) = selectTrim(id?.let { trimsById[it] })

    /** The slider values of the selected effect sticker, each time the editor changes them. */
    val sliderStrengthRelay: Subject<List<EffectAdjustItem>> = PublishSubject.create()

    /**
     * The strength (0..1) the favorites panel's filter slider is moved to; the preview is drawn
     * again with it (the panel stores it in the filter strengths as it goes).
     */
    val speedSubject: Subject<Float> = PublishSubject.create<Float>().also { strengths ->
        strengths.subscribe { requestRefresh.onNext(Unit) }
    }

    /** The project cover picked for the project; null until one is (the timeline's cover button then draws the first frame). */
    var coverBitmap: android.graphics.Bitmap? = null

    /** The sub menu item selected under the editor menu (the audio editor selects it; the timeline navigators read it). */
    val subMenu: BehaviorSubject<EditorMenuItem> = BehaviorSubject.createDefault(EditorMenuItem.NoneButton())

    fun selectSubMenu(item: EditorMenuItem) = subMenu.onNext(item)

    /** Trim and media list changes (replace/remove) for the editor's screens (the track motion menu follows the trims). */
    val stack = com.quavetia.stuckyi.stack.StackChangeBus()

    companion object {
        const val NO_SELECTION = -1
        const val ALL_MEDIA = -1
    }

    /** Highlights the item with this index on the preview (null: none). */
    fun setHighlightedIndex(index: Int?) { lastIndex = index }

    /** Seeks while the user scrubs an audio trim's wave: never past [maxTimeUs], the trim's end. */
    fun seekWithinTrim(targetTimeUs: Long, maxTimeUs: Long) =
        seekPlayback(minOf(targetTimeUs, maxTimeUs), force = true)

    /** Shows the frame at [targetTimeUs] while scrubbing; a seek from the user is applied even in place. */
    fun seekPreview(targetTimeUs: Long, fromUser: Boolean) = seekPlayback(targetTimeUs, force = fromUser)

    /**
     * Which cover trims the player shows: none in the editor (NONE), the cover's (COVER), or the
     * preview while the cover editor is open (it sets PREVIEW on entry and COVER again on every exit).
     */
    val coverTrimTypes: BehaviorSubject<com.quavetia.plugin.media.model.component.CoverTrimType> =
        BehaviorSubject.createDefault(com.quavetia.plugin.media.model.component.CoverTrimType.NONE)

    /**
     * The project's cover preview trim (the cover edit page's framing of the video); while the
     * project has none, a new one over the canvas, which the page's Fit, Fill, Close or OK stores.
     */
    fun findPreviewTrim(): com.quavetia.stuckyi.media.model.PreviewTrim? =
        trimsById.values.filterIsInstance<com.quavetia.stuckyi.media.model.PreviewTrim>().firstOrNull()
            ?: com.quavetia.stuckyi.media.model.PreviewTrim(
                com.quavetia.stuckyi.media.model.PreviewTrim.Source(originalSize, originalSize, com.quavetia.plugin.media.model.VideoTransform()),
                expressionType = com.quavetia.plugin.media.model.component.TrimExpressionType.DRAWER,
                projectIdHashCode = projectId.hashCode(),
            )

    // ===== What the preview shows and the taps on it =====

    /** The expression group the player drew last, with the size it drew it at. */
    val resultFlow: BehaviorSubject<Pair<unnamed.TrimExpressionGroup, SizeCompat>> = BehaviorSubject.create()

    /** A decoration picked on the preview (null: none), with whether it stands inside another. */
    val onDecorationSelected: Subject<Pair<Trim<*>?, Boolean>> = PublishSubject.create()

    /** The navigation bar's full-screen button was tapped. */
    val fullClick: Subject<Unit> = PublishSubject.create()

    // ===== Menu edit sessions: what a menu left without submit puts back =====

    /** Copies of the clips and trims as they were when the editor went into a menu or an edit was last kept. */
    private var sessionMedia: List<MediaPlayInfo>? = null
    private var sessionTrims: List<Trim<*>>? = null

    private fun keepEditState() {
        sessionMedia = mediaRepository.copyMediaPlayInfos()
        sessionTrims = trimsById.values.map { it.copy() }
    }

    /**
     * A menu is left: with [discard] the clips and trims go back to how they were when it opened
     * (or when an edit was last kept); the preview is drawn again either way.
     */
    fun clearEditState(discard: Boolean) {
        val media = sessionMedia
        val trims = sessionTrims
        if (discard && media != null && trims != null) {
            mediaRepository.replaceAllMediaPlayInfos(media.map { it.copy(true) })
            mediaRepository.applyTimelineFrom(true)
            mediaInfoListState.onNext(mediaRepository.copyMediaPlayInfos())
            trimsById.values.toList().forEach { removeTrim(it) }
            trims.forEach { upsertTrim(it.anchor.mediaKey, it.copy()) }
        }
        refreshPlayer()
    }

    /** Stops play and lifts a held play range; with [force] the preview is drawn again at the playhead. */
    fun clearPlayback(force: Boolean) {
        setPlaybackLocked()
        clearPlaybackRange()
        if (force) refreshPlayer(forceSeek = true)
    }

    // ===== Layer trims moved on the timeline navigators =====

    /** Where the selected item starts (µs, world time): the trim with id [hash] when [isTrim], else the clip with that hash. */
    fun resolveTrimStart(hash: Int, isTrim: Boolean): Long =
        if (isTrim) findTrimById(hash)?.anchor?.startPresentationTimeUsInWorld ?: 0L
        else findMediaPlayInfo(hash)?.offsetTimeUs ?: 0L

    /** The navigator moved the playhead on the trim [trimId] to [timeUs]: that trim is selected there. */
    fun applyTrimTime(trimId: Int, timeUs: Long) {
        setSelectedTrimId(trimId)
        seekTo(timeUs)
    }

    // ===== Motion (clip animation) edits: the motion menus try packs, then submit or leave =====

    /** The motion model each clip had before this menu session changed it (key: pip flag and clip hash). */
    private val motionOriginals = LinkedHashMap<Pair<Boolean, Int>, com.quavetia.stuckyi.media.model.AnimationModel?>()

    /** Clips whose model was set while trying packs and not yet kept. */
    private val pendingMotionKeys = HashSet<Pair<Boolean, Int>>()

    private fun motionTrim(isPip: Boolean, hash: Int): Trim<*>? =
        if (isPip) pipTrims.firstOrNull { it.source.mediaPlayInfo.hash == hash }
        else mediaRepository.getMediaPlayInfoByHash(hash)?.let { findDecoderTrim(it) }

    private fun motionModelOf(trim: Trim<*>): com.quavetia.stuckyi.media.model.AnimationModel? = when (trim) {
        is com.quavetia.stuckyi.media.model.PipTrim -> trim.source.motionModel
        is DecoderTrim -> trim.source.motionModel as? com.quavetia.stuckyi.media.model.AnimationModel
        else -> null
    }

    /** Sets the clip's model, remembering the one it had when this session first changed it. */
    private fun setMotionModel(isPip: Boolean, hash: Int, model: com.quavetia.stuckyi.media.model.AnimationModel?): Boolean {
        val trim = motionTrim(isPip, hash) ?: return false
        val key = isPip to hash
        if (key !in motionOriginals) motionOriginals[key] = motionModelOf(trim)
        when (trim) {
            is com.quavetia.stuckyi.media.model.PipTrim -> trim.source.motionModel = model
            is DecoderTrim -> trim.source.motionModel = model
        }
        updateTrim(trim)
        return true
    }

    private fun applyMotionModels(isPip: Boolean, models: Map<Int, com.quavetia.stuckyi.media.model.AnimationModel>) {
        models.forEach { (hash, model) ->
            if (setMotionModel(isPip, hash, model)) pendingMotionKeys.remove(isPip to hash)
        }
        refreshPlayer()
    }

    /** Keeps each clip's (by hash) motion model on its main-track trim as an edit. */
    fun applyTrackAnimations(models: Map<Int, com.quavetia.stuckyi.media.model.AnimationModel>) = applyMotionModels(false, models)

    /** Keeps each pip's (by clip hash) motion model on its pip trim as an edit. */
    fun applyPipAnimations(models: Map<Int, com.quavetia.stuckyi.media.model.AnimationModel>) = applyMotionModels(true, models)

    /** Sets the clip's model while the user tries packs; not kept until [commitEdits]. */
    fun updateTrackAnimation(info: MediaPlayInfo, model: com.quavetia.stuckyi.media.model.AnimationModel, keepPlaying: Boolean) {
        if (setMotionModel(false, info.hash, model)) pendingMotionKeys.add(false to info.hash)
        refreshPlayer(keepPlaying = keepPlaying)
    }

    /** The pip form of [updateTrackAnimation]. */
    fun updatePipAnimation(info: MediaPlayInfo, model: com.quavetia.stuckyi.media.model.AnimationModel, keepPlaying: Boolean) {
        if (setMotionModel(true, info.hash, model)) pendingMotionKeys.add(true to info.hash)
        refreshPlayer(keepPlaying = keepPlaying)
    }

    /** Plays [startUs]..[endUs] once; the clips of [preloadHashes] are handed to the player again first. */
    fun previewTrackRange(startUs: Long, endUs: Long, keepPlaying: Boolean, preloadHashes: Set<Int>) {
        preloadHashes.forEach { mediaRepository.notifyMediaPlayInfo(it) }
        previewPipRange(startUs, endUs, keepPlaying)
    }

    /** Plays [startUs]..[endUs] once (play stops at its end). */
    fun previewPipRange(startUs: Long, endUs: Long, keepPlaying: Boolean) {
        if (!keepPlaying) setPlaybackLocked()
        setPlaybackRange(startUs, endUs)
        play()
    }

    /** Whether models were set while trying packs and are not kept yet. */
    fun hasPendingEdits(): Boolean = pendingMotionKeys.isNotEmpty()

    /** Keeps the models tried so far as edits of this session. */
    fun commitEdits() = pendingMotionKeys.clear()

    /** Ends the session: with [restore], each clip gets back the model it had before the session. */
    fun revertEdits(restore: Boolean) {
        val originals = motionOriginals.toList()
        motionOriginals.clear()
        pendingMotionKeys.clear()
        if (!restore) return
        originals.forEach { (key, model) -> setMotionModel(key.first, key.second, model) }
        motionOriginals.clear()
        refreshPlayer()
    }

    /** An undo step was made of the session's edits: they are kept, nothing is reverted any more. */
    init {
        stackChanges.subscribe({ motionOriginals.clear(); pendingMotionKeys.clear() }, Throwable::printStackTrace)
            .addTo(disposables)
        // The state a menu's cancel puts back: taken when the editor goes into a menu and after each kept edit.
        phaseSubject.distinctUntilChanged()
            .filter { it == ProjectPhase.EDITOR }
            .subscribe({ keepEditState() }, Throwable::printStackTrace)
            .addTo(disposables)
        stackChanges.subscribe({ keepEditState() }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /**
     * The editor came to the front: when a finish-your-project push chain runs ([isShownNest]) for
     * this very project ([pushProjectId]), the user is back at it and the chain stops.
     */
    fun applyTitle(pushProjectId: String?, isShownNest: Boolean) {
        if (isShownNest && !pushProjectId.isNullOrEmpty() && pushProjectId == projectId) {
            localPushScheduler.resetPush()
        }
    }

    /**
     * A menu is left without submit: with [apply] the edits it kept as pending (tried motion
     * models) are put back as they were when it opened, else only forgotten; with [resetToEmpty]
     * no trim is being edited any more.
     */
    fun setEditingFlags(apply: Boolean = false, resetToEmpty: Boolean = false) {
        revertEdits(apply)
        if (resetToEmpty) onEditableTrim.onNext(EditableTrimEvent.Empty)
    }

    // ===== Preview of a chosen item over a part of the timeline (the favorites panel) =====

    /** The play position as the player keeps it (µs, world time). */
    fun getCurrentPosition(): AtomicLong = frameCounter

    /** The id of the selected trim, or null. */
    fun getSelectedTrimId(): Int? = selectedTrimId.value?.takeIf { it != NO_SELECTION }

    fun removeTrimsByIds(ids: List<Int>) = ids.forEach { removeTrimById(it) }

    /** true while a chosen item is previewed over its part of the timeline. */
    private val favoriteProjectProgress: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    fun getFavoriteProjectProgress(): Subject<Boolean> = favoriteProjectProgress

    /** Plays [startUs]..[endUs], held to that range, to preview what was chosen there. */
    fun prepareTimeline(startUs: Long, endUs: Long) {
        setPlaybackRange(startUs, endUs)
        play()
    }

    /** Ends the preview: play stops and is no longer held to its range. */
    fun stopTimelinePreview() {
        setPlaybackLocked()
        clearPlaybackRange()
    }

    /** Whether play goes on by itself now. */
    fun isAutoPlay(): Boolean = isPlaying()

    /** Puts the playhead at [timeUs] without asking the player to seek. */
    fun updateStart(timeUs: Long) = applyPlaybackPosition(timeUs)

    /** Draws the preview again from [timeUs], play going on if it played. */
    fun sweepWave(timeUs: Long) = refreshPlayer(timeUs, keepPlaying = true)

    /** Times whose frame is drawn again after a trim drawn into it changed (a key frame was added or removed). */
    val renderFrameSubject: Subject<Long> = PublishSubject.create<Long>().also { frames ->
        frames.subscribe { seekPlayback(it, force = true) }
    }

    /**
     * Times the mosaic menu's layer timeline stands at. It also stands there when it follows the
     * player, rounded down to its frame step, so it does not seek: a hand scroll seeks through the
     * timeline's time listener.
     */
    val seekPreviewSubject: Subject<Long> = PublishSubject.create<Long>()

    /** True while the template trim screen is open over the player. */
    private val trimModeSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    fun getTrimMode(): BehaviorSubject<Boolean> = trimModeSubject

    /** The playhead with the play state; emits on each move of either. */
    private val timelineChangeSubject: BehaviorSubject<TimelineChange> =
        BehaviorSubject.create<TimelineChange>().also { changes ->
            io.reactivex.Observable.combineLatest(
                transitionFlow,
                playState,
                io.reactivex.functions.BiFunction<Timeline2, Boolean, TimelineChange> { timeline, playing ->
                    TimelineChange(timeline.timeline, playing)
                }
            ).subscribe(changes)
        }

    fun getTimelineChange(): BehaviorSubject<TimelineChange> = timelineChangeSubject

    /**
     * Holds play to one trimmed span of an audio clip: from the first of [starts] (the preview
     * start, e.g. 3s before the end) to the last of [ends]. Empty lists leave play unheld.
     */
    fun applyTrimRanges(starts: List<Long>, ends: List<Long>) {
        val startUs = starts.firstOrNull() ?: return clearPlaybackRange()
        val endUs = ends.lastOrNull() ?: return clearPlaybackRange()
        if (endUs > startUs) setPlaybackRange(startUs, endUs) else clearPlaybackRange()
    }

    /**
     * The adjust (filter edit) screen's trim while it is edited: whether any adjustment is set,
     * with the trim; false to null when the screen closes.
     */
    val adjustedTrimChanges: Subject<Pair<Boolean, Trim<*>?>> = PublishSubject.create()

    // ===== Export in progress =====

    /**
     * The destination files of the export that runs now (in the order they are written), or null
     * when no export has set them. The export progress dialog describes its progress by them.
     */
    var contentPaths: List<String>? = null

    /** The export progress (0..1) as the progress dialog shows it, for screens that follow the export. */
    val progressSubject2: BehaviorRelay<Float> = BehaviorRelay.createDefault(0f)

    /**
     * The dialog's description at [progress] (0..1): the name of the destination file being
     * written, with its place among the files ("2/3 clip_2.mp4") when there are several.
     */
    fun progressDescription(progress: Float): String {
        val paths = contentPaths.orEmpty()
        if (paths.isEmpty()) return ""
        val index = (progress.coerceIn(0f, 1f) * paths.size).toInt().coerceAtMost(paths.size - 1)
        val name = java.io.File(paths[index]).name
        return if (paths.size == 1) name else "${index + 1}/${paths.size} $name"
    }

    /** The subscription of a running export; an edit of the project cancels it. */
    var exportSubscription: Disposable? = null

    /** Cancels the running export, if any (the project is about to change under it). */
    fun disposeExportSubscription() {
        exportSubscription?.dispose()
        exportSubscription = null
        contentPaths = null
    }

    /** The subscription that applies a chosen sticker; a new choice or leaving the menu disposes it. */
    var stickerApplyDisposable: Disposable? = null

    /** The busy state of the editor screen that hosts the menus. */
    val editorHostState: EditorHostState = EditorHostState()

    // ===== Project state read by the editor's extension functions (MediaPlayerViewModelKt) =====

    /** The project's clips and trims as last loaded or saved; syncProjectTrim fills it from the editor. */
    var currentProjectTrim: com.quavetia.stuckyi.data.local.model.ProjectTrim? = null

    /** The project's cover (its trims, clip and time) as last saved. */
    var currentProjectCover: com.quavetia.stuckyi.data.local.model.ProjectCover? = null

    /** The menus of the project that lost a resource (a deleted file) and whether the notice of it shows. */
    val resourceNotice: ResourceNotice by lazy { ResourceNotice(noticeRepository) }

    /** The decoded frames of the clips that transitions and effects detect on, by clip hash. */
    val transitionFrameProvider: unnamed.FrameHolderCache by lazy { unnamed.FrameHolderCache(internalFileProvider, null) }

    /** Moves the trim at [from] in the trim list to [to]; the other trims keep their order. */
    fun moveTrimPosition(from: Int, to: Int) {
        val trims = trimsById.values.toMutableList()
        if (from !in trims.indices || to !in trims.indices) return
        trims.add(to, trims.removeAt(from))
        trimsById.clear()
        trims.forEach { trimsById[it.id] = it }
        requestRefresh.onNext(Unit)
    }

    @get:JvmName("surfaceControllerValue")
    private val surfaceController: SurfaceController by lazy { SurfaceController(this) }

    /** The preview surface as the screens over the player resize it (the template trim screen). */
    fun getSurfaceController(): SurfaceController? = surfaceController

    /** The preview's play speed (1 = normal); the effect menu puts it back to 1 before it previews an effect. */
    val playbackSpeed: androidx.lifecycle.MutableLiveData<Float> = androidx.lifecycle.MutableLiveData(1f)

    /** Whether the open menu was opened by a scheme (a link naming an item to apply); the menu clears it when it leaves. */
    val schemeModeState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    // ===== Play lock (the background menu) =====

    /**
     * true while a panel is open over a menu (the colour picker, the image picker): play stops
     * when the lock is set; false lifts it.
     */
    val lockPlaying: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    init {
        lockPlaying.filter { it }.subscribe { setPlaybackLocked() }.addTo(disposables)
    }

    /** The editor screen's tooltip runner while its view stands (MediaFragment sets and clears it). */
    var tooltipController: com.quavetia.stuckyi.presentation.editor.MediaToolTipMediator? = null

    /** Requests to show or hide the clip replace picker (the loader dialog in replace mode). */
    val videoReplaceDialog: Subject<com.quavetia.stuckyi.presentation.loader.VideoLoaderDisplay> = PublishSubject.create()

    fun showVideoReplaceDialog(): Observable<com.quavetia.stuckyi.presentation.loader.VideoLoaderDisplay> = videoReplaceDialog

    /**
     * The editor preview's render thread, for GL work (texture ids) done off the preview; set by
     * the preview once its renderer runs, null until then.
     */
    var renderScheduler: Scheduler? = null

    // ===== Export =====

    /** A back step the export settings panel asks for (the back key or a tap beside it): the editor closes the panel. */
    private val backPressEvents: Subject<Unit> = PublishSubject.create()

    fun getBackPressSubject(): Subject<Unit> = backPressEvents
    // ===== Player (the preview) =====

    /** The editor's frame manager: the player's last frame of each clip and its progress go here. */
    val trimManager: unnamed.TrimManager = unnamed.TrimManager()

    /**
     * Plays the project's clips (and the PIP clips) on the timeline; the preview (the [playerHost])
     * drives it with play, pause and seek, and its frames and progress come back through
     * [PlayerFrameListener].
     */
    val player: com.quavetia.plugin.media.codec.decoder.TimelinePlayer<MediaPlayInfo> by lazy {
        com.quavetia.plugin.media.codec.decoder.CompositeMediaPlayer(
            context = null,
            outputType = com.quavetia.plugin.media.codec.decoder.OutputType.ByteBuffer,
            pipInfoAdapter = PipPlayInfoProvider(this),
            showProgressState = loadingSubject,
            internalFileProvider = PlayerProvider(this),
            voiceChangePool = StateProvider(this),
            mediaInfoAdapter = PlayInfoListAdapter(this),
        ).apply { callback = PlayerFrameListener(this@EditorViewModel2); audioTrimSource = MediaPlayerNavigator(this@EditorViewModel2)::getAudioTrims }
    }

    // sticker chooser

    /** The kind of decoration (text or sticker) the decoration menu works on. */
    var currentDecorationType: com.quavetia.stuckyi.ui.decoration.view.DecorationType? = null
        private set

    fun setCurrentDecorationType(type: com.quavetia.stuckyi.ui.decoration.view.DecorationType) {
        currentDecorationType = type
    }

    // ===== The encode =====

    /** The export's progress goes back to its start: the last export is over. */
    fun resetFirstInt() = progressSubject2.accept(0f)

    /** The characters of the project's voice-overs made by text-to-speech (their texts' lengths together). */
    fun countTtsCharacters(): Int = audioTrims.sumOf { it.source.ttsText?.length ?: 0 }

    /**
     * Logs a finished export: of a sample project when [isSample], written at [resolution] in
     * [elapsedNs] of encoding, with [ttsChars] text-to-speech characters newly charged for it.
     */
    fun reportExport(isSample: Boolean, resolution: Int, elapsedNs: Long, ttsChars: Int) {
        analyticsExecutor.logEvent(
            if (isSample) unnamed.EventTracker.EventType.PROJECT_SAMPLE_PROJECT_EXPORT else unnamed.EventTracker.EventType.PROJECT_EXPORT_DONE,
            unnamed.AnalyticsParam(resolution = resolution, fps = exportFps, duration = elapsedNs / 1_000_000_000)
        )
    }

    // ===== The recording screen (board q7) =====

    /** False once an edit was made that the project file may not hold yet (a trim edited on the recording screen). */
    var projectSaved = true

    fun setSaved(saved: Boolean) {
        projectSaved = saved
    }
}
