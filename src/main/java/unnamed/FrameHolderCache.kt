/*
 * Keeps one frame extractor per clip hash, builds it off the caller's thread and serves decoded
 * frames from it. prepare wraps prepareHolder in a Maybe on a single-thread executor, so
 * preparations run one after another. prepareHolder refuses work when the space limits trip,
 * reuses a stored extractor whose file path, trim start, play start and speed still match, and
 * otherwise releases it and stores a new one. Each extractor reports space through the shared
 * update callback into usedSpace, which later prepare calls check. The other methods look
 * extractors up by hash.
 */
package unnamed

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import android.util.Log
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.MediaPlayInfo
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * A null maxSpaceMb turns the usedSpace budget check off; only the free external space check is
 * left.
 */
class FrameHolderCache(private val internalFileProvider: FileCachePaths, private val maxSpaceMb: Long?) {
    private val tag = FrameHolderCache::class.java.simpleName
    /**
     * Keyed by MediaPlayInfo.hash, so each clip has at most one extractor, and one that is
     * replaced is released first.
     */
    private val holders = ConcurrentHashMap<Int, FrameExtractor>()
    private var debug = false
    private var usedSpace = 0L
    /**
     * With one thread, prepare calls run in the order they are subscribed, and no two run at once.
     */
    private val executor = Executors.newSingleThreadExecutor()

    // Space accounting callback, handed to each holder that prepareHolder makes.
    private val update: (Long) -> Unit = {
        usedSpace += it
    }

    private fun prepareHolder(mediaInfo: MediaPlayInfo,
                              onPrepareStart: (() -> Unit)?,
                              onPrepareProgress: ((Float) -> Unit)?,
                              onPrepared: ((Boolean) -> Unit)?,
                              detectionAdapter: PtsProvider): FrameExtractor {

        // Returning the default extractor means "not prepared": prepare maps it to false.
        if (maxSpaceMb != null && usedSpace > maxSpaceMb) {
            Log.w(tag, "not available. total use space > $maxSpaceMb mb")
            return FrameExtractor.getDefault()
        } else if(!FileCachePaths.hasFreeExternalSpace(800L)) {
            Log.w(tag, "not available. freeExternalSpace < 800mb")
            return FrameExtractor.getDefault()
        }

        val hash = mediaInfo.hash
        val filepath = mediaInfo.filepath
        val startUs = mediaInfo.trimInfo.trimStartTimeUs
        val endUs = mediaInfo.playStartTimeUs
        val speed = mediaInfo.speed

        val holder = holders[hash]
        // A stored extractor is reused only if all four values match; for example, a speed change
        // from 1.0 to 2.0 makes isReusable false, so the old one is released and a new one is
        // built.
        val reusable = holder?.isReusable(filepath, startUs, endUs, speed) == true
        if (!reusable) {
            holder?.release()
            // copy() gives the extractor its own MediaPlayInfo object, apart from the one the
            // caller holds.
            val newHolder = FrameExtractor(mediaInfo.copy(), update, isPreview = true, preDetectionAdapter = detectionAdapter)
            holders[hash] = newHolder
            val startTimeMs = System.currentTimeMillis()
            onPrepareStart?.invoke()
            newHolder.prepare(internalFileProvider, onPrepareProgress, onPrepared)
            val latency = System.currentTimeMillis() - startTimeMs
            if (debug) {
                Log.d(tag, "prepare hash:$hash, filepath:$filepath, start $startUs, end $endUs, duration ${endUs - startUs} speed $speed, latency:$latency")
            }
            return newHolder
        } else {
            // A reused extractor reports false to onPrepared, yet prepare still emits true because
            // the extractor is not the default.
            onPrepared?.invoke(false)
            // holder is not null here, since reusable can only be true for a stored extractor.
            return holder ?: FrameExtractor.getDefault()
        }
    }

    /**
     * Runs the same match test as prepareHolder but skips the space checks.
     */
    fun isReady(mediaInfo: MediaPlayInfo): Boolean {
        val holder = holders[mediaInfo.hash]
        return holder?.isReusable(
            mediaInfo.filepath,
            mediaInfo.trimInfo.trimStartTimeUs,
            mediaInfo.playStartTimeUs,
            mediaInfo.speed
        ) == true
    }

    fun pauseAll() {
        // Iterates a snapshot of the keys, so changes to the map during the loop don't disturb it.
        holders.keys.toList().forEach { holders[it]?.cancel() }
    }

    fun getFrame(hash: Int, requestUs: Long, ptsSelector: ((Set<Long>) -> Long)?): DecodedFrame? {
        val holder = holders[hash] ?: return null
        val frame = holder.getFrame(requestUs, ptsSelector)
        if (debug) {
            Log.d(tag, "gaetFrame hash:$hash, holder $holder, ${frame?.presentationTimeUs}, req $requestUs")
        }
        return frame
    }

    fun preloadFrame(hash: Int,
                     onPreloadProgress: ((Float) -> Unit)?,
                     onPreload: (() -> Unit)?,
                     preDetectionAdapter: PtsProvider): Single<Unit> {
        // With no extractor for the hash, subscribers get an error instead of a frame extraction.
        val holder = holders[hash] ?: return Single.error(Throwable("no frame holder"))
        return holder.extractFrames(onPreloadProgress, onPreload, preDetectionAdapter)
    }

    fun isHolderPlaying(hash: Int): Boolean {
        val holder = holders[hash] ?: return false
        return holder.hasFrames()
    }

    /**
     * Returns true when a space limit trips, and also when a stored extractor already matches this
     * info.
     */
    fun isUnavailable(mediaInfo: MediaPlayInfo): Boolean {

        if (maxSpaceMb != null && usedSpace > maxSpaceMb) {
            Log.w(tag, "not available. total use space > $maxSpaceMb mb")
            return true
        } else if(!FileCachePaths.hasFreeExternalSpace(800L)) {
            Log.w(tag, "not available. freeExternalSpace < 800mb")
            return true
        }

        val hash = mediaInfo.hash
        val filepath = mediaInfo.filepath
        val startUs = mediaInfo.trimInfo.trimStartTimeUs
        val endUs = mediaInfo.playStartTimeUs
        val speed = mediaInfo.speed

        val holder = holders[hash]

        return holder?.isReusable(filepath, startUs, endUs, speed) == true
    }

    fun prepare(
        mediaInfo: MediaPlayInfo,
        onPrepareStart: (() -> Unit)? = null,
        onPrepareProgress: ((Float) -> Unit)? = null,
        onPrepared: ((Boolean) -> Unit)? = null,
        detectionAdapter: PtsProvider): Maybe<Boolean>

    = Maybe.fromCallable { prepareHolder(mediaInfo, onPrepareStart, onPrepareProgress, onPrepared, detectionAdapter) }
        .doOnSuccess { Log.d(tag, "prepareMaybe success") }
        .doOnError { Log.e(tag, "prepareMaybe error ${it.message}") }
        .onErrorResumeNext(Maybe.just(FrameExtractor.getDefault()))
        .map { it != FrameExtractor.getDefault() }
        .subscribeOn(Schedulers.from(executor))

    fun release(hash: Int) {
        // Removing before releasing keeps the released extractor out of the map for later lookups.
        holders.remove(hash)?.release()
    }

    fun clear() {
        holders.keys.toList().forEach {
            release(it)
        }
        holders.clear()

        try {
            // Deletion errors are only printed, so clear doesn't throw here once the extractors
            // are released.
            val transitionDir = internalFileProvider.getTransitionDir()
            File(transitionDir).takeIf {
                it.exists() && it.isDirectory
            }?.deleteRecursively()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateInfo(mediaInfo: MediaPlayInfo) {
        // Only updates an extractor that already exists; an unknown hash is ignored.
        holders[mediaInfo.hash]?.apply {
            mediaPlayInfo = mediaInfo
        }
    }

    /** Whether a frame holder was prepared for the clip with this hash (its frames can be extracted). */
    fun hasHolder(hash: Int): Boolean = holders.containsKey(hash)
}
