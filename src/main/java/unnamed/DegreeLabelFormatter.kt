/*
 * Builds a degree label by interpolating from MIN_ROTATION_DEGREES toward MAX_ANGLE by the
 * fraction value/count, truncated to Int, so value equal to count gives MAX_ANGLE.
 */
package unnamed

import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants

class DegreeLabelFormatter(private val count: Int) {
    fun format(value: Int): String {
        val degrees =
            (DecorationConstants.MIN_ROTATION_DEGREES +
                    (DecorationConstants.MAX_ANGLE - DecorationConstants.MIN_ROTATION_DEGREES) *
                    (value.toFloat() / count)).toInt()
        return "${degrees}˚"
    }
}
