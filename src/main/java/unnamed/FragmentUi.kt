package unnamed

import com.quavetia.stuckyi.common.view.OutlineVisibility
import com.quavetia.stuckyi.common.view.VisibilityMode

data class FragmentUi(
    val undoState: VisibilityMode,
    val disablePlay: Boolean = false,
    private val outline: OutlineVisibility = OutlineVisibility.VISIBLE,
    private val timelineEditable: Boolean = true
) {
    /** Whether the media's transform outline stays on the preview while this screen is open. */
    fun outlineVisibility(): OutlineVisibility = outline

    /** Whether the timeline's clips may be trimmed while this screen is open. */
    fun isTimelineEditable(): Boolean = timelineEditable

    /**
     * True only for VISIBLE; DISABLE and GONE both count as not visible.
     */
    val isVisible: Boolean
        get() = undoState == VisibilityMode.VISIBLE

}
