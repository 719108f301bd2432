/*
 * Picks an encoder level from a codec's video capabilities. Missing capabilities give NormalLevel.
 * Encoders capped at 1920 in both dimensions give LowLevel, as does 60 fps output whose two sides
 * both exceed a Resolution threshold. A LowLevel carries a swap-buffer delay of 0 when the
 * matching achievable frame-rate range reaches 30 fps, and a fixed default otherwise.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.util.Log
import android.util.Range
import com.quavetia.plugin.media.config.Resolution
import unnamed.EncoderLevelSelector.EncoderLevel.LowLevel
import unnamed.EncoderLevelSelector.EncoderLevel.NormalLevel

object EncoderLevelSelector {
    /**
     * Returns 0 when the range's upper bound is at least 30, else the target; e.g. upper 24.0
     * gives 20, and null gives 20.
     */
    private fun clampFrameRate(range: Range<Double>?, targetFrameRate: Long = 20): Long {
        return if (range != null && range.upper >= 30.0) 0 else targetFrameRate
    }

    fun selectLevel(
        codec: MediaCodec,
        mimeType: String,
        maxResolution: Int,
        minResolution: Int,
        is60Fps: Boolean,
    ): EncoderLevel {
        val capability = codec.codecInfo.getCapabilitiesForType(mimeType)
        val videoCapability: MediaCodecInfo.VideoCapabilities = capability?.videoCapabilities ?: return NormalLevel
        val maxWidth = videoCapability.supportedWidths?.upper ?: return NormalLevel
        val maxHeight = videoCapability.supportedHeights?.upper ?: return NormalLevel
        // getAchievableFrameRatesFor can throw for sizes the codec does not support, so failures
        // become null and the swapped orientation is tried next.
        fun rateFor(width: Int, height: Int) = try {
            videoCapability.getAchievableFrameRatesFor(width, height)
        } catch (e: Exception) {
            null
        }
        val achievableFHDFrameRate = rateFor(1920, 1080) ?: rateFor(1080, 1920)
        val achievableFrameRate = rateFor(maxResolution, minResolution) ?: rateFor(minResolution, maxResolution)
        val bitrateRange = videoCapability.bitrateRange
        Log.d("EncoderLevel", "maxWidth:$maxWidth, maxHeight:$maxHeight, achievableFHDFrameRate:$achievableFHDFrameRate, achievableFrameRate:$achievableFrameRate, bitrateRange:$bitrateRange")
        if (maxWidth <= 1920 && maxHeight <= 1920) {
            return LowLevel(swapBufferDelayMs = clampFrameRate(achievableFHDFrameRate))
        }
        // Checked before the P1080 branch, so 60 fps sizes that pass both checks take the 40
        // default.
        if (is60Fps && maxResolution > Resolution.P1440.resolution && minResolution > Resolution.P1440.resolution) {
            return LowLevel(swapBufferDelayMs = clampFrameRate(achievableFrameRate, targetFrameRate = 40))
        }
        if (is60Fps && maxResolution > Resolution.P1080.resolution && minResolution > Resolution.P1080.resolution) {
            return LowLevel(swapBufferDelayMs = clampFrameRate(achievableFrameRate))
        }
        return NormalLevel
    }

    /**
     * NormalLevel always has delay 0; LowLevel carries the computed delay.
     */
    sealed class EncoderLevel(val swapBufferDelayMs: Long) {
        object NormalLevel : EncoderLevel(0) {
            override fun toString() = "Normal"
        }

        class LowLevel(swapBufferDelayMs: Long) : EncoderLevel(swapBufferDelayMs) {
            override fun toString() = "Low : swapBufferDelayMs:$swapBufferDelayMs"
        }
    }
}
