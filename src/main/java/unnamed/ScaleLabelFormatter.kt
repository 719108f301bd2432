/*
 * Formats a scale label around currentElement() times 100, scaling values above it toward 30 and
 * the rest toward -10, truncated to one decimal.
 */
package unnamed

class ScaleLabelFormatter(private val currentElement: () -> Float) {
    fun format(value: Int): String {
        val percentage = (currentElement() * 100)
        return if (value > percentage) {
            // With currentElement 0.5 and value 75 the ratio is 0.5, giving 15.0.
            val ratio = (value - percentage) / (100 - percentage).toFloat()
            (ratio * (30) * 10).toInt() / 10f
        } else {
            val ratio = (percentage - value) / percentage.toFloat()
            (ratio * (-10) * 10).toInt() / 10f
        }.toString()
    }
}
