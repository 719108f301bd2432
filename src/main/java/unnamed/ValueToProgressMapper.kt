/*
 * Passes a seek-bar value through unchanged as its progress.
 */
package unnamed

object ValueToProgressMapper : (Double) -> Double {

    override fun invoke(arg: Double): Double = toProgressValue(arg)

    @JvmStatic
    fun toProgressValue(value: Double): Double = value

}
