/*
 * Outcome callback that locks this image item's decoration in the fragment's decoration layout on
 * Outcome.Success and unlocks it otherwise.
 */
package unnamed

import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.setDecorationLocked

class ImageLayerRefreshHandler(private val fragment: DecorationEditFragment, private val item: DecorationImageItem) :
    (Outcome) -> Unit {
    override fun invoke(result: Outcome) {
        // Only Success locks it; any other Outcome, including a failed one, leaves the decoration
        // unlocked, keyed by the item's tag.
        if (result is Outcome.Success) {
            (fragment.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                .setDecorationLocked(item.tag, true)
        } else {
            (fragment.findCachedViewById(ViewIds.layout_deco) as DecorationLayout)
                .setDecorationLocked(item.tag, false)
        }
    }
}
