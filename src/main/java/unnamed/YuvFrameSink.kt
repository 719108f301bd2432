package unnamed

import com.quavetia.plugin.media.codec.common.DecodedFrame

/**
 * Receives decoded frames for the item identified by mediaPlayInfoKey.
 */
interface YuvFrameSink {

    val mediaPlayInfoKey: Int

    /**
     * Clears the YUV data of this sink.
     */
    fun clearYUVData()

    /**
     * Updates the YUV data of this sink.
     */
    fun updateYUVData(decodedFrame: DecodedFrame)
}
