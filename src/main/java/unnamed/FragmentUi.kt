package unnamed

import com.quavetia.stuckyi.common.view.VisibilityMode

data class FragmentUi(
    val undoState: VisibilityMode,
    val disablePlay: Boolean = false
) {
    /**
     * True only for VISIBLE; DISABLE and GONE both count as not visible.
     */
    val isVisible: Boolean
        get() = undoState == VisibilityMode.VISIBLE

}
