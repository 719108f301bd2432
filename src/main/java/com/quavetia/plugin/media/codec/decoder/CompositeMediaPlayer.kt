/*
 * Plays a timeline of items by keeping one decoder and one MediaPlayer per item hash, with the
 * maps guarded by lock. play picks the item under the play head and starts it once its decoder is
 * ready. Each decoded frame then moves positionUs, syncs the audio trims and may end a range
 * action, and a finished item hands over to the item of the next order. seek and showFrame run on
 * the work executor and decode one frame while the caller waits, one request at a time under
 * frameLock, bounded by READY_TIMEOUT_MS. state, positionUs and action are volatile because
 * decoder callbacks and executor threads read them.
 */
package com.quavetia.plugin.media.codec.decoder

import android.content.Context
import android.media.MediaPlayer
import android.opengl.EGLContext
import android.os.ConditionVariable
import android.util.Log
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import unnamed.VoiceChangerPool
import unnamed.MediaPlaylist
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

/**
 * Plays the items of mediaInfoAdapter one after another on the timeline: one VideoFileDecoder per
 * item, started where the play head enters the item and followed by the next item (by order) when
 * it ends. Decoded frames go out on imageSubject, the play head (world time, µs) on
 * drainTimelineSubject; each item's sound plays through a MediaPlayer on the same file.
 */
class CompositeMediaPlayer(
    private val context: Context?,
    private val outputType: OutputType,
    val pipInfoAdapter: MediaPlaylist.FrameQueue<MediaPlayInfo>? = null,
    private val showProgressState: Subject<Boolean>,
    private val internalFileProvider: () -> FileCachePaths,
    private val voiceChangePool: () -> VoiceChangerPool?,
    val mediaInfoAdapter: MediaPlaylist.FrameQueue<MediaPlayInfo>,
) : TimelinePlayer<MediaPlayInfo> {

    /**
     * Where each picture-in-picture item sits on the timeline.
     */
    interface AnchorSource {
        fun getAnchors(): List<Pair<Anchor, MediaPlayInfo>>
        fun getAnchorInfo(mediaPlayInfoHash: Int): Pair<Anchor, MediaPlayInfo>?
        fun getAnchorsAt(worldTime: Long): List<Pair<Anchor, MediaPlayInfo>>
        fun getTimeOf(infoHash: Int, worldTime: Long): Long?
    }

    /**
     * A PublishSubject, so a subscriber sees only frames emitted after it subscribes.
     */
    override val imageSubject: Subject<DecodedFrame> = PublishSubject.create()
    override val drainTimelineSubject: Subject<ClipSettings.DrainTimeline> = PublishSubject.create()
    /**
     * A BehaviorSubject starting at NONE: a new subscriber gets the current state at once, and
     * every setState call emits, repeats included.
     */
    override val playerStateChange: Subject<PlayerStateHolder> =
        BehaviorSubject.createDefault(PlayerStateHolder(PlayerState.NONE))
    /**
     * Emits once each time play runs past the last item by order. It is not emitted when a range
     * action pauses play midway.
     */
    override val naturalEosSubject: Subject<Unit> = PublishSubject.create()

    /** Hears prepare, play, progress and every frame. */
    var callback: MediaPlaylist.PlaybackListener? = null

    /** The sounds laid on the timeline (music, records): each plays through a MediaPlayer on its file while the play head is in it. */
    var audioTrimSource: (() -> List<AudioTrim>)? = null

    /** Hash of the item that plays (or was shown) last. */
    val currentHash = AtomicInteger(0)

    /** Opened once the decode steps of a frame request have all answered. */
    val readyCondition = ConditionVariable()

    /** Decode steps answered so far in the current frame request. */
    val stepCount = AtomicInteger(0)

    /**
     * Holds the subscriptions of each item hash, and decides which decoders count as active for
     * pauseDecoders.
     */
    private val registry = DecoderRegistry()
    private val decoders = HashMap<Int, VideoDecoder2>()
    /**
     * A LinkedHashMap, so items() falls back to these in the order they were first added; putting
     * an existing hash again keeps its place.
     */
    private val infos = LinkedHashMap<Int, MediaPlayInfo>()
    private val audioPlayers = HashMap<Int, MediaPlayer>()
    /**
     * Keyed by AudioTrim id, not by item hash. removeMedia never releases these; only release
     * does.
     */
    private val trimAudioPlayers = HashMap<Int, MediaPlayer>()
    private val lock = Any()
    /**
     * Serializes single-frame requests, because stepCount and readyCondition are shared by all of
     * them.
     */
    private val frameLock = Any()
    private var executor: ExecutorService? = null
    /**
     * The last context passed to setMediaInfoList or updatePlayInfo; each later DelegatingDecoder
     * is built with it.
     */
    private var eglContext: EGLContext? = null

    @Volatile
    private var state = PlayerState.NONE

    /**
     * World time in µs. It is set by play, seek and every emitted frame, and showFrame reads it.
     */
    @Volatile
    private var positionUs = 0L

    /**
     * Checked on every frame and at the timeline end. It is set to Noop before its callback runs,
     * so each callback fires once.
     */
    @Volatile
    private var action: PlaybackAction = PlaybackAction.Noop

    override val isPlaying: Boolean
        get() = state == PlayerState.START

    private fun setState(value: PlayerState) {
        state = value
        playerStateChange.onNext(PlayerStateHolder(value))
    }

    /** The threads decoders and frame requests run on, made on first use. */
    private fun workExecutor(): ExecutorService = synchronized(lock) {
        // Synchronized so that two callers can't make two pools. release sets it to null, so a
        // later call makes a new pool.
        executor ?: Executors.newCachedThreadPool().also { executor = it }
    }

    override fun start() {
        workExecutor()
        setState(PlayerState.INIT)
    }

    override fun isInitialized(): Boolean = state != PlayerState.NONE

    /**
     * The adapter's items come first. The registered infos are used only when the adapter has
     * none, and they are copied under lock.
     */
    private fun items(): List<MediaPlayInfo> =
        mediaInfoAdapter.getItems().ifEmpty { synchronized(lock) { infos.values.toList() } }

    /**
     * Falls back to the first item when none contains worldUs, so a position past the end still
     * maps to an item. It returns null only when there are no items.
     */
    private fun itemAt(worldUs: Long): MediaPlayInfo? =
        mediaInfoAdapter.findAtTime(worldUs)
            ?: items().firstOrNull { it.containsTimeline(worldUs) }
            ?: items().firstOrNull()

    /**
     * The latest worldEndTimeUs. With items ending at 4_000_000 and 9_500_000 it gives 9_500_000,
     * and 0 with no items.
     */
    private fun totalDurationUs(): Long = items().maxOfOrNull { it.worldEndTimeUs } ?: 0L

    /**
     * Hands an item's trim, speed, order, volume and fades to its decoder.
     */
    fun ClipSettings.applyMediaInfo(info: MediaPlayInfo) {
        setStartTime(info.playStartTimeUs)
        setEndTime(info.playEndTimeUs)
        setDuration(info.duration)
        setSpeed(info.speed)
        setOrder(info.order)
        setAudioAmpRate(info.audioAmpRate)
        // The decoder's sound is enabled exactly when the item isn't muted.
        setAudioEnabled(!info.muteSound)
        setStartAudioFilter(info.startAudioFilter)
        setEndAudioFilter(info.endAudioFilter)
    }

    override fun setMediaInfoList(infos: List<MediaPlayInfo>, eglContext: EGLContext) {
        this.eglContext = eglContext
        val hashes = infos.map { it.hash }.toSet()
        // Items missing from the new list are removed and released first. With old {A, B} and new
        // {B, C}, A is released, B is updated in place and C gets a new decoder.
        synchronized(lock) { this.infos.values.filter { it.hash !in hashes } }.forEach { removeMedia(it, true) }
        infos.forEach { updatePlayInfo(it, eglContext) }
    }

    override fun updatePlayInfo(info: MediaPlayInfo, eglContext: EGLContext) {
        this.eglContext = eglContext
        val decoder = synchronized(lock) {
            infos[info.hash] = info
            decoders[info.hash]
        }
        // An existing decoder keeps running and takes the new settings in place; its MediaPlayer's
        // volume follows the new amp rate and mute.
        if (decoder != null) {
            with(this) { decoder.applyMediaInfo(info) }
            synchronized(lock) { audioPlayers[info.hash] }?.let { setVolume(it, info) }
        } else {
            createDecoder(info)
        }
    }

    private fun createDecoder(info: MediaPlayInfo) {
        // The decoder is only built here. It is enabled and prepared later by prepare() or
        // decoderOf.
        val decoder = if (info.videoResolution.isImage) imageDecoder(info)
        else DelegatingDecoder(VideoFileDecoder(info.filepath, info.hash), eglContext, workExecutor())
        with(this) { decoder.applyMediaInfo(info) }
        synchronized(lock) {
            infos[info.hash] = info
            decoders[info.hash] = decoder
            // The map writes and the registry entry happen under one lock, so readers never see a
            // decoder without its info.
            registry.register(decoder, info.hash)
        }
        registry.addDisposable(info.hash, decoder.observeState().subscribe({ frame ->
            frame?.let { onFrameDecoded(info.hash, it) }
        }, Throwable::printStackTrace))
        decoder.observeStatus()?.subscribe({ status ->
            // An image's decoder reports its own hash when its range has played.
            if (status == if (decoder is ImageDecoder) info.hash else STATUS_COMPLETED) onItemCompleted(info.hash)
        }, Throwable::printStackTrace)?.let { registry.addDisposable(info.hash, it) }
    }

    /**
     * Nothing happens for a hash without a decoder. With release false the decoder is only stopped
     * and the item's MediaPlayer stays in audioPlayers.
     */
    override fun removeMedia(info: MediaPlayInfo, release: Boolean) {
        val decoder = synchronized(lock) {
            infos.remove(info.hash)
            registry.remove(info.hash)
            decoders.remove(info.hash)
        } ?: return
        if (release) {
            CodecHandler(this).invoke(decoder, false)
            (decoder as? ImageDecoder)?.releaseVideo(true)
            synchronized(lock) { audioPlayers.remove(info.hash) }?.release()
        } else {
            decoder.stop()
        }
    }

    /**
     * The progress state stays true until each decoder's first ready emission, whatever its value,
     * has counted waiting down to zero. With no decoders it is cleared at once.
     */
    override fun prepare() {
        val pending = synchronized(lock) { decoders.values.toList() }
        showProgressState.onNext(true)
        val waiting = AtomicInteger(pending.size)
        pending.forEach { decoder ->
            decoder.observeReady().firstElement().subscribe {
                if (waiting.decrementAndGet() <= 0) showProgressState.onNext(false)
            }
            decoder.setEnabled(true)
            decoder.prepare()
        }
        if (pending.isEmpty()) showProgressState.onNext(false)
        // Opens a MediaPlayer for every item up front, so play doesn't open one on the spot.
        items().forEach { audioOf(it) }
        setState(PlayerState.PREPARE)
        // The total is reported in ms as an Int: 9_500_000 µs gives 9500.
        callback?.onPrepare((totalDurationUs() / 1000).toInt(), items().maxOfOrNull { it.playEndTimeUs } ?: 0L)
    }

    override fun play(positionUs: Long, action: PlaybackAction) {
        // Nothing changes when there are no items.
        val info = itemAt(positionUs) ?: return
        // Every decoder and sound is paused first, so only the chosen item plays.
        pauseDecoders()
        this.action = action
        this.positionUs = positionUs
        // action and positionUs are set before START, so the first frame callbacks already see
        // them.
        setState(PlayerState.START)
        playItem(info, positionUs)
        syncTrimAudio(positionUs)
        callback?.onPlay(items().size)
    }

    /**
     * Starts the item's decoder (once it is ready) and its sound at the given world time.
     */
    private fun playItem(info: MediaPlayInfo, worldUs: Long) {
        val decoder = decoderOf(info) ?: return
        currentHash.set(info.hash)
        registry.start(info.hash)
        val sourceUs = sourceTimeOf(info, worldUs)
        val started = AtomicBoolean(false)
        // go runs at most once, through compareAndSet. It does nothing when a pause or another
        // play has changed the state or the current hash while the decoder was getting ready.
        val go = {
            if (state == PlayerState.START && currentHash.get() == info.hash && started.compareAndSet(false, true)) {
                decoder.resume(sourceUs)
                startAudio(info, sourceUs)
            }
        }
        var waitReady: Disposable? = null
        if (!decoder.isReady()) {
            waitReady = decoder.observeReady().filter { it }.firstElement().subscribe { go() }
        }
        // Checked again after subscribing, to catch readiness that came before the subscription.
        // The started flag keeps go from running twice.
        if (decoder.isReady()) {
            waitReady?.dispose()
            go()
        }
    }

    /**
     * The item's decoder, made and prepared when the item is first played, sought or shown.
     */
    private fun decoderOf(info: MediaPlayInfo): VideoDecoder2? = synchronized(lock) {
        // Runs under lock; createDecoder locks the same monitor again, which JVM monitors allow.
        // Unlike decoders built through setMediaInfoList, a decoder made here is enabled and
        // prepared at once.
        decoders[info.hash] ?: run {
            createDecoder(info)
            decoders[info.hash]?.apply {
                setEnabled(true)
                prepare()
            }
        }
    }

    /**
     * A still image: one frame made from the picture (or its normalized copy) on the decoder's own
     * thread, restamped along the item's range.
     */
    private fun imageDecoder(info: MediaPlayInfo): ImageDecoder = ImageDecoder(
        info.filepath, info.hash, false, null, info.videoResolution.srcFilePath,
        ImageSizeFunction(info.videoResolution), ResizedBitmapFunction(info.videoResolution),
        internalFileProvider()::getNvcEncodePath,
        pipInfoAdapter?.findByHash(info.hash) != null
    )

    /**
     * Maps world time into the source and keeps it inside the trim. With playStartTimeUs 2_000_000
     * and playEndTimeUs 6_000_000, a mapped 7_000_000 becomes 6_000_000 and a mapped 1_000_000
     * becomes 2_000_000.
     */
    private fun sourceTimeOf(info: MediaPlayInfo, worldUs: Long): Long =
        info.getOriginalPresentationTimeUs(worldUs)
            .coerceAtLeast(info.playStartTimeUs)
            .coerceAtMost(info.playEndTimeUs)

    private fun onFrameDecoded(hash: Int, frame: DecodedFrame) {
        val info = synchronized(lock) { infos[hash] } ?: return
        // Frames of an item that is no longer current, or frames that come while not playing, are
        // dropped.
        if (state != PlayerState.START || currentHash.get() != hash) return
        frame.mediaPlayInfoKey = hash
        val worldUs = info.getWorldPresentationTimeUsFromOriginal(frame.presentationTimeUs)
        positionUs = worldUs
        syncTrimAudio(worldUs)
        imageSubject.onNext(frame)
        drainTimelineSubject.onNext(ClipSettings.DrainTimeline(worldUs, hash))
        callback?.onFrame(frame, true)
        val total = totalDurationUs()
        // The multiplication is done on Long before dividing: 4_750_000 * 100 / 9_500_000 gives
        // 50.
        if (total > 0) callback?.onProgress((worldUs * 100 / total).toInt())
        // action is read once, so a change from another thread can't split the check from the
        // callback.
        when (val range = action) {
            is PlaybackAction.TimeRangeAction -> if (worldUs >= range.localEndTimeUs) {
                action = PlaybackAction.Noop
                pause()
                range.postAction?.invoke()
            }
            is PlaybackAction.SeekInRange -> if (worldUs >= range.endTimeline) {
                action = PlaybackAction.Noop
                pause()
                range.onEnd?.invoke()
            }
            else -> Unit
        }
    }

    /**
     * The item played to its end: the next one by order takes over, or play stops at the end of
     * the timeline.
     */
    private fun onItemCompleted(hash: Int) {
        // A completion of an item other than the current one, or one that comes after a pause, is
        // ignored.
        if (state != PlayerState.START || currentHash.get() != hash) return
        val info = synchronized(lock) { infos[hash] } ?: return
        registry.resetDecoder(hash)
        // This pauses the sound of every item with this order, not only this hash.
        pauseAudioTrack(info.order)
        val next = mediaInfoAdapter.findByOrder(info.order + 1)
            ?: items().firstOrNull { it.order == info.order + 1 }
        if (next != null) {
            // The next item starts at its offsetTimeUs, taken as world time.
            playItem(next, next.offsetTimeUs)
            return
        }
        // This is the end of the timeline: action is cleared before the EOS emission and before
        // its own callback.
        val ended = action
        action = PlaybackAction.Noop
        pauseAllAudio()
        setState(PlayerState.PAUSE)
        naturalEosSubject.onNext(Unit)
        when (ended) {
            is PlaybackAction.TimeRangeAction -> ended.postAction?.invoke()
            is PlaybackAction.SeekInRange -> ended.onEnd?.invoke()
            else -> Unit
        }
    }

    /**
     * Blocks the calling thread for up to READY_TIMEOUT_MS. The timeout error turns into false,
     * and the result is isReady() read afterwards, so readiness that comes late in the wait still
     * counts.
     */
    private fun waitReady(decoder: VideoDecoder2): Boolean {
        if (!decoder.isReady()) {
            decoder.observeReady()
                .filter { it }
                .timeout(READY_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .onErrorReturnItem(false)
                .blockingFirst(false)
        }
        return decoder.isReady()
    }

    /**
     * Decodes the frame at worldUs in one decode step and waits for it.
     */
    private fun decodeAt(info: MediaPlayInfo, worldUs: Long): DecodedFrame? {
        val decoder = decoderOf(info) ?: return null
        if (!waitReady(decoder)) return null
        val ref = Ref.ObjectRef<DecodedFrame>()
        val steps = ArrayList<DecodeStepRunnable>()
        // stepCount is reset and the condition closed before the step runs, so the wait only ends
        // by the handler for this request or by the timeout. ref.element is null when nothing was
        // stored in time.
        val frame: DecodedFrame? = synchronized(frameLock) {
            stepCount.set(0)
            readyCondition.close()
            val handler = DecodedFrameHandler(ref, this, worldUs, steps)
            steps.add(DecodeStepRunnable(DecodeStepRunnable.DecodeStepParams(sourceTimeOf(info, worldUs), null, handler), 0, decoder))
            steps.forEach { it.run() }
            readyCondition.block(READY_TIMEOUT_MS)
            ref.element
        }
        return frame
    }

    /**
     * Unlike onFrameDecoded, this ignores the player state and reports no progress, frame callback
     * or trim sync.
     */
    private fun emitShown(info: MediaPlayInfo, frame: DecodedFrame, worldUs: Long) {
        frame.mediaPlayInfoKey = info.hash
        currentHash.set(info.hash)
        positionUs = worldUs
        imageSubject.onNext(frame)
        drainTimelineSubject.onNext(ClipSettings.DrainTimeline(worldUs, info.hash))
    }

    override fun seek(
        positionUs: Long,
        isExcludeLatencyThreshold: Boolean,
        onSeekStart: ((DecodedFrame) -> Unit)?,
        onSeekEnd: (() -> Unit)?
    ) {
        // Play is paused and the state set to SEEK before positionUs moves, so frame callbacks of
        // the old run are dropped.
        pause()
        setState(PlayerState.SEEK)
        this.positionUs = positionUs
        val info = itemAt(positionUs)
        // With no item at all, onSeekEnd runs at once on the caller's thread. Otherwise it runs on
        // an executor thread.
        if (info == null) {
            setState(PlayerState.PAUSE)
            onSeekEnd?.invoke()
            return
        }
        workExecutor().execute {
            // onSeekStart runs only when a frame came back within the timeouts.
            decodeAt(info, positionUs)?.let {
                emitShown(info, it, positionUs)
                onSeekStart?.invoke(it)
            }
            synchronized(lock) { audioPlayers[info.hash] }?.let { seekAudio(it, sourceTimeOf(info, positionUs)) }
            // A play asked for while the frame was decoded keeps its state.
            if (state == PlayerState.SEEK) setState(PlayerState.PAUSE)
            onSeekEnd?.invoke()
        }
    }

    override fun showFrame(justDraw: Boolean, onFrameDrawed: ((DecodedFrame) -> Unit)?) {
        // The position is read once on the caller's thread, so a later seek doesn't move this
        // request.
        val worldUs = positionUs
        val info = itemAt(worldUs) ?: return
        workExecutor().execute {
            val decoder = decoderOf(info)
            var shown: DecodedFrame? = null
            if (decoder != null && waitReady(decoder)) {
                val ref = Ref.ObjectRef<DecodedFrame>()
                // Unlike decodeAt, stepCount isn't reset here; FrameOpener fills ref. This wait,
                // like the one in waitReady, lasts at most READY_TIMEOUT_MS.
                shown = synchronized(frameLock) {
                    readyCondition.close()
                    decoder.readyFrameEarly(sourceTimeOf(info, worldUs), ClipSettings.FrameFormat.YUV, !justDraw, FrameOpener(ref, this))
                    readyCondition.block(READY_TIMEOUT_MS)
                    ref.element
                }
            }
            shown?.let {
                emitShown(info, it, worldUs)
                YuvFrameForwarder(this).invoke(it)
            }
            // An item without a picture (e.g. sound only) still answers, with an empty frame.
            onFrameDrawed?.invoke(shown ?: DecodedFrame.empty())
        }
    }

    private fun pauseDecoders() {
        // Only active decoders that are VideoDecoder2 pause their codec, but every decoder is
        // reset in the registry, and the item and trim sounds are paused too.
        registry.getActiveDecoders().forEach { (it as? VideoDecoder2)?.pauseCodec() }
        synchronized(lock) { decoders.keys.toList() }.forEach { registry.resetDecoder(it) }
        pauseAllAudio()
    }

    override fun pause() {
        pauseDecoders()
        // Before start(), pause emits no state.
        if (state != PlayerState.NONE) setState(PlayerState.PAUSE)
    }

    override fun stop() {
        // Clearing action first keeps a pending range callback from firing. The decoders are
        // stopped but stay registered.
        action = PlaybackAction.Noop
        synchronized(lock) { decoders.values.toList() }.forEach { it.stop() }
        synchronized(lock) { decoders.keys.toList() }.forEach { registry.resetDecoder(it) }
        pauseAllAudio()
        if (state != PlayerState.NONE) setState(PlayerState.PAUSE)
    }

    override fun reset() {
        stop()
        synchronized(lock) { infos.values.toList() }.forEach { removeMedia(it, true) }
        registry.releaseAll()
        // Back to INIT with no items, so new media has to be set before play.
        if (state != PlayerState.NONE) setState(PlayerState.INIT)
    }

    override fun release() {
        reset()
        synchronized(lock) {
            // The trim players are released only here. shutdownNow interrupts work still running
            // on the executor.
            audioPlayers.values.forEach { it.release() }
            audioPlayers.clear()
            trimAudioPlayers.values.forEach { it.release() }
            trimAudioPlayers.clear()
            executor?.shutdownNow()
            executor = null
        }
        setState(PlayerState.NONE)
    }

    private fun audioOf(info: MediaPlayInfo): MediaPlayer? =
        audioOf(audioPlayers, info.hash, info.filepath)?.also { setVolume(it, info) }

    /** The player of [key] in [players], opened on [path] when it has none yet. */
    private fun audioOf(players: HashMap<Int, MediaPlayer>, key: Int, path: String): MediaPlayer? {
        // MediaPlayer.prepare blocks the caller. The player is stored only after it prepared, so a
        // failed file is tried again on the next call.
        synchronized(lock) { players[key] }?.let { return it }
        var created: MediaPlayer? = null
        return try {
            MediaPlayer().also { created = it }.apply {
                setDataSource(path)
                prepare()
            }.also { synchronized(lock) { players[key] = it } }
        } catch (e: Exception) {
            // A file without a sound track (or one the platform can't open) plays silently.
            Log.w(TAG, "no sound for $path: $e")
            created?.release()
            null
        }
    }

    private fun setVolume(player: MediaPlayer, info: MediaPlayInfo) {
        // audioAmpRate is clamped to 0..1, so 1.5 plays at full volume and no louder.
        val volume = if (info.muteSound) 0f else info.audioAmpRate.toFloat().coerceIn(0f, 1f)
        player.setVolume(volume, volume)
    }

    private fun seekAudio(player: MediaPlayer, sourceUs: Long) {
        try {
            // µs to ms: 2_500_000 gives 2500.
            player.seekTo((sourceUs / 1000).toInt())
        } catch (e: IllegalStateException) {
            Log.w(TAG, "audio seek failed: $e")
        }
    }

    private fun startAudio(info: MediaPlayInfo, sourceUs: Long) {
        val player = audioOf(info) ?: return
        setVolume(player, info)
        startAudio(player, sourceUs)
    }

    private fun startAudio(player: MediaPlayer, sourceUs: Long) {
        // State errors from the player are logged rather than thrown, so one bad player doesn't
        // stop the others.
        try {
            player.seekTo((sourceUs / 1000).toInt())
            player.start()
        } catch (e: IllegalStateException) {
            Log.w(TAG, "audio start failed: $e")
        }
    }

    /** Pauses the sound of the items at this order. */
    fun pauseAudioTrack(order: Int) {
        val hashes = synchronized(lock) { infos.values.filter { it.order == order }.map { it.hash } }
        hashes.forEach { hash -> synchronized(lock) { audioPlayers[hash] }?.let { pauseAudio(it) } }
    }

    fun pauseAllAudio() {
        synchronized(lock) { audioPlayers.values.toList() + trimAudioPlayers.values }.forEach { pauseAudio(it) }
    }

    /**
     * Starts the sound of each audio trim the play head at worldUs is in, where it stands in the
     * trim's part of its file, and pauses the ones it has left.
     */
    private fun syncTrimAudio(worldUs: Long) {
        // Called at play and on every emitted frame. A trim already playing is left alone, so it
        // isn't sought again on each frame.
        audioTrimSource?.invoke()?.forEach { trim ->
            val player = synchronized(lock) { trimAudioPlayers[trim.id] }
            if (worldUs in trim.anchor) {
                if (player?.isPlaying == true) return@forEach
                // With the anchor starting at world 3_000_000, a source start of 1_000_000 and
                // speed 2.0, worldUs 4_000_000 gives 1_000_000 + 1_000_000 * 2.0 = 3_000_000 µs in
                // the file.
                val sourceUs = trim.source.startPresentation +
                    ((worldUs - trim.anchor.startPresentationTimeUsInWorld) * trim.source.speed).toLong()
                // The player is opened on first entry; a file that can't be opened skips this
                // trim.
                val opened = player ?: audioOf(trimAudioPlayers, trim.id, trim.source.filePath) ?: return@forEach
                val volume = trim.source.audioAmpRate.toFloat().coerceIn(0f, 1f)
                opened.setVolume(volume, volume)
                startAudio(opened, sourceUs)
            } else if (player != null) {
                pauseAudio(player)
            }
        }
    }

    private fun pauseAudio(player: MediaPlayer) {
        try {
            // Only a playing player is paused.
            if (player.isPlaying) player.pause()
        } catch (e: IllegalStateException) {
            Log.w(TAG, "audio pause failed: $e")
        }
    }

    private companion object {
        const val TAG = "CompositeMediaPlayer"
        /**
         * Bounds each wait for readiness and for a frame: a decoder that isn't ready within 3 s
         * gives seek or showFrame no frame.
         */
        const val READY_TIMEOUT_MS = 3_000L
        // VideoFileDecoder reports 1 on observeStatus() when its item played to the end.
        const val STATUS_COMPLETED = 1
    }
}
