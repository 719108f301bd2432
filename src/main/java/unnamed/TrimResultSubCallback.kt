/*
 * Sets the lock state of the decoration whose tag is trim.viewTag: it is locked when the outcome
 * reports isSuccess and unlocked in every other case.
 */
package unnamed

import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.ui.decoration.view.setDecorationLocked

internal class TrimResultSubCallback(
    private val fragment: MosaicEditorFragment,
    private val trim: MosaicTrim
) : Function1<Outcome, Unit> {
    override fun invoke(p1: Outcome) {
        when {
            // This branch tests the isSuccess flag, not the Outcome.Success type.
            p1.isSuccess -> {
                fragment.requireBinding.layoutDeco.setDecorationLocked(trim.viewTag, true)
            }
            else -> {
                fragment.requireBinding.layoutDeco.setDecorationLocked(trim.viewTag, false)
            }
        }
    }
}
