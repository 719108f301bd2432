package unnamed

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The home screen's bottom tab bar: one child view per tab, the selected tab's view marked
 * selected.
 */
class BottomNavigationLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Index of the selected tab's child view, or 0 when none is marked selected.
     */
    val selectedPosition: Int
        get() = (0 until childCount).indexOfFirst { getChildAt(it).isSelected }.coerceAtLeast(0)
}
