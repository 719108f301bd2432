/*
 * Appends a sticker history entry for each image decoration trim it receives and skips all other
 * decoration items.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.model.StickerHistory
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import kotlin.jvm.internal.Ref

internal class StickerHistoryCollector(
    private val histories: MutableList<StickerHistory>,
    private val timestamp: Long,
    private val counter: Ref.IntRef,
    private val fragment: FavoriteProjectFragment
) {
    fun addStickerHistory(it: DecorationTrim) {
        val item = it.decorationItem
        if (item is DecorationImageItem) {
            // The shared counter is incremented after each use, so entries get distinct,
            // increasing createAt values: timestamp 1000 yields 1000, then 1001. The category
            // comes from the item, else from the view model lookup, else 0. The package id is that
            // of the STICKER package selection whose view items contain the sticker id, else -1.
            val createAt = timestamp + counter.element++

            histories.add(
                StickerHistory(
                    historyId = item.stickerId,
                    createAt = createAt,
                    effectCategoryId = EffectCategory.STICKER.getValue(),
                    itemCategoryId = item.categoryId
                        ?: fragment.favoriteViewModel.findCategoryId(StoreItemType.STICKER, item.stickerId) ?: 0L,
                    itemPackageId = fragment.favoriteViewModel.storeSelections().currentValue()[StoreItemType.STICKER]?.items
                        ?.find { (it as StoreSelectionItem.PackageSelection).viewItems.any { viewItem -> viewItem.id == item.stickerId } }?.selectionId ?: -1L
                )
            )
        }
    }
}
