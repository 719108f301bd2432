/*
 * Holds a view's current and previous scroll offsets; the view may be null.
 */
package unnamed

import android.view.View

data class ViewScrollChangeEvent(
    val view: View?,
    val scrollX: Int,
    val scrollY: Int,
    val oldScrollX: Int,
    val oldScrollY: Int,
)
