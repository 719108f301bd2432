/*
 * Declares favorite storage for seven item kinds (sticker, filter, text, sound, effect, sfx,
 * bridge). Each kind has an insert, Flowable reads, a delete by store item id, and a delete of a
 * group by id. The default methods combine these: each delete*Favorites removes the listed items
 * and then their group. Each insert*Favorites writes one row per id, all sharing one time stamp.
 * Six kinds can also be read filtered by cacheKey; bridge favorites have only the unfiltered read.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.itemFavorite.BridgeItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.EffectItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.FilterItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.SfxItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.SoundItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.StickerItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.TextItemFavorite
import io.reactivex.Flowable

interface ItemFavoriteDao {
    fun insertStickerFavorite(favorite: StickerItemFavorite)

    fun insertFilterFavorite(favorite: FilterItemFavorite)

    fun insertTextFavorite(favorite: TextItemFavorite)

    fun insertSoundFavorite(favorite: SoundItemFavorite)

    fun insertEffectFavorite(favorite: EffectItemFavorite)

    fun insertSfxFavorite(favorite: SfxItemFavorite)

    fun insertBridgeFavorite(favorite: BridgeItemFavorite)

    /**
     * Reads favorites of one kind that match cacheKey; the getAll* reads below take no key and
     * return every favorite of their kind.
     */
    fun getStickerFavorites(cacheKey: Long): Flowable<List<StickerItemFavorite>>

    fun getFilterFavorites(cacheKey: Long): Flowable<List<FilterItemFavorite>>

    fun getTextFavorites(cacheKey: Long): Flowable<List<TextItemFavorite>>

    fun getSoundFavorites(cacheKey: Long): Flowable<List<SoundItemFavorite>>

    fun getEffectFavorites(cacheKey: Long): Flowable<List<EffectItemFavorite>>

    fun getSfxFavorites(cacheKey: Long): Flowable<List<SfxItemFavorite>>

    fun getAllFilterFavorites(): Flowable<List<FilterItemFavorite>>

    fun getAllEffectFavorites(): Flowable<List<EffectItemFavorite>>

    fun getAllSoundFavorites(): Flowable<List<SoundItemFavorite>>

    fun getAllStickerFavorites(): Flowable<List<StickerItemFavorite>>

    fun getAllTextFavorites(): Flowable<List<TextItemFavorite>>

    fun getAllSfxFavorites(): Flowable<List<SfxItemFavorite>>

    fun getAllBridgeFavorites(): Flowable<List<BridgeItemFavorite>>

    fun deleteSfxFavoriteById(storeItemId: Long)

    fun deleteStickerFavoriteById(storeItemId: Long)

    fun deleteFilterFavoriteById(storeItemId: Long)

    fun deleteBridgeFavoriteById(storeItemId: Long)

    fun deleteTextFavoriteById(storeItemId: Long)

    fun deleteEffectFavoriteById(storeItemId: Long)

    fun deleteSoundFavoriteById(storeItemId: Long)

    fun deleteFilterGroup(id: Long)

    fun deleteStickerGroup(id: Long)

    fun deleteTextGroup(id: Long)

    fun deleteSfxGroup(id: Long)

    fun deleteSoundGroup(id: Long)

    fun deleteBridgeGroup(id: Long)

    fun deleteEffectGroup(id: Long)

    /**
     * Deletes each listed favorite, then the group with the given id; e.g. storeIds [5, -1, 9] and
     * id 3 delete favorites 5 and 9, then group 3. The group is deleted even when storeIds is
     * empty.
     */
    fun deleteStickerFavorites(storeIds: List<Long>, id: Long) {
        storeIds.forEach { itemId ->
            if (itemId != -1L) {
                deleteStickerFavoriteById(itemId)
            }
        }

        deleteStickerGroup(id)
    }

    /**
     * Same steps as deleteStickerFavorites: skip -1 entries, delete each remaining filter
     * favorite, then delete the filter group.
     */
    fun deleteFilterFavorites(storeIds: List<Long>, id: Long) {
        storeIds.forEach { itemId ->
            if (itemId != -1L) {
                deleteFilterFavoriteById(itemId)
            }
        }

        deleteFilterGroup(id)
    }

    /**
     * Same skip-and-delete steps for text favorites, ending with the text group.
     */
    fun deleteTextFavorites(storeIds: List<Long>, id: Long) {
        storeIds.forEach { itemId ->
            if (itemId != -1L) {
                deleteTextFavoriteById(itemId)
            }
        }

        deleteTextGroup(id)
    }

    /**
     * Same skip-and-delete steps for sound favorites, ending with the sound group.
     */
    fun deleteSoundFavorites(storeIds: List<Long>, id: Long) {
        storeIds.forEach { itemId ->
            if (itemId != -1L) {
                deleteSoundFavoriteById(itemId)
            }
        }

        deleteSoundGroup(id)
    }

    /**
     * Same skip-and-delete steps for sfx favorites, ending with the sfx group.
     */
    fun deleteSfxFavorites(storeIds: List<Long>, id: Long) {
        storeIds.forEach { itemId ->
            if (itemId != -1L) {
                deleteSfxFavoriteById(itemId)
            }
        }

        deleteSfxGroup(id)
    }

    /**
     * Same skip-and-delete steps for effect favorites, ending with the effect group.
     */
    fun deleteEffectFavorites(storeIds: List<Long>, id: Long) {
        storeIds.forEach { itemId ->
            if (itemId != -1L) {
                deleteEffectFavoriteById(itemId)
            }
        }

        deleteEffectGroup(id)
    }

    /**
     * Same skip-and-delete steps for bridge favorites, ending with the bridge group.
     */
    fun deleteBridgeFavorites(storeIds: List<Long>, id: Long) {
        storeIds.forEach { itemId ->
            if (itemId != -1L) {
                deleteBridgeFavoriteById(itemId)
            }
        }

        deleteBridgeGroup(id)
    }

    /**
     * Marks each id as a favorite item with the same time stamp, one row per id; ItemFavoriteDaoImpl
     * runs the whole list in one transaction.
     */
    fun insertStickerFavorites(ids: List<Long>, timeStamp: Long) {
        ids.forEach { insertStickerFavorite(StickerItemFavorite(it, timeStamp)) }
    }

    /**
     * Like insertStickerFavorites: one TextItemFavorite per id, all with the same timeStamp; an
     * empty list inserts nothing.
     */
    fun insertTextFavorites(ids: List<Long>, timeStamp: Long) {
        ids.forEach { insertTextFavorite(TextItemFavorite(it, timeStamp)) }
    }

    fun insertFilterFavorites(ids: List<Long>, timeStamp: Long) {
        ids.forEach { insertFilterFavorite(FilterItemFavorite(it, timeStamp)) }
    }

    fun insertSoundFavorites(ids: List<Long>, timeStamp: Long) {
        ids.forEach { insertSoundFavorite(SoundItemFavorite(it, timeStamp)) }
    }

    fun insertSfxFavorites(ids: List<Long>, timeStamp: Long) {
        ids.forEach { insertSfxFavorite(SfxItemFavorite(it, timeStamp)) }
    }

    fun insertEffectFavorites(ids: List<Long>, timeStamp: Long) {
        ids.forEach { insertEffectFavorite(EffectItemFavorite(it, timeStamp)) }
    }

    /**
     * Same one-row-per-id insert for bridge favorites, the only kind with no cacheKey-filtered
     * read.
     */
    fun insertBridgeFavorites(ids: List<Long>, timeStamp: Long) {
        ids.forEach { insertBridgeFavorite(BridgeItemFavorite(it, timeStamp)) }
    }
}
