/*
 * Formats a gain label around a pivot of currentElement() times 100, scaling values above it
 * toward 1.5 and the rest toward -0.3, truncated to one decimal.
 */
package unnamed

class GainLabelFormatter(private val currentElement: () -> Float) {
    fun format(value: Int): String {
        val pivot = currentElement() * 100f
        return if (value.toFloat() > pivot) {
            // With pivot 50 and value 75 the ratio is 0.5, giving 0.75, which truncates to 0.7.
            val ratio = (value.toFloat() - pivot) / (100 - pivot)
            (ratio * 1.5f * 10).toInt() / 10f
        } else {
            val ratio = (pivot - value.toFloat()) / pivot
            (ratio * -0.3f * 10).toInt() / 10f
        }.toString()
    }
}
