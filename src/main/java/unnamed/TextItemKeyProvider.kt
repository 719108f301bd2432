/*
 * Builds a TEXT item selection keyed by the sticker id of the event's item. The event item must be
 * a DecorationTextItem, or the cast throws.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent

internal class TextItemKeyProvider(private val event: DecoEvent) : () -> StoreSelectionItem.ItemSelection {
    override fun invoke(): StoreSelectionItem.ItemSelection {
        return StoreSelectionItem.ItemSelection(
            type = StoreItemType.TEXT,
            itemId = (event.item as DecorationTextItem).stickerId
        )
    }
}
