/*
 * Appends a percent sign to the Int, so 42 becomes "42%".
 */
package unnamed

object PercentValueFormatter {
    fun format(value: Int) = "$value%"
}
