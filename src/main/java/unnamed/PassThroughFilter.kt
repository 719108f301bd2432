/*
 * A FrameLayer that passes frames through unchanged, since drawFrame returns the incoming texture
 * id. Its sizes are crossed over: the preview size stored by setPreviewSize comes back as the
 * output size, and the display size stored by setDisplaySize comes back as the input size. Every
 * other setter, and release, does nothing.
 */
package unnamed

import android.os.Handler
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat

class PassThroughFilter : FrameLayer {
    /**
     * compareTo orders layers by this value, as FrameLayer does.
     */
    private val order: Int = 0

    override fun getOrder(): Int = order

    private var inputSize: SizeCompat = SizeCompat(0, 0)
    private var outputSize: SizeCompat = SizeCompat(0, 0)
    private val rotation = Rotation.NORMAL
    private val handlers = mutableListOf<Handler>()

    /**
     * Returns the display size, not the preview size; both read 0x0 until their setters run.
     */
    override fun getInputSize(): SizeCompat {
        return outputSize
    }

    override fun setSize(compat: SizeCompat) {
    }

    override fun onSizeChanged(width: Int, height: Int) {
    }

    override fun setRotation(rotation: Rotation) {
    }

    override fun setPreviewSize(size: SizeCompat) {
        inputSize = size
    }

    override fun getOutputSize(): SizeCompat {
        return inputSize
    }

    override fun drawFrame(texId: Int, timestamp: Long): Int {
        return texId
    }

    override fun release() {
    }

    override fun setViewport(width: Int, height: Int) {
    }

    override fun setDisplaySize(size: SizeCompat) {
        outputSize = size
    }

    override fun compareTo(other: FrameLayer): Int {
        return super.compareTo(other)
    }
}
