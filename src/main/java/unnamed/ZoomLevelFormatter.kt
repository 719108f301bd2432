/*
 * Maps a 0..100 value linearly onto 1..20 and truncates; 50 gives 10.5, shown as "10".
 */
package unnamed

object ZoomLevelFormatter {
    fun format(value: Int) = ((value / 100f) * (20 - 1) + 1).toInt().toString()
}
