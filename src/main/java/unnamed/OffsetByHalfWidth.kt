/*
 * Returns the negated distance of p1 from half the width; width 101 halves to 50, so 10 maps to
 * 40.
 */
package unnamed

internal class OffsetByHalfWidth(private val width: Int) : Function1<Float, Float> {

    override operator fun invoke(p1: Float): Float {
        return computeOffset(p1)
    }

    private fun computeOffset(p1: Float): Float {
        return ((p1.minus((width / 2))) * -1)
    }
}
