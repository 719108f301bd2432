/*
 * Holds the state of one decoration editing session: the selected and pre-selected image items, a
 * selection lock flag, tags, sticker history and a list of sticker view items. selectItem and
 * reset both clear tags, history and the bounce point; reset also empties items and relocks
 * selection. moveBouncePosition moves a point 50 units per axis on each call, bouncing inside an
 * area centered in the view.
 */
package com.quavetia.stuckyi.presentation.text

import android.graphics.PointF
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.data.local.model.StickerHistory
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import unnamed.EffectCategory
import unnamed.StickerViewItem2

class DecorationEditSession(
    preSelectedImageItem: DecorationImageItem? = null,
    selectedImageItem: DecorationImageItem? = null,
) {
    var preSelectedItem = preSelectedImageItem
    var selectedItem = selectedImageItem
    var isSelectionLocked = false
    val tags = mutableListOf<String>()
    val stickerHistory = mutableListOf<StickerHistory>()
    /**
     * Must be assigned before it is first read; reset replaces it with a provider that always
     * returns an empty list.
     */
    lateinit var itemsProvider: (categoryId: Long) -> List<StickerViewItem2>
    private val emptyItemsProvider: (categoryId: Long) -> List<StickerViewItem2> = { emptyList() }
    private var dx = 1
    private var dy = 1
    private val step = 50
    private var bouncePosition: PointF? = null
    private val items = mutableListOf<StickerViewItem2>()

    fun addItem(item: StickerViewItem2) {
        items.add(item)
    }

    /**
     * The item with this stickerId is removed from items even when no history entry is added; only
     * items with a categoryId and a non-GIPHY type are recorded.
     */
    fun recordStickerHistory(item: DecorationImageItem) {
        val now = System.currentTimeMillis()
        val expireTime = removeItemById(item.stickerId)?.expireTime ?: -1L
        val stickerId = item.stickerId
        if (item.categoryId != null) {
            if (item.localStickerType != Sticker.LocalStickerType.GIPHY) {
                val localStickerType = item.localStickerType
                stickerHistory.add(
                    StickerHistory(
                        mId = stickerId,
                        timeStamp = now,
                        decoType = EffectCategory.STICKER.value,
                        categoryId = item.categoryId!!,
                        localStickerType = localStickerType,
                    ),
                )
            }
        }
    }

    fun getPreSelectedTag(): String? = preSelectedItem?.tag

    fun getSelectedStickerId(): Long? = selectedItem?.stickerId

    fun getSelectedTag(): String? = selectedItem?.tag

    /**
     * keepHistory true unlocks selection; false leaves the lock as it was, and tags and history
     * are kept in both cases.
     */
    fun updateSelection(item: DecorationImageItem, keepHistory: Boolean) {
        selectedItem = item
        preSelectedItem = item.copy() as DecorationImageItem

        if (keepHistory) {
            isSelectionLocked = false
        }
    }

    /**
     * Restores the bounce direction to increasing x and y.
     */
    fun reset() {
        isSelectionLocked = true
        tags.clear()
        stickerHistory.clear()
        items.clear()
        itemsProvider = emptyItemsProvider
        preSelectedItem = null
        selectedItem = null
        bouncePosition = null
        dx = 1
        dy = 1
    }

    /**
     * Returns the matched item's expireTime, or null when no id matches.
     */
    fun findItemCategory(id: Long): Long? {
        return items.find { it.id == id }?.expireTime
    }

    /**
     * After bouncePosition is cleared, the first call returns the view center plus 50 on each
     * axis, ignoring item size.
     */
    fun moveBouncePosition(itemWidth: Int, itemHeight: Int, viewSize: SizeCompat): PointF {
        val temp = bouncePosition
        if (null == temp) {
            val x: Float = viewSize.width / 2f + step
            val y: Float = viewSize.height / 2f + step
            val startPosition = PointF(x, y)
            bouncePosition = startPosition
            return startPosition
        }
        val baseX: Int = (viewSize.width - itemWidth) / 2
        val baseY: Int = (viewSize.height - itemHeight) / 2
        val maxDx: Int = baseY + itemHeight

        // Example: view 1000x800, item 200x100, stored (550, 450): baseX 400, baseY 350; x 600
        // exceeds 550 so dx flips to give 500; y 500 exceeds 400 so dy flips to give 400.
        var x = temp.x + dx * step
        var y = temp.y + dy * step

        // Reverse direction when the next step leaves the item area
        if (x > itemWidth + baseX - step || x < step + baseX) {
            dx *= -1
            x = temp.x + dx * step
        }

        if (y > maxDx - step || y < step + baseY) {
            dy *= -1
            y = temp.y + dy * step
        }

        bouncePosition?.set(x, y)
        return PointF(x, y)
    }

    fun hasSelection(): Boolean = selectedItem != null

    fun removeItemById(id: Long): StickerViewItem2? {
        val index = items.indexOfFirst { it.id == id }
        return if (index >= 0) {
            items.removeAt(index)
        } else {
            null
        }
    }

    /**
     * A null item selects createDefault() with no pre-selection; dx and dy keep their last signs
     * and items are kept.
     */
    fun selectItem(item: DecorationImageItem?, isSelectionLocked: Boolean) {
        if (null == item) {
            selectedItem = DecorationImageItem.createDefault()
            preSelectedItem = null
        } else {
            selectedItem = item
            preSelectedItem = item.copy() as DecorationImageItem
        }

        this.isSelectionLocked = isSelectionLocked

        tags.clear()
        stickerHistory.clear()

        bouncePosition = null
    }
}
