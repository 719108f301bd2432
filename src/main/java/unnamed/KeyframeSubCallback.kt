/*
 * Sets the lock state of one decoration in the fragment's layoutDeco: an Outcome.Success locks the
 * decoration tagged with item.tag, and any other outcome unlocks it.
 */
package unnamed

import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.view.setDecorationLocked

class KeyframeSubCallback(
    private val fragment: MosaicEditorFragment,
    private val item: DecorationMosaicItem
) : Function1<Outcome, Unit> {
    override fun invoke(p1: Outcome) {
        if (p1 is Outcome.Success) {
            fragment.requireBinding.layoutDeco.setDecorationLocked(item.tag, true)
        } else {
            fragment.requireBinding.layoutDeco.setDecorationLocked(item.tag, false)
        }
    }
}
