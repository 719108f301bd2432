/*
 * Times named code sections while enabled. start stores an Info with a start time and an id under
 * a key. end removes that Info, measures the elapsed nanoseconds and folds the sample into a
 * per-key DebugInfo. It then logs the sample at a level chosen from the group's thresholds. The
 * starts map, the id counter and debugInfos are shared by every caller of this object.
 */
package com.quavetia.plugin.media.codec.decoder

import android.util.Log
import androidx.annotation.Keep
import java.util.concurrent.atomic.AtomicInteger
import kotlin.PublishedApi

object Latency {
    /**
     * While false, start and end return at once, so nothing is recorded or logged.
     */
    private var enabled = false
    private val verboseLog = false

    @Keep
    enum class Key {
        ENCODING
    }

    data class Info(
        val count: Int, private val startTimeNs: Long
    ) {
        fun elapsedNs(endTimeNs: Long): Long {
            return endTimeNs - startTimeNs
        }
    }

    private val idCounter = AtomicInteger(0)
    private val starts = mutableMapOf<String, Info>()

    /**
     * latency debugger to show the peak and average execution duration, in nano-seconds
     */
    data class DebugInfo(private val key: String, private val group: ThresholdKind?) {
        private var sampleCount = 0
        var average: Long = 0L
            private set
        var peak: Long = 0L
            private set
        var last: Long = 0L
            private set

        // Running integer mean: with one earlier sample averaging 10, a sample of 21 gives (1 * 10
        // + 21) / 2 = 15; peak keeps the largest sample seen.
        fun addSample(sample: Long) {
            average = (sampleCount * average + sample) / (++sampleCount)
            peak = if (sample > peak) sample else peak
            last = sample
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean = enabled

    /**
     * @param increment if true, consecutive starts get separate ids by increasing the count
     *
     * */
    data class Start(var key: String, val increment: Boolean = true) {
        companion object StartFactory {
            fun create() = Start("")
        }
    }

    data class End(
        var key: String,
        val group: ThresholdKind? = null,
        val prefix: String = "",
        val error: Boolean = false
    ) {
        companion object EndFactory {
            fun create() = End("")
        }
    }

    @PublishedApi
    internal fun start(
      key: String,
      increment: Boolean,
    ) {
        if (!enabled) return
        // A second start for the same key replaces the first. With the counter at 5, an
        // incrementing start gets count 5 and leaves 6; a later non-incrementing start gets 6
        // without moving the counter, so it shares its count with the next incrementing start.
        starts[key] = if (increment) {
            Info(count = idCounter.getAndIncrement(), startTimeNs = System.nanoTime())
        } else {
            Info(count = idCounter.get(), startTimeNs = System.nanoTime())
        }
    }

    @PublishedApi
    internal fun end(
        key: String,
        group: ThresholdKind?,
        prefix: String,
        error: Boolean,
    ) {
        if (!enabled) return
        // Without a matching start, because the key was never started, was already ended or was
        // started while disabled, nothing is measured or logged.
        val info = starts.remove(key) ?: return
        val latencyNs = info.elapsedNs(System.nanoTime())
        // 与 group 对应
        val flag: String
        var logLevel = Log.DEBUG
        // Thresholds come from the group, falling back to 50 and 30 when it is null, and are
        // compared directly with the nanosecond latency; the too-long check runs first, so it wins
        // over long.
        if (latencyNs > (group?.tooLongThreshold ?: 50)) {
            logLevel = Log.ERROR
            flag = "~!~!~!~!~!~!~!~! too long ~!~!~!~!~!~!~!~!"
        } else if (latencyNs > (group?.longThreshold ?: 30)) {
            logLevel = Log.WARN
            flag = "================= long ================="
        } else {
            flag = ""
        }
        // An error forces ERROR level whatever the latency, but the flag text stays as chosen
        // above.
        if (error) {
            logLevel = Log.ERROR
        }
        // Recording before reading the peak means the peak already includes this sample, so
        // peakLatency does not return its -1 default here.
        val avgNs = recordLatency(key, group, latencyNs)
        val peakNs = peakLatency(key)
        val message =
            if (verboseLog) {
                // The verbose form prints latency, average and peak in whole milliseconds,
                // truncated, and ends with a brace; the other form prints raw nanoseconds.
                StringBuilder().apply {
                    append(prefix).append(", ")
                    append(key).append(' ')
                        .append(group?.name)
                        .append(" count:")
                        .append(info.count)
                        .append(" latency:")
                        .append(latencyNs / 1000000L)
                        .append(", avg:")
                        .append(avgNs / 1000000L)
                        .append(", peak:")
                        .append(peakNs / 1000000L)
                        .append(", ").append(flag)
                        .append('}')
                }.toString()
            } else {
                StringBuilder().apply {
                    append(prefix).append(", ")
                    append(key).append(' ')
                        .append(group?.name)
                        .append(" count:")
                        .append(info.count)
                        .append(" latency:")
                        .append(latencyNs)
                        .append(", avg:")
                        .append(avgNs)
                        .append(", peak:")
                        .append(peakNs)
                        .append(", ").append(flag)
                }.toString()
            }
        when (logLevel) {
            Log.WARN -> Log.w("LatencyDebugger", message)
            Log.ERROR -> Log.e("LatencyDebugger", message)
            else -> Log.d("LatencyDebugger", message)
        }
    }

    /**
     * Null until end has measured this key at least once while enabled.
     */
    fun getLastLatency(key: String): Long? {
        return debugInfos[key]?.last
    }

    private fun recordLatency(key: String, group: ThresholdKind?, latencyNs: Long): Long {
        if (debugInfos[key] == null) {
            debugInfos[key] = DebugInfo(key, group)
        }
        return debugInfos[key]!!.run {
            addSample(latencyNs)
            average
        }
    }

    private fun peakLatency(key: String): Long {
        return debugInfos[key]?.peak ?: -1L
    }

    private val debugInfos = mutableMapOf<String, DebugInfo>()

}
