/*
 * Contract for an ordered layer in a frame rendering chain: sizes, rotation and viewport are set
 * on it, and drawFrame takes a texture id and timestamp and returns an int. Layers sort by
 * getOrder in ascending order.
 */
package unnamed

import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat

interface FrameLayer : Comparable<FrameLayer> {
    fun setSize(size: SizeCompat)

    fun setPreviewSize(previewSize: SizeCompat)

    fun getOutputSize(): SizeCompat

    fun getInputSize(): SizeCompat

    fun setDisplaySize(displaySize: SizeCompat)

    fun setRotation(rotation: Rotation)

    fun getOrder(): Int

    fun setViewport(width: Int, height: Int)

    fun drawFrame(texId: Int, timestamp: Long): Int

    fun onSizeChanged(width: Int, height: Int)

    fun release()

    fun updateOrInit(
        renderable: Renderable?,
        width: Int,
        height: Int,
        init: () -> Renderable,
    ) {
        // Without a renderable, a new one is created and allocated at the given size; otherwise
        // only its viewport is updated.
        if (renderable == null) {
            init.invoke().allocate(width, height)
        } else {
            renderable.setViewport(width, height)
        }
    }

    /**
     * Lower order sorts first, e.g. orders 1 and 3 compare as -2.
     */
    override fun compareTo(
        other: FrameLayer
    ): Int = getOrder() - other.getOrder()
}
