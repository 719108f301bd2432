/*
 * Keeps a running mean of nanoseconds between markStart and recordSample, restarting it once more
 * than countRange samples accumulate.
 */
package com.quavetia.plugin.media.codec.common

class RunningAverageTimer(private val countRange: Int = 500) {

    private var startNanos = 0L
    private var sampleCount = 0
    private var averageNanos = 0L

    fun getAverageNanos() = averageNanos.takeIf { it > 0 }

    fun markStart() {
        startNanos = System.nanoTime()
    }

    fun recordSample() {
        if (sampleCount > countRange) {
            sampleCount = 0
        }
        // Post-increment: old mean times old count plus the new interval, over the new count.
        averageNanos = (averageNanos * sampleCount++ + System.nanoTime() - startNanos) / sampleCount
    }

    fun reset() {
        startNanos = 0L
        sampleCount = 0
        averageNanos = 0L
    }
}
