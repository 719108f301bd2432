/*
 * Mixes several audio tracks into a queue of 2048-byte frames on a background thread. Construction
 * starts a thread that opens one AudioSource per base and anchored entry and one AudioDecoder per
 * audible trim, then runs mixLoop. mixLoop walks the timeline in fixed steps, mixes each source
 * covering the current time into a cleared frame, and queues a pooled copy. A consumer reads
 * frames with peekOutput and returns each through releaseOutput, while waitForPosition blocks
 * until mixing reaches a given time. The source lists are filled and read under one lock, which
 * release also takes before stopping sources.
 */
package com.quavetia.plugin.media.audio.converter

import com.quavetia.plugin.media.codec.common.BufferUtils
import com.quavetia.plugin.media.common.CacheType
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.plugin.media.soundtouch.AudioParams

import java.util.HashMap
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean

import unnamed.AudioChunk
import unnamed.AudioChunkPool
import unnamed.VoiceChangerPool
import unnamed.TimeUnits

/**
 * baseAudioInfos must not be empty, since its last entry gives the total duration. Base entries
 * are opened before anchored ones, so baseSources and pipSources line up by index with their info
 * lists.
 */
class AudioMixer(
    private val fileProvider: FileCachePaths,
    private val baseAudioInfos: List<MediaAudio.PlainAudio>,
    private val extendShortClips: Boolean,
    private val settings: VoiceChangerPool?,
    private val audioTrims: List<AudioTrim>?,
    private val pipAudioInfos: List<MediaAudio.AnchoredAudio>,
    private val soundTouchInfoFinder: (Int) -> AudioParams?,
) {
    private val frameSize = 2048
    private val frameRatio = 5.208333333333333
    /**
     * About 10666.67 µs (5.208333333333333 × 2048), the timeline step from one frame's start time
     * to the next.
     */
    private val frameStepUs = frameRatio * frameSize

    companion object {
        /**
         * Mixes [sourceChunk] into [target] at [currentPosition]; returns the part that did not fit
         * (or null) and the number of bytes written.
         */
        private fun copyChunk(
            sourceChunk: ByteArray,
            sourceChunkSize: Int,
            target: ByteArray,
            currentPosition: Int,
        ): Pair<ByteArray?, Int> {
            var size = sourceChunkSize
            // Example with a 2048-byte target, position 1800 and a 500-byte chunk: 248 bytes are
            // mixed, the other 252 are copied into a new array returned as leftover, and 248 is
            // returned as the count. A chunk that ends exactly at the target's end takes the else
            // branch and leaves no leftover.
            val next = if ((size + currentPosition) > target.size) {
                val lSize = target.size - currentPosition
                BufferUtils.mix(sourceChunk, target, currentPosition, lSize)
                val rSize = size - lSize
                ByteArray(rSize).also {
                    System.arraycopy(
                        sourceChunk,
                        lSize,
                        it,
                        0,
                        rSize
                    )
                }
            } else {
                BufferUtils.mix(sourceChunk, target, currentPosition, sourceChunkSize)
                null
            }
            // The count is what was mixed in this call: lSize on overflow, otherwise the whole
            // chunk.
            size = minOf(target.size - currentPosition, sourceChunkSize)
            return Pair(next, size)
        }
    }

    /**
     * Reused for every frame. It is cleared at the top of each mixLoop pass and copied into a
     * pooled chunk, so it is never queued itself.
     */
    private val mixBuffer = ByteArray(frameSize)

    private val baseSources = mutableListOf<AudioSource>()
    private val pipSources = mutableListOf<AudioSource>()
    /**
     * Trim decoders whose anchor covers the current frame time. mixActiveTrims adds a decoder when
     * it enters its range and removes it when it leaves.
     */
    private val activeSources = mutableListOf<AudioSource>()
    /**
     * Keyed by trim id. A trim whose decoder could not be built or started gets no entry and is
     * never mixed.
     */
    private val trimSources = HashMap<Int, AudioDecoder>()

    private val cleanupNeeded = AtomicBoolean(false)
    /**
     * Chunks for queued frames are acquired here, and releaseOutput recycles them back into it.
     */
    private val bufferPool = AudioChunkPool(1048576)
    private val allAudio = baseAudioInfos.plus(pipAudioInfos)
    private val outputQueue = LinkedBlockingQueue<AudioChunk>()

    private var totalDurationUs: Long = 0
    private var started: Boolean = false
    private var stopped = false
    private var workerFuture: Future<*>? = null
    private var lastPositionUs: Long = 0
    private var waitUntilUs: Long = 0
    /**
     * Set only when mixLoop reaches the end of the timeline, so a run that returns early leaves it
     * false.
     */
    private var finished: Boolean = false
    private val waitingForData = AtomicBoolean(false)
    private val lock = java.lang.Object()
    private var readyCallback: (() -> Unit)? = null
    private var completionListener: ((Boolean, Boolean, Throwable?) -> Unit)? = null
    private var progressListener: ((Float) -> Unit)? = null
    private val released = AtomicBoolean(false)

    /**
     * Runs on the preparation thread. It returns at once when no base or anchored source was
     * opened, so trims alone produce no frames. Each pass builds one frame at positionUs and
     * queues it.
     */
    private fun mixLoop() {
        if (baseSources.isEmpty() && pipSources.isEmpty()) return
        // Kept as a double so the fractional step accumulates and only each frame's start time is
        // truncated: 0, 10666, 21333, 32000 µs.
        var positionUs = 0.0
        val baseLastIdx = baseAudioInfos.lastIndex
        val pipLastIdx = pipAudioInfos.lastIndex
        var framesGenerated = 0
        while (positionUs < totalDurationUs) {
            for (i in 0 until frameSize)
                mixBuffer[i] = 0

            val timeUs = positionUs.toLong()
            // The sources are read under the lock, so release() can't stop one in the middle of a
            // frame.
            synchronized(lock) {
                if (stopped) return
                // A base entry contributes while its timeline, fades included, covers timeUs. Once
                // the time is past it, a source not yet done is stopped.
                if (baseLastIdx >= 0) for (i in 0..baseLastIdx) {
                    val mediaInfo = baseAudioInfos[i].mediaInfo
                    if (mediaInfo.containsIncludeAudioFadeTimeline(timeUs)) {
                        val source = baseSources[i]
                        fillFromSource(source, mixBuffer)
                    } else if (mediaInfo.exceedAudioFadeTimeline(timeUs)) {
                        val source = baseSources[i]
                        if (!source.isDone) source.setStopped(false)
                    }
                }
                // Anchored entries use their anchor's range the same way.
                if (pipLastIdx >= 0) for (i in 0..pipLastIdx) {
                    val anchor = pipAudioInfos[i].anchor
                    if (anchor.contains(timeUs)) {
                        val source = pipSources[i]
                        fillFromSource(source, mixBuffer)
                    } else if (timeUs > anchor.endPresentationTimeUs) {
                        val source = pipSources[i]
                        if (!source.isDone) source.setStopped(false)
                    }
                }
                mixActiveTrims(mixBuffer, timeUs)
            }
            // A pool closed by release() hands out nothing, and mixing ends.
            val holder = bufferPool.acquire(frameSize) ?: return
            System.arraycopy(mixBuffer, 0, holder.data, 0, frameSize)
            holder.startTime = timeUs
            outputQueue.offer(holder)
            lastPositionUs = timeUs
            positionUs += frameStepUs

            // Wakes a waitForPosition caller once a frame later than its target time is queued.
            if (waitingForData.get() && timeUs > waitUntilUs) {
                synchronized(lock) {
                    lock.notifyAll()
                }
                waitingForData.set(false)
            }
            // Report readiness once a few frames are buffered
            if (framesGenerated > 10)
                // framesGenerated is checked before it is incremented, so this fires on the
                // twelfth frame. Because started is already true, setReadyCallback(null) only
                // clears the callback.
                readyCallback?.let {
                    it.invoke()
                    setReadyCallback(null)
                }
            framesGenerated++
        }
        finished = true
        // A timeline of at most eleven frames reports readiness here instead.
        readyCallback?.let {
            it.invoke()
            setReadyCallback(null)
        }
    }

    init {
        Thread { prepareSources() }.start()
    }

    private fun prepareSources() {
        totalDurationUs = baseAudioInfos.last().mediaInfo.worldEndTimeUs
        // Progress counts every base and anchored entry plus each distinct trim file path, and is
        // reported before each entry opens. With three entries and two trim paths, the reports are
        // 0.2, 0.4 and 0.6.
        val total = allAudio.size + (audioTrims?.distinctBy { it.source.filePath }
            ?.map { it.source.filePath }?.size ?: 0)
        var progress = 0
        val totalF = total.toFloat()
        for (i in 0 until allAudio.size) {
            if (stopped) break
            progress++
            progressListener?.invoke(progress / totalF)
            val isPip = allAudio[i] is MediaAudio.AnchoredAudio
            val info = allAudio[i].mediaInfo
            var source = when {
                // An entry whose resolution is not video, or whose audioAmpRate is not positive,
                // gets an AudioChunkSource, which fillFromSource skips. Its slot is filled, so
                // indexes stay aligned without adding sound.
                !(info.videoResolution.isVideo && info.audioAmpRate > 0) -> AudioChunkSource()

                else -> try {
                    AudioDecoder(
                        filePath = info.filepath,
                        fileProvider = fileProvider,
                        speed = info.speed,
                        volume = info.audioAmpRate,
                        forcePrepare = false,
                        voiceChanger = settings,
                        convertFilePolicy = CacheType.diskCache(),
                        forceConvert = true,
                        skipDecoder = true,
                        forceDecoder = true,
                        keepPitch = true,
                        key = info.hash,
                        reuseCodec = true,
                        voiceChangeAssetPath = info.getVoiceChangeAssetPath(),
                        effectStrength = info.voiceChangeSourceIdentifier,
                        onConvertState = { cleanupNeeded.set(it) },
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    AudioChunkSource()
                }
            }
            val leftFadeTransitionIn = info.halfLeftTransitionDuration
            val rightFadeTransitionIn = info.halfRightTransitionDuration
            // Scaled by speed and skipped for the first entry: a left half-transition of 400000 at
            // speed 1.5 becomes 600000.
            val leftFadeTransition = if (leftFadeTransitionIn != 0L && i != 0)
                (leftFadeTransitionIn * info.speed).toLong()
            else 0L
            val rightFadeTransition = if (rightFadeTransitionIn != 0L && i < allAudio.size)
                (rightFadeTransitionIn * info.speed).toLong()
            else 0L
            try {
                source.start(
                    startTimeUs = info.trimInfo.trimStartTimeUs,
                    endTimeUs = info.trimInfo.trimEndTimeUs,
                    fadeInKnob = info.halfLeftTransitionDuration > 0,
                    fadeOutKnob = info.halfRightTransitionDuration > 0,
                    durationFadeIn = leftFadeTransition,
                    durationFadeOut = rightFadeTransition,
                    seekToMs = info.trimInfo.trimStartTimeUs,
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // A decoder that cannot start is stopped and falls back to the silent source, as
                // one that cannot be built does.
                source.setStopped(false)
                source = AudioChunkSource()
            }
            // Added under the lock so release never iterates a list while it changes. A source
            // added after release is stopped by the check below.
            synchronized(lock) { if (isPip) pipSources.add(source) else baseSources.add(source) }
        }
        // Trims without a positive amplification rate are skipped here and again in
        // mixActiveTrims.
        audioTrims?.filter { it.source.audioAmpRate > 0 }?.forEach {
            value ->
            val info = value.source
            val decoder = try {
                val soundTouch = soundTouchInfoFinder(value.id)
                AudioDecoder(
                    info.filePath,
                    fileProvider,
                    info.speed,
                    info.audioAmpRate,
                    value.id,
                    false,
                    settings,
                    CacheType.permanent(),
                    skipDecoder = true,
                    forceDecoder = true,
                    keepPitch = info.pitch,
                    pitch = soundTouch?.index ?: 0,
                    voiceChangeAssetPath = info.voiceChangeAssetPath ?: "",
                    effectStrength = value.id,
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return@forEach
            }
            var endTime = info.startPresentation + info.duration
            if (extendShortClips) {
                val duration = endTime - info.startPresentation
                // With extendShortClips, a clip shorter than 500000 whose speed or amplification
                // differs from 1.0 ends 200000 later. For example, 300000 at speed 2.0 gives an
                // end 500000 after its start.
                if (duration < 500000 && (info.speed != 1.0 || info.audioAmpRate != 1.0)) {
                    endTime += 200000
                }
            }
            try {
                decoder.start(
                    start = info.startPresentation,
                    end = endTime,
                    fadeIn = info.useFadeIn,
                    fadeOut = info.useFadeOut,
                    fadeInDuration = TimeUnits.scaleSecondsToMillis(info.fadeInTime).toLong(),
                    fadeOutDuration = TimeUnits.scaleSecondsToMillis(info.fadeOutTime).toLong(),
                    loopOffset = 0,
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // A decoder that cannot start is stopped and the trim skipped, as above.
                decoder.setStopped(false)
                return@forEach
            }
            synchronized(lock) { trimSources[value.id] = decoder }
        }
        // Stopped or released during preparation: sources that were opened are stopped and no
        // frame is produced.
        if (this.stopped || released.get()) {
            baseSources.forEach { it.setStopped(false) }
            pipSources.forEach { it.setStopped(false) }
            trimSources.values.forEach { it.setStopped(false) }
            return
        }
        // Set before mixing, so a ready callback registered from now on runs at once.
        this.started = true
        try {
            // Also catches the RuntimeException that mixActiveTrims throws once stopped, which
            // ends mixing.
            mixLoop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills target from position 0 with one source's bytes. It uses the leftover bytes from the
     * previous frame before draining new chunks, and continues until the frame is full, the source
     * runs dry or the mixer stops.
     */
    private fun fillFromSource(source: AudioSource, target: ByteArray) {
        var currentSize = 0
        while (!stopped) {
            if (source is AudioChunkSource) return
            val chunk: ByteArray
            val chunkSize: Int
            val buffer = source.buffer
            if (buffer != null) {
                chunk = buffer
                chunkSize = chunk.size
            } else {
                // A source with nothing left is stopped, and the rest of the frame keeps whatever
                // was already mixed into it.
                val (chunkDrained, _) = source.drain() ?: run {
                    source.setStopped(false)
                    return
                }
                chunk = chunkDrained
                chunkSize = chunkDrained.size
            }
            val (next, size) = copyChunk(chunk, chunkSize, target, currentSize)
            // The part past the frame's end is kept on the source and mixed first into the next
            // frame.
            source.buffer = next

            currentSize += size
            if (currentSize >= target.size) return
        }
    }

    /**
     * Updates which trims are active for timeUs, then mixes each active, unfinished decoder into
     * target the same way fillFromSource does.
     */
    private fun mixActiveTrims(target: ByteArray, timeUs: Long) {
        audioTrims?.filter { it.source.audioAmpRate > 0 }?.forEach {
            trim ->
            val index = activeSources.indexOfFirst { it.key == trim.id }
            val timeRange = trim.anchor.contains(timeUs)
            if (timeRange && index < 0) {
                trimSources[trim.id]?.let { activeSources.add(it) }
            } else if (!timeRange && index >= 0) {
                val source = activeSources[index] as? AudioDecoder
                source?.flushSoundTouch()
                activeSources.removeAt(index)
            }
            if (timeUs > trim.anchor.endPresentationTimeUs) {
                trimSources[trim.id]?.let {
                    if (!it.isDone) it.setStopped(false)
                }
            }
        }

        // Throwing while stopped escapes mixLoop entirely, unlike the plain returns in
        // fillFromSource.
        activeSources.forEach { source ->
            if (stopped) throw RuntimeException()
            if (source.isDone) return@forEach
            var currentSize = 0
            while (true) {
                val chunk: ByteArray
                val chunkSize: Int
                val buffer = source.buffer
                if (buffer != null) {
                    chunk = buffer
                    chunkSize = chunk.size
                } else {
                    val (chunkDrained, _) = source.drain() ?: run {
                        source.setStopped(false)
                        return@forEach
                    }
                    chunk = chunkDrained
                    chunkSize = chunkDrained.size
                }
                val (next, size) = copyChunk(chunk, chunkSize, target, currentSize)
                source.buffer = next

                currentSize += size
                if (currentSize >= target.size) break
            }
        }
    }

    /**
     * Blocks the caller for up to 1000 ms while the newest queued frame starts before timeUs, and
     * mixLoop or release can wake it earlier. Returns at once when there is no base source,
     * including before preparation adds the first one.
     */
    fun waitForPosition(timeUs: Long) {
        if (baseSources.isEmpty()) return
        waitUntilUs = timeUs
        if (lastPositionUs < timeUs && !finished) {
            waitingForData.set(true)
            synchronized(lock) {
                // wait must hold the monitor and releases it while waiting, so the mixing thread
                // can take the lock meanwhile.
                lock.wait(1000)
            }
        }
    }

    fun stop() {
        stopped = true
        // Only when some decoder reported, through onConvertState, that a conversion is running.
        if (cleanupNeeded.get()) AudioDecoder.cancelConversions()
        release()
    }

    fun isOutputEmpty(): Boolean = outputQueue.isEmpty()

    /**
     * A consumer peeks the head frame, uses it, then passes that same chunk to releaseOutput,
     * which removes the head and recycles the chunk into the pool.
     */
    fun peekOutput(): AudioChunk? = outputQueue.peek()

    fun releaseOutput(data: AudioChunk) {
        outputQueue.poll()
        bufferPool.recycle(data)
    }

    fun release() {
        if (released.get()) return
        released.set(true)
        try {
            workerFuture?.cancel(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Under the lock, so the preparation thread neither adds a source nor mixes one into a
        // frame meanwhile.
        synchronized(lock) {
            lock.notifyAll()
            baseSources.forEach { it.setStopped(false) }
            pipSources.forEach { it.setStopped(false) }
            trimSources.values.forEach { it.setStopped(false) }
            trimSources.clear()
            bufferPool.close()
            outputQueue.clear()
        }
    }

    fun setCompletionListener(callback: ((Boolean, Boolean, Throwable?) -> Unit)?) {
        completionListener = callback
    }

    /**
     * Runs the callback at once if mixing has started. Otherwise mixLoop runs it after the twelfth
     * frame or at the end of the timeline.
     */
    fun setReadyCallback(callback: (() -> Unit)?) {
        if (started) {
            callback?.invoke()
        }
        // Kept only until mixing starts, so mixLoop does not invoke it a second time.
        readyCallback = if (started) null else callback
    }

    fun setProgressListener(callback: ((Float) -> Unit)?) {
        progressListener = callback
    }
}
