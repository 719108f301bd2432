/*
 * Outcome callback for a text item that locks its decoration in the fragment's decoration layout
 * on Outcome.Success.
 */
package unnamed

import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.setDecorationLocked

class TextLayerRefreshHandler(private val fragment: DecorationEditFragment, private val item: DecorationTextItem) :
    (Outcome) -> Unit {
    override fun invoke(result: Outcome) {
        // Any other Outcome unlocks the decoration, so only a Success result leaves the item's tag
        // locked.
        if (result is Outcome.Success) {
            (fragment.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                .setDecorationLocked(item.tag, true)
        } else {
            (fragment.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                .setDecorationLocked(item.tag, false)
        }
    }
}
