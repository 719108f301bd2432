/*
 * Plays a trimmed range of an audio file by decoding it on one thread and writing 16-bit stereo
 * PCM to an AudioTrack on another. start() queues runPlayback on playExecutor. runPlayback builds
 * the decoder, launches playTrack on trackExecutor, then loops until the shared playing flag is
 * cleared. The two threads pass five reusable AudioChunk buffers between two queues: trackQueue
 * holds free chunks and convertQueue holds filled ones. Control methods such as seek, setRange,
 * setGain and pause only change atomic fields, which the decoder loop reads on its next pass.
 */
package unnamed

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.util.Log
import com.quavetia.plugin.media.audio.converter.AudioDecoder
import com.quavetia.plugin.media.common.CacheType
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.common.GainControl
import com.quavetia.plugin.media.common.PriorityThread
import com.quavetia.plugin.media.common.ThreadPriority
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class AudioPlayer(
    val filePath: String,
    private val trim: AudioTrim,
    private val fileProvider: FileCachePaths
) {
    /**
     * Reusable buffer passed between the two threads. data can be longer than the valid bytes, so
     * readers must use size, which stays -1 until the first copy.
     */
    private class AudioChunk {
        var data: ByteArray? = null
            private set

        var timestamp: Long = 0L
            private set

        var size: Int = NO_DATA_COPIED
            private set

        companion object {
            private const val NO_DATA_COPIED = -1
        }

        fun clear() {
            data = null
            size = NO_DATA_COPIED
        }

        fun copyData(buffer: ByteArray) {
            // Allocates only when there is no array or the array is too short. For example, an
            // 8192-byte array that receives 4096 bytes is kept and size becomes 4096, while a
            // 2048-byte array would be replaced.
            if(data.let { it == null || it.size < buffer.size }) {
                data = ByteArray(buffer.size)
            }

            System.arraycopy(buffer, 0, data!!, 0, buffer.size)
            size = buffer.size
        }

        fun updateTimestamp(value: Long) {
            timestamp = value
        }
    }

    private val tag = AudioPlayer::class.java.simpleName

    // ── 스레드 및 실행기 ─────────────────────────────────────────────────────────────
    private val playExecutor: ExecutorService =
        Executors.newSingleThreadExecutor { r ->
            PriorityThread(
                r,
                ThreadPriority.PARALLEL_AUDIO_DRAIN.getPriority(),
                "simpleAudioThread"
            )
        }

    /**
     * A second single thread, so blocking AudioTrack writes do not stall decoding.
     */
    private val trackExecutor: ExecutorService =
        Executors.newSingleThreadExecutor { r ->
            PriorityThread(
                r,
                ThreadPriority.PARALLEL_AUDIO_TRACK.getPriority(),
                "simpleAudioTrackThread"
            )
        }

    // ── 상태 및 동기화 ─────────────────────────────────────────────────────────────
    private val playing = AtomicBoolean(false)
    /**
     * Exposes the AtomicBoolean itself rather than a snapshot, so callers see later changes and
     * can also set it.
     */
    val playingFlag get() = playing

    private val paused = AtomicBoolean(false)
    val isPaused get() = paused.get()

    private val lock = Object()
    /**
     * -1 means no seek is requested. The decoder loop takes the value with getAndSet(-1), so each
     * requested seek runs once.
     */
    private val seekTarget = AtomicLong(-1L)
    /**
     * Start and end of the current range, read each time the decoder is started. Both range
     * setters and runPlayback set the end to start plus length.
     */
    private val startPosition = AtomicLong(0L)
    private val endPosition = AtomicLong(0L)
    private val fadeIn = AtomicBoolean(false)
    private val fadeOut = AtomicBoolean(false)
    /**
     * Set by setRange and setRangeAndSeek. The decoder loop clears it when it restarts the decoder
     * over the new range.
     */
    private val seekPending = AtomicBoolean(false)
    private val gainControl = GainControl(1.0)
    /**
     * Set by stop() while a run is still queued. That run sees the flag first thing, clears it and
     * returns without playing.
     */
    private val restartPending = AtomicBoolean(false)
    /** Runs that start() queued and that have not begun yet. */
    private val queuedRuns = AtomicInteger(0)

    // ── 디코더 및 오디오 재생 필드 ──────────────────────────────────────────────────
    private var converter: AudioDecoder? = null
    private var track: AudioTrack? = null

    // ── 리스너 ─────────────────────────────────────────────────────────────────────
    private var stateListener: ((Boolean) -> Unit)? = null
    private var progressListener: ((Long) -> Unit)? = null

    /**
     * Returns the range start, not the live playback position; live progress goes to
     * progressListener instead.
     */
    val position: Long
        get() = startPosition.get()

    /**
     * Body of one playback run on playExecutor. It owns the decoder and both chunk queues, and
     * ends when playing is cleared or an error is caught.
     */
    private fun runPlayback() {
        // Counted down as soon as the run begins, so queuedRuns only counts runs still waiting in
        // playExecutor.
        queuedRuns.decrementAndGet()
        // getAndSet clears the flag, so only this one queued run is cancelled and later runs
        // proceed.
        if (restartPending.getAndSet(false)) return
        playing.set(true)

        val audioSource = trim.source
        try {
            // If the decoder cannot be built, the run ends with playing false before the queues or
            // the track thread exist.
            converter = AudioDecoder(
                filePath,
                fileProvider,
                audioSource.speed,
                audioSource.audioAmpRate,
                trim.id,
                false, null,
                CacheType.diskCache(),
                false,
                keepPitch = audioSource.pitch
            )
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            playing.set(false)
            return
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            playing.set(false)
            return
        } catch (e: IOException) {
            e.printStackTrace()
            playing.set(false)
            return
        }

        // The decoder's rate sets both the AudioTrack format and its minimum buffer size.
        val sampleRate = converter!!.sampleRate
        val minBufferSize =
            AudioTrack.getMinBufferSize(sampleRate, CHANNEL_MASK, ENCODING)

        // Each queue holds at most CHUNK_SIZE chunks, and only CHUNK_SIZE chunks exist, all
        // starting in trackQueue. Offers between the two queues therefore never hit the capacity
        // limit.
        val convertQueue: LinkedBlockingQueue<AudioChunk> = LinkedBlockingQueue(CHUNK_SIZE)
        val trackQueue: LinkedBlockingQueue<AudioChunk> = LinkedBlockingQueue(CHUNK_SIZE)
        repeat(CHUNK_SIZE) { trackQueue.offer(AudioChunk()) }

        // Run by whichever thread exits, and again by the other. It empties both queues and drops
        // each chunk's array, ignoring any failure.
        fun clearQueue() {
            runCatching {
                while (!convertQueue.isEmpty()) convertQueue.poll()?.clear()
                convertQueue.clear()
                while (!trackQueue.isEmpty()) trackQueue.poll()?.clear()
                trackQueue.clear()
            }
        }

        // The range and fades are copied into atomics so that setRange can change them while this
        // run plays.
        startPosition.set(audioSource.startPresentation)
        endPosition.set(audioSource.startPresentation + audioSource.duration)
        fadeIn.set(audioSource.useFadeIn)
        fadeOut.set(audioSource.useFadeOut)
        gainControl.setGain(audioSource.audioAmpRate)

        // The track thread starts before decoding begins and waits until convertQueue is full
        // before writing.
        trackExecutor.execute {
            playTrack(sampleRate, CHANNEL_MASK, minBufferSize, convertQueue, CHUNK_SIZE, ::clearQueue, trackQueue)
        }

        try {
            converter?.start(startPosition.get(), endPosition.get(), fadeIn.get(), fadeOut.get(), 0L, 0L)
            while (playing.get()) {
                // Read on each pass, so setGain takes effect on the next decoded frame.
                converter?.volume = gainControl.getGain()

                // A range change restarts the decoder and sends filled but unplayed chunks back to
                // trackQueue, so audio from the old range is not heard.
                if (seekPending.getAndSet(false)) {
                    converter?.start(startPosition.get(), endPosition.get(), fadeIn.get(), fadeOut.get(), 0L, 0L)
                    while (!convertQueue.isEmpty()) {
                        convertQueue.poll()?.let(trackQueue::offer)
                    }
                }
                // Checked after the range restart, so setRangeAndSeek first restarts at the new
                // start and then seeks to seekTo.
                if (seekTarget.get() != -1L) {
                    converter?.seekTo(seekTarget.getAndSet(-1L))
                }

                val frame = converter?.drain(stateListener)
                // A null frame makes the loop call start again with the current range and fades.
                if (frame == null) {
                    converter?.start(startPosition.get(), endPosition.get(), fadeIn.get(), fadeOut.get(), 0L, 0L)
                } else {
                    // Waits until the track thread returns a chunk, or playback stops.
                    val chunk = takeWhilePlaying(trackQueue) ?: continue
                    chunk.copyData(frame.first)
                    chunk.updateTimestamp(frame.second)
                    convertQueue.offer(chunk)
                }
                // Pausing parks only this thread, after the current frame is queued. The while
                // loop re-checks paused after each wake, and any exception from wait is ignored.
                if (paused.get()) {
                    synchronized(lock) {
                        try {
                            while (paused.get()) lock.wait()
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            // Reached only when playing is cleared, not on the exception paths.
            converter?.flushCodec()
        } catch (e: IllegalStateException) {
            playing.set(false)
            Log.e("SimpleAudioPlayer", "error : $e")
        } catch (e: IllegalArgumentException) {
            playing.set(false)
        } finally {
            // Runs on every exit, including errors, and is followed by emptying the queues.
            converter?.setStopped(false)
            clearQueue()
        }
    }

    /**
     * Polls with a 1 ms TIMEOUT instead of a blocking take, so a stop is noticed within about a
     * millisecond. Returns null once playing is false.
     */
    private fun takeWhilePlaying(queue: LinkedBlockingQueue<AudioChunk>): AudioChunk? {
        while (playing.get()) {
            queue.poll(TIMEOUT, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    /**
     * Track thread body: creates the AudioTrack, waits for a full prebuffer, then writes chunks in
     * queue order until playing is cleared.
     */
    private fun playTrack(
        sampleRate: Int,
        channelMask: Int,
        bufferSize: Int,
        convertQueue: LinkedBlockingQueue<AudioChunk>,
        chunkSize: Int,
        clearQueue: () -> Unit,
        trackQueue: LinkedBlockingQueue<AudioChunk>
    ) {
        try {
            val attrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build()

            val format = AudioFormat.Builder()
                .setEncoding(ENCODING)
                .setSampleRate(sampleRate)
                .setChannelMask(channelMask)
                .build()

            track =
                AudioTrack(attrs, format, bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE)

            // Sets the output rate to the decoder's sample rate in Hz.
            track?.setPlaybackRate(sampleRate)

            track?.play()
            // Spins without sleeping until the decoder has filled all CHUNK_SIZE chunks or
            // playback stops, so output starts with a full backlog.
            while (playing.get() && convertQueue.size < chunkSize) {
                //noinspection StatementWithEmptyBody
            }
            while (playing.get()) {
                val chunk = convertQueue.poll(TIMEOUT, TimeUnit.MILLISECONDS)
                if (chunk != null) {
                    // Progress is reported with the chunk's timestamp just before its bytes are
                    // written; only the first size bytes are written.
                    progressListener?.invoke(chunk.timestamp)
                    track?.write(chunk.data!!, 0, chunk.size)
                    // Returning the chunk lets the decoder loop, which waits in takeWhilePlaying,
                    // fill it again.
                    trackQueue.offer(chunk)
                }
            }
            track?.stop()
        } catch (e: Exception) {
            // Clearing the shared flag also ends the decoder loop.
            playing.set(false)
            e.printStackTrace()
        } finally {
            // Only this thread creates and releases track. The field is nulled so no released
            // instance stays reachable.
            track?.release(); track = null
            clearQueue()
        }
    }

    // ── 상태 플래그 관리 ─────────────────────────────────────────────────────────────
    /**
     * 일시정지 해제: paused를 false로 설정하고 대기 중인 루프를 깨움
     */
    private fun notifyWaiters() {
        // paused must be false before notifyAll, or the woken loop would go back to waiting.
        paused.set(false)
        synchronized(lock) { lock.notifyAll() }
    }

    // ── 리소스 해제 ───────────────────────────────────────────────────────────────
    fun release() {
        // Detaches the end listener before stopping. shutdown lets the current run finish, and
        // executors reject any start() call made afterward.
        converter?.clearEndListener()
        stop()
        playExecutor.shutdown()
        trackExecutor.shutdown()
    }

    // ── 외부 API ─────────────────────────────────────────────────────────────────────
    fun setStateListener(listener: (Boolean) -> Unit) {
        stateListener = listener
    }

    /**
     * Reaches only the current run's decoder. Before the first run it does nothing, and each new
     * run builds a fresh decoder.
     */
    fun setCompletionListener(listener: () -> Unit) {
        converter?.setEndListener(listener)
    }

    fun setProgressListener(listener: (Long) -> Unit) {
        progressListener = listener
    }

    /**
     * Clears playing so that a running loop exits. The single-thread executor runs the new run
     * only after the old one returns.
     */
    fun start() {
        playing.set(false)
        if (paused.get()) notifyWaiters()
        queuedRuns.incrementAndGet()
        playExecutor.execute { runPlayback() }
    }

    /**
     * If nothing is playing yet but a run is queued, that run is told to exit at once. A paused
     * loop is woken so it can see the stop.
     */
    fun stop() {
        if (playing.get() == false && queuedRuns.get() > 0) {
            restartPending.set(true)
        }
        playing.set(false)
        if (paused.get()) notifyWaiters()
    }

    fun pause() {
        // Takes effect in the decoder loop after its current frame, while the track thread keeps
        // draining chunks already queued.
        paused.set(true)
    }

    fun resume() {
        notifyWaiters()
    }

    fun resumeIfPaused() {
        if (paused.get()) notifyWaiters()
    }

    /**
     * Consumed by the decoder loop on its next pass.
     */
    fun seek(position: Long) {
        seekTarget.set(position)
    }

    fun setGain(gain: Double) {
        gainControl.setGain(gain)
    }

    /**
     * Drops any pending seek, so decoding restarts at start.
     */
    fun setRange(start: Long, length: Long) {
        startPosition.set(start)
        endPosition.set(start + length)
        seekPending.set(true)
        seekTarget.set(-1L)
    }

    fun setRangeAndSeek(start: Long, length: Long, seekTo: Long) {
        startPosition.set(start)
        endPosition.set(start + length)
        seekPending.set(true)
        seekTarget.set(seekTo)
    }

    companion object {
        /**
         * The output format is fixed at 16-bit stereo. TIMEOUT is in milliseconds, and CHUNK_SIZE
         * is the number of reusable chunks.
         */
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val CHANNEL_MASK = AudioFormat.CHANNEL_OUT_STEREO
        private const val TIMEOUT = 1L
        private const val CHUNK_SIZE = 5
    }
}
