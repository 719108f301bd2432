/*
 * Rounds seek-bar progress to a whole FrameRate index, with halves going to even.
 */
package unnamed

import kotlin.math.round

object ProgressToValueMapper : (Double) -> Double {

    override fun invoke(arg: Double): Double = roundToValue(arg)

    @JvmStatic
    fun roundToValue(progress: Double): Double  = round(progress)
}
