/*
 * Read-only access to a menu's per-time values and scales, indexed sample times and time span,
 * plus reset.
 */
package unnamed

import com.quavetia.stuckyi.presentation.editor.EditorMenuType

interface EditorMenuState {

    val menuType: EditorMenuType

    fun getValueAt(time: Long): Double

    fun getScaleAt(time: Long): Double

    fun getTimeAt(index: Int): Long

    val count: Int

    val startTime: Long

    val endTime: Long

    fun reset()
}
