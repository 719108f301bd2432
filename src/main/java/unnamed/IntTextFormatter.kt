/*
 * Formats an Int as its plain decimal string, minus sign included when negative.
 */
package unnamed

object IntTextFormatter {
    fun format(value: Int) = value.toString()
}
