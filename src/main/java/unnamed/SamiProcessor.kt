/*
 * Wraps an audio processing core for planar float audio. initialize loads a preset file into a new
 * handle, prepares that handle for the sample rate, channel count and block size, and then fixes
 * the buffer shapes. After that, process handles one block per call, and release destroys the
 * handle. Each block wraps one reusable buffer, so process only swaps in the caller's arrays and
 * sample count. Zero means success, -1 means a local check failed, and any other value is the
 * core's own code.
 */
package unnamed

import android.util.Log
import com.mammon.audiosdk.SAMICore
import com.mammon.audiosdk.enums.SAMICoreDataType
import com.mammon.audiosdk.enums.SAMICoreIdentify
import com.mammon.audiosdk.enums.SAMICorePropertyId
import com.mammon.audiosdk.structures.SAMICoreAudioBuffer
import com.mammon.audiosdk.structures.SAMICoreBinaryContextCreateParameter
import com.mammon.audiosdk.structures.SAMICoreBlock
import com.mammon.audiosdk.structures.SAMICoreProcessorPrepareParameter
import com.mammon.audiosdk.structures.SAMICoreProperty

class SamiProcessor {

    private val core = SAMICore()
    /**
     * Set as soon as the handle is created, even if preparation then fails, so release still
     * destroys that handle.
     */
    private var initialized: Boolean = false
    private val inputBlock = SAMICoreBlock()
    private val outputBlock = SAMICoreBlock()
    private val inputBuffer = SAMICoreAudioBuffer()
    private val outputBuffer = SAMICoreAudioBuffer()
    private var numChannels: Int = 0
    private var numSamples: Int = 0

    /**
     * Links each block to its buffer only once; process later changes these same buffer objects
     * instead of rebuilding the blocks.
     */
    private fun configureBuffers(numberChannels: Int, numberSamples: Int) {
        inputBuffer.apply {
            this.numberChannels = numberChannels
            this.numberSamples = numberSamples
        }
        inputBlock.apply {
            this.dataType = SAMICoreDataType.SAMICoreDataType_AudioBuffer
            this.audioData = arrayOf(inputBuffer)
        }
        outputBuffer.apply {
            this.numberChannels = numberChannels
            this.numberSamples = numberSamples
        }
        outputBlock.apply {
            this.dataType = SAMICoreDataType.SAMICoreDataType_AudioBuffer
            this.audioData = arrayOf(outputBuffer)
        }
    }

    private fun createContext(presetFilePath: String): Int {
        val createArgu = SAMICoreBinaryContextCreateParameter().apply {
            this.resourceBuffer = PcmConverter.readPresetFile(presetFilePath)
            this.resourceLen = this.resourceBuffer.size
        }
        return core.SAMICoreCreateHandleByIdentify(
                SAMICoreIdentify.SAMICoreIdentify_Processor_ContextWithBinaryRes, createArgu
        )
    }

    private fun prepareContext(sampleRate: Int, numChannel: Int, blockSize: Int): Int {
        val contextParam = SAMICoreProcessorPrepareParameter().apply {
            this.blockSize = blockSize
            this.sampleRate = sampleRate
            this.numChannel = numChannel
        }
        val property = SAMICoreProperty().apply {
            this.id = SAMICorePropertyId.SAMICorePropertyID_Processor_ContextPrepare
            this.type = SAMICoreDataType.SAMICoreDataType_ContextPrepareParameter
            this.dataObjectArray = arrayOf(contextParam)
            this.dataArrayLen = 1
        }
        return core.SAMICoreSetProperty(SAMICorePropertyId.SAMICorePropertyID_Processor_ContextPrepare, property)
    }

    fun initialize(sampleRate: Int, numChannels: Int, numSamples: Int, presetFilePath: String): Int {
        // Only 44100 and 48000 Hz are accepted; any other rate returns -1 before any field changes
        // or any handle exists.
        if (sampleRate != 44100 && sampleRate != 48000) {
            Log.e("samicore", "Non-supported sampleRate")
            return -1
        }
        this.numChannels = numChannels
        this.numSamples = numSamples

        val ret = createContext(presetFilePath)
        if (ret != 0) {
            Log.e("samicore", "SAMICoreCreateHandleByIdentify failed, cause $ret")
            return ret
        }
        initialized = true

        // numSamples is passed as the block size, and process later uses it as the upper limit on
        // input length.
        val ret1 = prepareContext(sampleRate, numChannels, numSamples)
        if (ret1 != 0) {
            Log.e("samicore", "SAMICorePropertyID_Processor_ContextPrepare failed, cause $ret1")
            return ret1
        }

        configureBuffers(numChannels, numSamples)

        return 0
    }

    fun process(planarInBuffer: Array<FloatArray>, planarOutBuffer: Array<FloatArray>, numberSamples: Int): Int {
        // Rejects a channel-count mismatch, input longer than the prepared block, or output
        // shorter than the input, and only channel 0's lengths are compared. Example: prepared for
        // 2 channels and 1024 samples, inputs and outputs of 2 x 1024 pass, while an input of 2 x
        // 2048 returns -1.
        if (numChannels != planarInBuffer.size || numChannels != planarOutBuffer.size || planarInBuffer[0].size > this.numSamples || planarOutBuffer[0].size < planarInBuffer[0].size) {
            return -1
        }
        // The sample counts come from the numberSamples argument, not from the array lengths
        // checked above.
        inputBuffer.numberSamples = numberSamples
        outputBuffer.numberSamples = numberSamples
        inputBuffer.data = planarInBuffer
        outputBuffer.data = planarOutBuffer
        val ret = core.SAMICoreProcess(inputBlock, outputBlock)
        if (ret != 0) {
            Log.e("samicore", "process audio data failed, ret $ret")
            return ret
        }
        return 0
    }

    fun release() {
        if (initialized) {
            core.SAMICoreDestroyHandle()
        }
    }
}
