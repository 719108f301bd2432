/*
 * Derives presentation timestamps for video samples and the clock times at which to show them.
 * configure sets the frame duration and chooses whether timestamps are extrapolated from key
 * frames. advance then reads each sample's time and flags, from the override queue's head or else
 * the extractor, and sets currentPts. rebase fixes a base time, after which computeFrameTime steps
 * through output slots and the scaled and smoothed methods map the latest slot by playback rate.
 */
package com.quavetia.plugin.media.codec.decoder

import android.media.MediaCodec
import android.media.MediaExtractor
import android.util.Log
import com.quavetia.plugin.media.codec.common.DecodedFrame
import kotlin.math.min

internal class PtsComputation() {
    var frameDurationUs = 33000L
        private set
    var publishedPts = -1L
        private set
    var currentPts = -1L
        private set
    var baseTimeUs = 0L
        private set
    /**
     * Integer division, so 30 fps gives 33333; playbackFps must not return 0, which would throw
     * ArithmeticException.
     */
    val frameIntervalUs get() = (1000000L / playbackFps()).toLong()
    var playbackFps: () -> Int = { 30 }
        private set
    var offsetUs = 0L
        private set
    var lastAnchor = -1L
        private set

    private var prevFrameTime: Long = -1L

    private var anchorPts = 0L
    private var lastPts = 0L
    private var framesSinceAnchor = 0
    private var errorPresent = false
    private var sampleOverride: FrameQueue? = null
    private var forcedPts: Long? = null
    private var frameIndex = 0

    private var lastFrameTime = 0L

    private fun nextPts(): Long {
        forcedPts = null
        // With errors present, time is extrapolated from the last key frame: anchor 1000000, 3
        // frames since and a 33333 duration give 1099999. Otherwise the raw last sample time is
        // used.
        return if (errorPresent) {
            anchorPts + framesSinceAnchor * frameDurationUs
        } else lastPts
    }

    fun setForcedPts(forced: Long?) {
        this.forcedPts = forced
    }

    fun setSampleOverride(head: FrameQueue?) {
        this.sampleOverride = head
    }

    fun configure(
        avgFrameRate: Int,
        syncVideoIntervalUs: Int,
        surfaceMode: Boolean,
        errorPresent: Boolean,
        avgFrameDurationUs: Long,
        playbackFps: () -> Int = { 30 },
    ) {
        Log.d(
            "PTSComputation",
            "errorPresent:$errorPresent, avgFrame:$avgFrameDurationUs, frameRate:$avgFrameRate, " +
                    "useFlush:$surfaceMode"
        )
        this.errorPresent = errorPresent
        this.playbackFps = playbackFps
        // Takes the shorter of the given duration and the one implied by the rate, so 40000 at 30
        // fps gives min(40000, 33333) = 33333; with only one positive, that one is used.
        val sync = if (avgFrameDurationUs > 0 && avgFrameRate > 0) {
            min(avgFrameDurationUs, 1000 * 1000L / avgFrameRate)
        } else {
            if (avgFrameRate > 0) {
                1000 * 1000L / avgFrameRate
            } else {
                avgFrameDurationUs
            }
        }
        frameDurationUs = sync
        anchorPts = 0L
        framesSinceAnchor = 0
        currentPts = -1L
        lastAnchor = -1L

    }

    fun advance(extractor: MediaExtractor, trackIndex: Int): Long {
        // At end of stream or with a negative track, currentPts is left unchanged and the current
        // estimate is returned; a forced pts is still cleared.
        if (trackIndex < 0 || isEndOfStream(extractor)) return nextPts()
        lastPts = getSampleTime(extractor)
        updateAnchor(extractor)
        currentPts = nextPts()
        val result = currentPts
        lastAnchor = lastPts
        return result
    }

    fun isFrameRateChanged(): Boolean {
        // Compared in whole milliseconds, so 33333 and 33000 both count as 33 and show no change,
        // while 40 against 33 does.
        val realInterval = (frameIntervalUs / 1000L)
        val timelineInterval = (frameDurationUs / 1000L)
        return realInterval != timelineInterval
    }

    fun nextExpectedPts(): Long = currentPts + frameDurationUs

    fun rebase(currentTimeUs: Long, localTimeUs: Long) {
        this.offsetUs = localTimeUs
        prevFrameTime = -1
        baseTimeUs = currentTimeUs + localTimeUs
        frameIndex = 0

    }

    fun resolvePts(frame: DecodedFrame? = null, outputPts: Long? = null): Long {
        // Priority is a forced pts, then a frame holding a buffer, then outputPts, then
        // currentPts.
        return forcedPts ?: when {
            frame != null && frame.bufferIndex != -1 -> frame.presentationTimeUs
            else -> outputPts ?: currentPts
        }
    }


    fun computeFrameTime(
        playbackRate: Double,
    ): Long {
        val frameIntervalUs = frameIntervalUs
        prevFrameTime = lastFrameTime
        lastFrameTime = if (playbackRate <= 1) {
            baseTimeUs + (frameIntervalUs * frameIndex++)
        } else {
            // Above 1x the step is divided by the rate and quantized by an interval truncated to
            // whole ms. With interval and duration 33333 at 2x, index 2 gives 33333 / 33000 = 1
            // and index 3 gives 49999.5 / 33000 = 1, so both land on base + 33333 and
            // isFrameRepeated turns true.
            val scaledStep = frameIndex++ * frameDurationUs / playbackRate
            baseTimeUs + (frameIntervalUs * (scaledStep / (frameIntervalUs / 1000L * 1000L)).toLong())
        }
        return lastFrameTime
    }


    fun computeScaledPts(playbackRate: Double): Long {
        // Offset 66666 at 2x gives base + 133332; the smoothed form adds one real interval first,
        // giving (66666 + 33333) * 2 = base + 199998.
        return baseTimeUs + ((lastFrameTime - baseTimeUs) * playbackRate).toLong()
    }

    fun computeSmoothedPts(playbackRate: Double): Long {
        // note : 1/ base - 2/ duration - 3/ ratio で再調整する
        val realInterval = (1000000L / playbackFps()).toLong()
        return baseTimeUs + (((lastFrameTime - baseTimeUs) + realInterval) * playbackRate).toLong()
    }

    fun isFrameRepeated(): Boolean {
        val shown = prevFrameTime == lastFrameTime
        return shown
    }

    fun publish() {
        publishedPts = currentPts
    }

    fun updateAnchor(extractor: MediaExtractor) {
        if ((getSampleFlags(extractor) and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
            anchorPts = getSampleTime(extractor)
            framesSinceAnchor = 0
        } else {
            framesSinceAnchor++
        }
    }

    fun getSampleFlags(extractor: MediaExtractor): Int {
        // When sampleOverride is set and peek() yields an entry, that entry takes the place of the
        // extractor's current sample.
        return sampleOverride?.peek()?.sampleFlags ?: extractor.sampleFlags
    }

    fun getSampleTime(extractor: MediaExtractor): Long {
        return sampleOverride?.peek()?.sampleTime ?: extractor.sampleTime
    }

    private fun isEndOfStream(extractor: MediaExtractor): Boolean {
        // With an override queue set, that queue must also be empty for the stream to count as
        // ended.
        return sampleOverride?.let {
            extractor.sampleTime < 0 && extractor.sampleTrackIndex < 0 && it.size() == 0
        } ?: (extractor.sampleTime < 0 && extractor.sampleTrackIndex < 0)
    }


}
