/*
 * Returns the stored rotation rounded to the nearest multiple of 90, so 100 and 50 both become 90,
 * while zero is returned as zero.
 */
package unnamed

internal class RotationSnapFunction(private val rotation: Float) : Function1<Float, Float> {

    override operator fun invoke(p1: Float): Float {
        return snapRotation(p1)
    }

    private fun snapRotation(p1: Float): Float {
        return if (rotation != 0F) {
            val nearestRot = Math.round(rotation / 90F) * 90F
            nearestRot
        } else rotation
    }
}
