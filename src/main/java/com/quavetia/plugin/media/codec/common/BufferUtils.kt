package com.quavetia.plugin.media.codec.common

/**
 * 16-bit little-endian interleaved PCM helpers: reading one sample, mixing one buffer into
 * another, and changing the channel count.
 */
object BufferUtils {

    fun toSample(low: Byte, high: Byte): Short =
        ((high.toInt() shl 8) or (low.toInt() and 0xff)).toShort()

    /**
     * Adds the first [size] bytes of [source] into [target] from [position] on, sample by sample,
     * clipped to the 16-bit range.
     */
    fun mix(source: ByteArray, target: ByteArray, position: Int, size: Int) {
        var i = 0
        while (i + 1 < size && position + i + 1 < target.size) {
            val mixed = toSample(source[i], source[i + 1]) +
                toSample(target[position + i], target[position + i + 1])
            val clipped = mixed.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
            target[position + i] = (clipped and 0xff).toByte()
            target[position + i + 1] = (clipped shr 8).toByte()
            i += 2
        }
    }

    /**
     * Writes [input] (frames of [inputChannels] samples) into [output] as frames of
     * [outputChannels] samples: channels past the input's are copies of its last channel, and
     * input channels past the output's are dropped. Returns [output].
     */
    fun convertChannels(input: ByteArray, output: ByteArray, inputChannels: Int, outputChannels: Int): ByteArray {
        val frames = minOf(input.size / (2 * inputChannels), output.size / (2 * outputChannels))
        for (frame in 0 until frames) {
            for (channel in 0 until outputChannels) {
                val src = (frame * inputChannels + minOf(channel, inputChannels - 1)) * 2
                val dst = (frame * outputChannels + channel) * 2
                output[dst] = input[src]
                output[dst + 1] = input[src + 1]
            }
        }
        return output
    }
}
