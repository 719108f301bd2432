/*
 * Static float helpers that cut values to hundredths and scale seconds by 1000.
 */
package unnamed

object TimeUnits {

    /**
     * toInt truncates toward zero: 1.239 gives 1.23 and -1.239 gives -1.23.
     */
    @JvmStatic
    fun truncateToHundredths(value: Float): Float = (value * 100).toInt() / 100.0f

    @JvmStatic
    fun toMillis(secondsValue: Float): Float = secondsValue * 1000

    @JvmStatic
    fun secondsToMillis(secondsValue: Float): Float = (secondsValue * 1000)

    @JvmStatic
    fun scaleSecondsToMillis(secondsValue: Float): Float = toMillis(secondsToMillis(secondsValue))
}
