/*
 * Formats an Int as its plain decimal string, minus sign included when negative.
 */
package unnamed

object IntIndexFormatter {
    fun format(value: Int) = value.toString()
}
