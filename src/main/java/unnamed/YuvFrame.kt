/*
 * Holds one decoded frame as separate Y, U and V byte planes, with its timestamp, size and
 * optional crop. The frame is valid only while all three planes are set; clear() drops the planes
 * and the crop.
 */
package unnamed

import android.graphics.Rect

class YuvFrame(
    var yPlane: ByteArray?,
    var uPlane: ByteArray?,
    var vPlane: ByteArray?,
    var presentationTimeUs: Long,
    val width: Int,
    val height: Int,
    var cropRect: Rect?,
) {

    var isKeyFrame: Boolean = false
    var isEndOfStream: Boolean = false

    val isIncomplete: Boolean
        get() = yPlane == null || uPlane == null || vPlane == null

    val isValid: Boolean
        get() = !isIncomplete

    fun clear() {
        yPlane = null
        uPlane = null
        vPlane = null
        cropRect = null
    }

    fun reserveSlot(index: Int) {
    }
}
