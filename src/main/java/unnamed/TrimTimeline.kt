/*
 * Contract for setting trim positions by index, reading trims, computing trim times and releasing
 * resources.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim

interface TrimTimeline {
    fun setTrimPosition(index: Int, position: Int)
    fun getTrim(index: Int): Trim<*>?
    fun computeTrimTime(trim: Trim<*>, totalDuration: Long, originPosition: Long): Long
    fun release()
}
