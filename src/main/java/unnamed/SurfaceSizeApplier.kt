package unnamed

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.DecorationTrim

internal class SurfaceSizeApplier(private val size: SizeCompat) {
    fun applySurfaceSize(trim: Trim<*>) {
        // Non-decoration trims are skipped; each decoration trim receives the same size object.
        if (trim is DecorationTrim) {
            trim.savedSurfaceSize = size
        }
    }
}
