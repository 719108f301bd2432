package unnamed

import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat

/**
 * A drawing pass that holds its sizes, rotation and order as properties (FrameLayer takes them
 * through setters). Passes sort ascending by order.
 */
interface SizeAndOrderAware : Comparable<SizeAndOrderAware> {
    var size: SizeCompat
    var previewSize: SizeCompat
    var displaySize: SizeCompat
    var rotation: Rotation
    var order: Int

    fun setViewport(viewWidth: Int, viewHeight: Int)

    fun drawFrame(input: Int, timeUs: Long): Int

    fun onSizeChanged(width: Int, height: Int)

    fun release()

    override fun compareTo(other: SizeAndOrderAware): Int = order - other.order
}
