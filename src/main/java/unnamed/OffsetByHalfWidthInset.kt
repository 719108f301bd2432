/*
 * Negates p1 minus the integer half of width: width 200 and p1 30 give 30 - 100 = -70, returned as
 * 70.
 */
package unnamed

internal class OffsetByHalfWidthInset(private val width: Int) : Function1<Float, Float> {

    override operator fun invoke(p1: Float): Float {
        return computeOffset(p1)
    }

    private fun computeOffset(p1: Float): Float {
        return ((p1.minus((width / 2))) * -1)
    }
}
