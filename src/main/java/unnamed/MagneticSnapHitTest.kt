/*
 * Reports whether an angle's distance from its nearest multiple of 90 falls inside the hit range;
 * an angle of exactly zero always passes.
 */
package unnamed

import android.util.Range
import com.quavetia.stuckyi.common.view.magnetic.MagneticSnapper

internal object MagneticSnapHitTest : (Float, Range<Float>, MagneticSnapper.Direction) -> Boolean {

    override operator fun invoke(p1: Float, p2: Range<Float>, p3: MagneticSnapper.Direction): Boolean {
        return isWithinSnapRange(p1, p2, p3)
    }

    private fun isWithinSnapRange(p1: Float, hitRange: Range<Float>, direction: MagneticSnapper.Direction): Boolean {
        return if (p1 != 0F) {
            // Example: 93 gives 90 and delta 3; -100 gives -90 and delta -10.
            val nearestRot = Math.round(p1 / 90F) * 90F
            val delta = (p1 - nearestRot)
            hitRange.contains(delta)
        } else true
    }
}
