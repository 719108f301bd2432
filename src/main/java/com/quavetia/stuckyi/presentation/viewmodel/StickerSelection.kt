package com.quavetia.stuckyi.presentation.viewmodel

import android.graphics.PointF
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.data.local.model.StickerHistory
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import unnamed.EffectCategory
import unnamed.StickerViewItem2

/**
 * One session of the sticker chooser: opened by [begin] on the sticker in edit (or none, to add new
 * ones), closed by [clear]. It keeps the sticker in edit as it was (cancel puts it back), the item
 * the choices go to, the tags of the stickers added in this session, and the stickers tapped (they
 * become recent stickers on OK).
 */
class StickerSelection {

    private var active = false
    private var newItem = false
    private var original: DecorationImageItem? = null
    private var current: DecorationImageItem? = null
    private val added = mutableListOf<String>()
    private val previousItems = mutableListOf<DecorationImageItem>()
    private val viewItems = mutableListOf<StickerViewItem2>()
    private var storePackageItemsFinder: ((Long) -> List<StickerViewItem2>)? = null

    /** Opens the session on [item] (null: nothing in edit); [isNew] when the choices add new stickers. */
    fun begin(item: DecorationImageItem?, isNew: Boolean) {
        clear()
        active = true
        newItem = isNew
        original = item?.copy() as DecorationImageItem?
        current = item
    }

    fun clear() {
        active = false
        newItem = false
        original = null
        current = null
        added.clear()
        previousItems.clear()
        viewItems.clear()
    }

    fun isActive(): Boolean = active

    fun isNewItem(): Boolean = newItem

    /** The item the next chosen sticker goes to. */
    fun currentItem(): DecorationImageItem? = current

    fun updateCurrentItem(item: DecorationImageItem) {
        current = item
    }

    /** An item added earlier in this session that the choices no longer go to. */
    fun addPreviousItem(item: DecorationImageItem) {
        previousItems.add(item)
    }

    /** The tags of the stickers added in this session (cancel removes them). */
    fun addedTags(): MutableList<String> = added

    /** The sticker in edit as it was when the session opened. */
    fun originalItem(): DecorationImageItem? = original

    fun originalTag(): String? = original?.tag

    /** The sticker of the item in edit; -1 when the session has none (it adds new stickers). */
    fun selectedStickerId(): Long? = current?.stickerId ?: -1L

    fun selectedTag(): String? = current?.tag

    /** A sticker tapped in the list: it is kept for the recent stickers. */
    fun addViewItem(viewItem: StickerViewItem2) {
        viewItems.add(viewItem)
    }

    /** The stickers tapped in this session, as recent sticker entries (latest last). */
    fun histories(): List<StickerHistory> = viewItems.map {
        StickerHistory(
            it.id,
            System.currentTimeMillis(),
            EffectCategory.STICKER.value,
            it.categoryId ?: 0L,
            storePackageId = findPackageId(it.id) ?: StickerHistory.NO_STORE_ID
        )
    }

    fun setStorePackageItemsFinder(finder: (Long) -> List<StickerViewItem2>) {
        storePackageItemsFinder = finder
    }

    /** The store pack that lists the sticker [stickerId], or null. */
    fun findPackageId(stickerId: Long): Long? =
        storePackageItemsFinder?.invoke(stickerId)?.firstNotNullOfOrNull { it.packId }

    /**
     * Where the next added sticker is centred in the layout of [layoutSize]: each added sticker
     * one step (a twentieth of the smaller side of the [surfaceWidth] x [surfaceHeight] video,
     * scaled to the layout) lower right of the centre than the one before; every fifth one goes back
     * to the centre.
     */
    fun nextCenterPosition(surfaceWidth: Int, surfaceHeight: Int, layoutSize: SizeCompat): PointF {
        val centerX = layoutSize.width / 2f
        val centerY = layoutSize.height / 2f
        val scale = if (surfaceWidth > 0) layoutSize.width.toFloat() / surfaceWidth else 1f
        val step = minOf(surfaceWidth, surfaceHeight) / 20f * scale
        val count = added.size % STEPS
        return PointF(centerX + step * count, centerY + step * count)
    }

    companion object {
        private const val STEPS = 5
    }
}
