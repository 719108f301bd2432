/*
 * Holds playback sync state: last frame timestamp, a resume result, a pending Future, paused or
 * stopped flags and a ConditionVariable. setPaused and setStopped each clear the future and both
 * flags first, so the two flags are never set together. Reset also cancels the future and opens
 * the condition to release waiters.
 */
package com.quavetia.plugin.media.codec.decoder

import android.os.ConditionVariable
import java.util.concurrent.Future

internal class FrameSyncController {

    private var lastTimestamp: Long? = null

    private var resumeResult: BooleanResult? = null

    private var future: Future<*>? = null

    private var paused: Boolean? = null

    private var stopped: Boolean? = null

    private val condition = ConditionVariable()

    private val defaultOnFalse = { setLastTimestamp(null) }

    /**
     * True only with a recorded timestamp, speed exactly 1.0 and lastTimestamp minus timestamp of
     * at least 33333; with last 100000, timestamp 60000 gives 40000 and true, while 80000 gives
     * false and runs onFalse, which by default clears lastTimestamp.
     */
    fun isFrameDue(timestamp: Long, speed: Double, onFalse: () -> Unit = defaultOnFalse): Boolean {
        return lastTimestamp?.run {
            (speed == 1.0 && this - timestamp >= 33333L).also { if (it.not()) onFalse.invoke() }
        } ?: run{
            onFalse.invoke()
            false
        }
    }

    fun reset() {
        lastTimestamp = null
        resumeResult = null
        future?.cancel(true)
        condition.open()
        clearState()
    }

    fun clearState() {
        future = null
        paused = null
        stopped = null
    }

    fun getPaused() = paused

    fun getStopped() = stopped

    fun getResumeResult() = resumeResult

    fun getFuture() = future

    fun getCondition() = condition

    fun setLastTimestamp(timestamp: Long?) {
        lastTimestamp = timestamp
    }

    fun setResumeResult(result: BooleanResult?) {
        resumeResult = result
    }

    fun setFuture(future: Future<*>?) {
        this.future = future
    }

    fun setPaused(value: Boolean) {
        clearState()
        paused = value
    }

    fun setStopped(value: Boolean) {
        clearState()
        stopped = value
    }
}
