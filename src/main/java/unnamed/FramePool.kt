/*
 * Keeps a fixed ring of reusable YUV frame buffers, sized from the first decoded frame, and copies
 * each incoming DecodedFrame into the next slot. isKeyFrame serves as the in-use mark: acquire
 * sets it and blocks while a slot is still marked, while release and releaseAll clear it and wake
 * waiters on the shared lock. Every acquired frame has to be released, or the next acquire that
 * reaches its slot blocks.
 */
package unnamed

import android.graphics.Rect
import com.quavetia.plugin.media.codec.common.DecodedFrame

class FramePool(private val size: Int) {
    private val buffers = arrayListOf<YuvFrame>()

    private val lock = Object()

    /**
     * 카운트에 해당하는 YuvData
     */
    var bufferCount = 0
        private set

    private var index: Int = 0

    var isAllocated: Boolean = false
        private set

    private fun waitAsync() {
        synchronized(lock) {
            try {
                lock.wait(150)
            } catch (e: InterruptedException) { }
        }
    }

    private fun notifyRelease() {
        synchronized(lock) {
            lock.notifyAll()
        }
    }

    fun releaseAll() {
        buffers.forEach {
            it.isKeyFrame = false
            it.clear()
        }
        notifyRelease()
        buffers.clear()
    }

    fun acquire(yuvData: DecodedFrame): YuvFrame {
        if (!isAllocated) {
            val ySize = yuvData.yBuffer.remaining()

            val uSize = yuvData.uBuffer.remaining()
            val vSize = yuvData.vBuffer.remaining()
            val w = yuvData.size.width
            val h = yuvData.size.height
            val rect = yuvData.cropRect

            allocateBuffers(ySize, uSize, vSize, w, h, rect)
        }

        val buffer = buffers[index]

        if (buffer.isKeyFrame) {
            // 사용되고 있는 동안은 busy wait
            while (buffer.isKeyFrame) {
                this.waitAsync()
            }
        }

        index++

        if (index == buffers.size) {
            index = 0
        }

        // ByteBuffer.get(array) fills the whole array, so each later frame needs at least as many
        // remaining bytes per plane as the first, otherwise BufferUnderflowException is thrown.
        yuvData.yBuffer.get(buffer.yPlane!!)
        yuvData.uBuffer.get(buffer.uPlane!!)
        yuvData.vBuffer.get(buffer.vPlane!!)

        buffer.presentationTimeUs = yuvData.presentationTimeUs
        buffer.isKeyFrame = true

        return buffer
    }

    fun release(data: YuvFrame) {
        data.isKeyFrame = false
        notifyRelease()
    }

    fun allocateBuffers(
        ySize: Int,
        uSize: Int,
        vSize: Int,
        w: Int,
        h: Int,
        rect: Rect?
    ) {
        // For example, a size of 10,000,000 with 1920x1080 planes of 2,073,600, 518,400 and
        // 518,400 bytes, plus 96, gives 3,110,496 bytes per frame and so 3 buffers.
        bufferCount = size / (ySize + uSize + vSize + 96)
        for (i in 0 until bufferCount) {
            val arrayYuv = YuvFrame(
                ByteArray(ySize),
                ByteArray(uSize),
                ByteArray(vSize),
                0,
                w,
                h,
                rect
            )
            arrayYuv.reserveSlot(i)
            buffers.add(arrayYuv)
        }
        isAllocated = true
    }
}
