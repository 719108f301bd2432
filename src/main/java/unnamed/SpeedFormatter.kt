/*
 * Formats a speed as its Double text followed by x, so 1.5 becomes 1.5x.
 */
package unnamed

object SpeedFormatter {

    fun format(value: Double) = "${value}x"

}
