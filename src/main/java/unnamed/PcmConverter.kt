/*
 * Converts 16-bit PCM between bytes and floats in [-1, 1] in either byte order, and between
 * interleaved and per-channel float layouts. Each converter writes into a caller-owned array and
 * returns false, without writing, when sizes do not fit; readPresetFile loads a file's bytes
 * whole.
 */
package unnamed

import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.IOException

object PcmConverter {

    /**
     * Shifts [-1, 1] to [0, 65536], clamps to 0..65535, then recentres: 1.0 gives 65536, clamped
     * to 65535, then 32767; -1.0 gives -32768; 0.5 gives 49152, then 16384. Out-of-range input
     * saturates.
     */
    fun toShort(value: Float): Short =
        (((value + 1.0) * 32768.0).toInt().coerceIn(0, 0xffff) - 32768).toShort()

    fun pcmToFloat(inputPcmData: ByteArray, outputFloatArray: FloatArray, isBigEndian: Boolean): Boolean {
        val inputPcmDataSize = inputPcmData.size
        val outputFloatArraySize = outputFloatArray.size

        // Returns false, writing nothing, when the input does not hold exactly two bytes per
        // output sample.
        if (inputPcmDataSize != outputFloatArraySize * 2) {
            return false
        }

        for (i in outputFloatArray.indices) {
            val byteIndex = i * 2
            val shortValue = when(isBigEndian) {
                // Only the low byte is masked to 0xff; the high byte keeps its sign, so big-endian
                // 0x80 0x00 gives -32768 and then -1.0.
                true -> (inputPcmData[byteIndex].toInt() shl 8 or (inputPcmData[byteIndex + 1].toInt() and 0xff)).toShort()
                else -> (inputPcmData[byteIndex + 1].toInt() shl 8 or (inputPcmData[byteIndex].toInt() and 0xff)).toShort()
            }

            // Full-scale positive maps to exactly 1.0 instead of 32767/32768, so the float range
            // reaches both ends.
            if (shortValue == 0x7fff.toShort()) {
                outputFloatArray[i] = 1.0f
            } else {
                outputFloatArray[i] = shortValue / 32768.0f
            }
        }

        return true
    }

    fun floatToPcm(inputFloatArray: FloatArray, outputPcmData: ByteArray, isBigEndian: Boolean): Boolean {
        val inputFloatArraySize = inputFloatArray.size
        val outputPcmDataSize = outputPcmData.size

        // Output may be longer than needed; bytes past twice the input length are left untouched.
        if (inputFloatArraySize * 2 > outputPcmDataSize) {
            return false
        }

        for (i in 0 until inputFloatArraySize) {
            val shortValue = toShort(inputFloatArray[i])
            when (isBigEndian) {
                true -> {
                    val byteIndex = i * 2
                    outputPcmData[byteIndex + 1] = (shortValue.toInt() and 0xff).toByte()
                    // shr keeps the sign and toByte keeps the low eight bits, so -2 (0xFFFE)
                    // writes 0xFF here and 0xFE as the low byte.
                    outputPcmData[byteIndex] = (shortValue.toInt() shr 8).toByte()
                }
                else -> {
                    val byteIndex = i * 2
                    outputPcmData[byteIndex] = (shortValue.toInt() and 0xff).toByte()
                    outputPcmData[byteIndex + 1] = (shortValue.toInt() shr 8).toByte()
                }
            }
        }

        return true
    }

    fun deinterleave(inputPcmDataArray: FloatArray, outputPcmDataArray: Array<FloatArray>): Boolean {
        val numChannels = outputPcmDataArray.size
        // Channel count and length come from the output array; an empty array throws on index 0,
        // and channel arrays shorter than the first throw during the copy.
        val numSamplesPerChannel = outputPcmDataArray[0].size

        if (inputPcmDataArray.size < numChannels * numSamplesPerChannel) {
            return false
        }

        for (i in 0 until numSamplesPerChannel) {
            for (j in 0 until numChannels) {
                // Frame i holds one sample per channel in order: with two channels, [L0, R0, L1,
                // R1] becomes [L0, L1] and [R0, R1].
                outputPcmDataArray[j][i] = inputPcmDataArray[i * numChannels + j]
            }
        }

        return true
    }

    fun interleave(inputPcmDataArray: Array<FloatArray>, outputPcmDataArray: FloatArray): Boolean {
        val numChannels = inputPcmDataArray.size
        val numSamplesPerChannel = inputPcmDataArray[0].size

        if (outputPcmDataArray.size < numChannels * numSamplesPerChannel) {
            return false
        }

        for (i in 0 until numSamplesPerChannel) {
            for (j in 0 until numChannels) {
                // Inverse of deinterleave, with the same size rules taken from the first input
                // channel.
                outputPcmDataArray[i * numChannels + j] = inputPcmDataArray[j][i]
            }
        }

        return true
    }

    /**
     * Returns null if the file cannot be opened or read. The result is sized from available() before any
     * read.
     */
    fun readPresetFile(filePath: String): ByteArray? {
        var presetData: ByteArray? = null
        try {
            BufferedInputStream(FileInputStream(filePath)).use { inputStream ->
                presetData = ByteArray(inputStream.available())
                val buffer = ByteArray(1024)
                var length: Int
                var totalBytesRead = 0
                do {
                    length = inputStream.read(buffer)
                    if (length != -1) {
                        // Each chunk lands at the running offset, so the bytes are copied in read
                        // order.
                        System.arraycopy(buffer, 0, presetData!!, totalBytesRead, length)
                        totalBytesRead += length
                    }
                } while (length != -1)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            presetData = null
        }

        return presetData
    }
}
