/*
 * Negates p1 less the integer halves of width and height: width 200, height 50, p1 10 give 10 -
 * 100 - 25 = -115, so 115.
 */
package unnamed

internal class OffsetByHalfWidthMinusHeight(
    private val width: Int,
    private val height: Int,
) : Function1<Float, Float> {

    override operator fun invoke(p1: Float): Float {
        return computeOffset(p1)
    }

    private fun computeOffset(p1: Float): Float {
        return ((p1.minus((width / 2)) - height / 2) * -1)
    }
}
