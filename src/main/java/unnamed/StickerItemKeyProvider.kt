/*
 * Builds a STICKER item selection keyed by the sticker id of the event's item. The event item must
 * be a DecorationImageItem, or the cast throws.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent

internal class StickerItemKeyProvider(private val event: DecoEvent) : () -> StoreSelectionItem.ItemSelection {
    override fun invoke(): StoreSelectionItem.ItemSelection {
        return StoreSelectionItem.ItemSelection(
            type = StoreItemType.STICKER,
            itemId = (event.item as DecorationImageItem).stickerId
        )
    }
}
