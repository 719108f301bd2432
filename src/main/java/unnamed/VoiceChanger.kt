/*
 * Applies a voice effect to interleaved 16-bit PCM by cutting each buffer into chunks of 512
 * frames per channel and running each chunk through a SamiProcessor. A chunk goes from bytes to
 * floats, is split into per-channel arrays, is processed, and is then interleaved and converted
 * back into bytes. Work arrays are kept in fields and in a byte-weighted LRU cache, and are reused
 * while sizes stay the same. The processor is set up lazily on the first chunk and is freed by
 * release.
 */
package unnamed

import android.util.Log
import android.util.LruCache
import com.quavetia.plugin.media.codec.decoder.Latency

class VoiceChanger(presetFilePath: String) {
    private val presetFilePath = presetFilePath
    private val core: SamiProcessor = SamiProcessor()
    private var initialized = false

    private var outBuffer: ByteArray? = null
    private var inputFloats: FloatArray? = null
    private var outputFloats: FloatArray? = null
    private var inputPlanar: Array<FloatArray>? = null
    private var outputPlanar: Array<FloatArray>? = null

    /**
     * Allocates only when the requested length changes; otherwise it returns the same array, which
     * still holds the previous chunk's data until overwritten.
     */
    private fun buffers(frameCount: Int): FloatArray = if (inputFloats == null || inputFloats!!.size != frameCount) FloatArray(frameCount).also { inputFloats = it } else inputFloats!!

    private fun outputBuffers(frameCount: Int): FloatArray = if (outputFloats == null || outputFloats!!.size != frameCount) FloatArray(frameCount).also { outputFloats = it } else outputFloats!!

    /**
     * Whether the array is reused depends only on the length of the last channel array.
     */
    private fun planarBuffers(frameCount: Int, frameSize: Int): Array<FloatArray> = if (inputPlanar == null || inputPlanar!!.getOrNull(frameSize - 1)?.size != frameCount) Array(frameSize) { FloatArray(frameCount) }.also { inputPlanar = it } else inputPlanar!!

    private fun outputPlanarBuffers(frameCount: Int, frameSize: Int): Array<FloatArray> = if (outputPlanar == null || outputPlanar!!.getOrNull(frameSize - 1)?.size != frameCount) Array(frameSize) { FloatArray(frameCount) }.also { outputPlanar = it } else outputPlanar!!

    private fun outputBytes(capacity: Int): ByteArray = if (outBuffer == null || outBuffer!!.size != capacity) ByteArray(capacity).also { outBuffer = it } else outBuffer!!

    private fun processChunk(input: ByteArray, sampleRate: Int, channels: Int): ByteArray {
        if (!initialized) initCore(sampleRate, channels)
        val limitCapacity = computeChunkSize(channels)
        val maxSize = limitCapacity.coerceAtMost(input.size)
        // The key equals the input length, so while the cache still holds that entry, this returns
        // the same array that process passed in. The result then overwrites the input after the
        // input has been read.
        val key = maxSize
        val byteSlice = bufferCache.get(key) ?: ByteArray(maxSize).also { bufferCache.put(key, it) }
        // This counts samples across all channels. A 2048-byte stereo chunk gives 1024 floats,
        // split into two planar arrays of 512.
        val frameSize = maxSize / 2
        val inFloats = buffers(frameSize)
        val outFloats = outputBuffers(frameSize)
        val inPlanar = planarBuffers(inFloats.size / channels, channels)
        val outPlanar = outputPlanarBuffers(outFloats.size / channels, channels)
        run {
            val conv = PcmConverter.pcmToFloat(input, inFloats, false)
            if (!conv) Log.e("VoiceChanger", "byteArrayToFloatArray error:$conv")
        }
        run {
            val conv = PcmConverter.deinterleave(inFloats, inPlanar)
            if (!conv) Log.e("VoiceChanger", "interleaveToPlanarFloat error:$conv")
        }
        // Frames per channel: 2048 bytes / 2 channels / 2 bytes gives 512, which matches the block
        // size passed to initialize.
        val frames = input.size / channels / 2
        val total = core.process(inPlanar, outPlanar, frames)
        // Failures from conversion and processing are only logged, and the chunk is still
        // returned.
        if (total != 0) Log.e("VoiceChanger", "process error:$total")
        run {
            val conv = PcmConverter.interleave(outPlanar, outFloats)
            if (!conv) Log.e("VoiceChanger", "planarToInterleaveFloat error:$conv")
        }
        run {
            val conv = PcmConverter.floatToPcm(outFloats, byteSlice, false)
            if (!conv) Log.e("VoiceChanger", "floatArrayToByteArray error:$conv")
        }
        return byteSlice
    }

    fun initCore(sampleRate: Int, channels: Int) {
        if (!initialized) {
            if (Latency.isEnabled()) {
                val startSignal = Latency.Start.create()
                startSignal.key = "samiInit"; Latency.start(startSignal.key, startSignal.increment)
            }
            // On a nonzero result, initialized stays false, so the next chunk tries initialization
            // again.
            val result = core.initialize(sampleRate, channels, 512, presetFilePath)
            if (result != 0) Log.e(TAG, "Init SamiCore Handle Error Cause: $result") else initialized = true
            if (Latency.isEnabled()) {
                val endSignal = Latency.End.create()
                endSignal.key = "samiInit"; Latency.end(endSignal.key, endSignal.group, endSignal.prefix, endSignal.error)
            }
        }
    }

    /**
     * Returns the instance's own output buffer, which the next call with the same length reuses.
     * An empty input returns an empty array. For 5000 bytes of stereo, the chunks are 2048, 2048
     * and 904 bytes.
     */
    @Synchronized fun process(originalBuffer: ByteArray, sampleRate: Int, channels: Int): ByteArray {
        val chunkSize = computeChunkSize(channels)
        val out = outputBytes(originalBuffer.size)
        var offset = 0
        while (offset <= originalBuffer.size - 1) {
            val size = (offset + chunkSize).coerceAtMost(originalBuffer.size) - offset
            val byteSlice = bufferCache.get(size) ?: ByteArray(size).also { bufferCache.put(size, it) }
            System.arraycopy(originalBuffer, offset, byteSlice, 0, size)
            val processed = processChunk(byteSlice, sampleRate, channels)
            System.arraycopy(processed, 0, out, offset, size)
            offset += size
        }
        return out
    }

    /**
     * Bytes for 512 frames of 16-bit samples, for example 2048 for stereo.
     */
    private fun computeChunkSize(channels: Int) = 512 * Short.SIZE_BYTES * channels

    @Synchronized fun release() {
        // Clearing initialized makes the next process call initialize the core again.
        if (!initialized) return
        initialized = false
        core.release(); outBuffer = null; inputFloats = null; outputFloats = null; inputPlanar = null; outputPlanar = null
    }

    // custom LruCache subclass to override sizeOf
    private class BufferCache(maxSize: Int) : LruCache<Int, ByteArray>(maxSize) {
        /**
         * Weighing entries by byte length makes MAX_CACHE_SIZE a limit of 51200 bytes rather than
         * a count of entries.
         */
        override fun sizeOf(key: Int, value: ByteArray?) = value?.size ?: 0
    }

    private val bufferCache = BufferCache(MAX_CACHE_SIZE)

    companion object { private const val TAG = "zt"; private const val MAX_CACHE_SIZE = 50 * 1024 }
}
