/*
 * Declares the decoder contract on top of ClipSettings: querying format, position and state,
 * decoding or fetching frames at given times, seeking, and the prepare, start, resume, pause and
 * stop lifecycle. Its companion holds process-wide executors, queues, a lock, a condition variable
 * and future references that any implementation can share.
 */
package com.quavetia.plugin.media.codec.decoder

import android.media.MediaFormat
import android.os.ConditionVariable
import com.quavetia.plugin.media.codec.common.DecodedFrame
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

interface VideoDecoder2 : ClipSettings {
    fun getMediaFormat(): MediaFormat
    fun isPlaying(): Boolean
    fun getCurrentPosition(): Long?
    fun decodeNextFrames(count: Int, timeUs: Long?): DecodedFrame?
    fun decodeFrameAt(timeUs: Long): DecodedFrame?
    fun cancelStep()
    fun applySeekPolicy(param: SeekTarget.SeekPolicy): BooleanResult
    fun readyFrameEarly(
        timeUs: Long,
        transitionDecodeType: ClipSettings.FrameFormat,
        force: Boolean,
        function: ((DecodedFrame) -> Unit)? = null
    )

    fun isReady(): Boolean

    fun setFlushing(value: Boolean)

    fun exportTo(outPath: String): Boolean

    fun isCompleted(): Boolean

    fun prepare()

    fun showFrame(flag: Boolean, function: (DecodedFrame) -> Unit)

    fun clearResource(path: String? = null, flag: Boolean = false)

    fun getFrameAt(timeUs: Long): DecodedFrame
    /**
     * When drainTextureType is omitted, DecoderMode.default is used on that call.
     */
    fun resume(
        timeUs: Long,
        loopData: LoopData? = null,
        drainTextureType: DecoderMode = DecoderMode.default
    )

    fun stop()
    fun pauseCodec()

    // Shared single-thread executors, their queues and synchronization used by decoders
    companion object DecodeQueues {
        // Each executor keeps one thread and an unbounded queue, so tasks run one at a time in
        // submission order and are not rejected for capacity. The queues are public, so pending
        // tasks can be inspected or drained from outside.
        val queue = LinkedBlockingQueue<Runnable>()
        val backgroundQueue = LinkedBlockingQueue<Runnable>()
        val decodeExecutor = ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, queue)
        val backgroundExecutor = ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, backgroundQueue)
        val lock = ReentrantLock()
        val conditionVariable = ConditionVariable()
        // Only companion code can assign lastFuture, while any caller can set currentFuture.
        var lastFuture: Future<*>? = null
            private set
        var currentFuture:Future<*>? =null
    }

    data class LoopData(val startTimeUs: Long, val endTimeUs: Long)
}
