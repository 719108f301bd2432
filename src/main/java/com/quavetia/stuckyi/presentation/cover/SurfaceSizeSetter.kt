/*
 * Stores the given surface size on a trim only when it is a DecorationTrim and leaves other trims
 * unchanged; one instance can be applied to many trims.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.DecorationTrim

class SurfaceSizeSetter(private val compat: SizeCompat) : (Trim<*>) -> Unit {
    override fun invoke(trim: Trim<*>) {
        if (trim is DecorationTrim) {
            trim.savedSurfaceSize = compat
        }
    }
}
