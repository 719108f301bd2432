/*
 * Records the given size as the saved surface size on decoration trims and leaves other trims
 * untouched. A null size is stored as null.
 */
package unnamed

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.DecorationTrim

internal class SurfaceSizeApplier(private val size: SizeCompat?) : (Trim<*>) -> Unit {
    override fun invoke(trim: Trim<*>) = applySurfaceSize(trim)

    fun applySurfaceSize(trim: Trim<*>) {
        if (trim is DecorationTrim) {
            trim.savedSurfaceSize = size
        }
    }
}
