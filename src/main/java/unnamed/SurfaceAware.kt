package unnamed

import com.quavetia.plugin.media.compat.SizeCompat

/**
 * A drawer that is told, before each draw, whether the preview is active and the sizes of the
 * play surface and of the high-resolution (export) surface.
 */
interface SurfaceAware {
    fun setPreviewActive(isActive: Boolean) {}

    fun setSurfaceSizes(playSurfaceSize: SizeCompat, highResSurfaceSize: SizeCompat)
}
