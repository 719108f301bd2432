/*
 * Stores decoded frames in insertion order, keyed by each frame's key.
 */
package unnamed

import com.quavetia.plugin.media.codec.common.DecodedFrame

class YuvDataCache {

    private val yuvDataMap: MutableMap<Int, DecodedFrame?> = linkedMapOf()

    fun clear() {
        yuvDataMap.clear()
    }

    fun getYuvData(index: Int): DecodedFrame? {
        return yuvDataMap[index]
    }

    fun removeYuvData(index: Int) {
        yuvDataMap.remove(index)
    }

    fun putYuvData(yuvData: DecodedFrame) {
        // A frame whose key is already present replaces the earlier entry.
        yuvDataMap[yuvData.key] = yuvData
    }
}
