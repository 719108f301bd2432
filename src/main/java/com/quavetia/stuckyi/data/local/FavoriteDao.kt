/*
 * Declares favorite storage for stickers, texts, filters, bridges, effects, sounds and SFX at two
 * levels. The first level is single-item favorites keyed by item id. The second is store favorites
 * grouped by package, read back as per-type result rows. Every read is a Flowable stream of all
 * rows, or of rows filtered by item ids or by a package id. The default method
 * insertStoreFavorites walks a list of package id and store package pairs and dispatches on the
 * package type to the matching delete calls; it inserts nothing itself.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import com.quavetia.stuckyi.data.local.model.favorite.BridgeFavorite
import com.quavetia.stuckyi.data.local.model.favorite.BridgeStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.EffectFavorite
import com.quavetia.stuckyi.data.local.model.favorite.EffectStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.FilterFavorite
import com.quavetia.stuckyi.data.local.model.favorite.FilterStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.SfxFavorite
import com.quavetia.stuckyi.data.local.model.favorite.SfxStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.SoundFavorite
import com.quavetia.stuckyi.data.local.model.favorite.SoundStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.StickerFavorite
import com.quavetia.stuckyi.data.local.model.favorite.StickerStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.TextFavorite
import com.quavetia.stuckyi.data.local.model.favorite.TextStoreFavoriteResult
import io.reactivex.Flowable

interface FavoriteDao {

    // Removes each package's store favorites and the favorite of its first item
    fun insertStoreFavorites(favoriteList: List<Pair<Long, StorePackageView>>) {
        // Each pair holds the package id first and the package view second. The id goes to the
        // type's store-favorite delete, while item ids reach only the single-item delete.
        favoriteList.forEach {
            when (it.second.type) {
                // Stickers drop an item favorite only when the package has exactly one item id. A
                // package with several ids keeps all of its item favorites.
                StoreItemType.STICKER -> {
                    deleteStickerStoreFavorites(it.first)
                    it.second.itemIds?.let { itemIds ->
                        if (itemIds.size == 1) {
                            deleteStickerFavorite(itemIds.first())
                        }
                    }
                }
                // SFX removes only the package's store favorites. No single-item SFX favorite is
                // touched, and itemIds is not read.
                StoreItemType.SFX -> {
                    deleteSfxFavorites(it.first)
                }
                StoreItemType.FILTER -> {
                    deleteFilterStoreFavorites(it.first)
                    // For filters, and likewise for sounds, effects, bridges and texts below, only
                    // the first item id is used whatever the list length. Null or empty itemIds
                    // skips the item delete.
                    it.second.itemIds?.firstOrNull()?.let { filterId ->
                        deleteFilterFavorite(filterId)
                    }
                }
                StoreItemType.SOUND -> {
                    deleteSoundStoreFavorites(it.first)
                    it.second.itemIds?.firstOrNull()?.let { soundId ->
                        deleteSoundFavorite(soundId)
                    }
                }
                StoreItemType.EFFECT -> {
                    deleteEffectStoreFavorites(it.first)
                    it.second.itemIds?.firstOrNull()?.let { effectId ->
                        deleteEffectFavorite(effectId)
                    }
                }
                StoreItemType.BRIDGE -> {
                    deleteBridgeStoreFavorites(it.first)
                    it.second.itemIds?.firstOrNull()?.let { bridgeId ->
                        deleteBridgeFavorite(bridgeId)
                    }
                }
                StoreItemType.TEXT -> {
                    deleteTextStoreFavorites(it.first)
                    it.second.itemIds?.firstOrNull()?.let { textId ->
                        deleteTextFavorite(textId)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Single-item favorites are keyed by item id; insertStoreFavorites passes ids taken from a
     * package's itemIds to the delete methods here.
     */
    fun observeStickerFavorites(): Flowable<List<StickerFavorite>>

    fun insertStickerFavorite(stickerFavorite: StickerFavorite)

    fun deleteStickerFavorite(id: Long)

    fun observeTextFavoritesByIds(ids: List<Long>): Flowable<List<TextFavorite>>

    fun observeTextFavorites(): Flowable<List<TextFavorite>>

    fun insertTextFavorite(textFavorite: TextFavorite)

    fun deleteTextFavorite(id: Long)

    fun observeFilterFavoritesByIds(ids: List<Long>): Flowable<List<FilterFavorite>>

    fun insertFilterFavorite(filterFavorite: FilterFavorite)

    fun deleteFilterFavorite(id: Long)

    fun insertBridgeFavorite(bridgeFavorite: BridgeFavorite)

    fun deleteBridgeFavorite(id: Long)

    fun observeEffectFavoritesByIds(ids: List<Long>): Flowable<List<EffectFavorite>>

    fun insertEffectFavorite(effectFavorite: EffectFavorite)

    fun deleteEffectFavorite(id: Long)

    fun observeSoundFavoritesByIds(ids: List<Long>): Flowable<List<SoundFavorite>>

    fun insertSoundFavorite(soundFavorite: SoundFavorite)

    fun deleteSoundFavorite(id: Long)

    fun observeSfxFavoritesByIds(ids: List<Long>): Flowable<List<SfxFavorite>>

    fun observeEffectFavorites(): Flowable<List<EffectFavorite>>

    fun insertSfxFavorite(sfxFavorite: SfxFavorite)

    /**
     * Store favorite reads come in pairs per type: every row, or only rows for one package id, the
     * same id the matching delete takes.
     */
    fun observeAllStickerStoreFavorites(): Flowable<List<StickerStoreFavoriteResult>>

    fun observeStickerStoreFavoritesByPackage(packageId: Long): Flowable<List<StickerStoreFavoriteResult>>

    fun deleteStickerStoreFavorites(packageId: Long)

    fun observeAllTextStoreFavorites(): Flowable<List<TextStoreFavoriteResult>>

    fun observeTextStoreFavoritesByPackage(packageId: Long): Flowable<List<TextStoreFavoriteResult>>

    fun deleteTextStoreFavorites(packageId: Long)

    fun observeAllFilterStoreFavorites(): Flowable<List<FilterStoreFavoriteResult>>

    fun observeFilterStoreFavoritesByPackage(packageId: Long): Flowable<List<FilterStoreFavoriteResult>>

    fun deleteFilterStoreFavorites(packageId: Long)

    fun observeAllEffectStoreFavorites(): Flowable<List<EffectStoreFavoriteResult>>

    fun observeEffectStoreFavoritesByPackage(packageId: Long): Flowable<List<EffectStoreFavoriteResult>>

    fun deleteEffectStoreFavorites(packageId: Long)

    fun observeAllSfxStoreFavorites(): Flowable<List<SfxStoreFavoriteResult>>

    fun observeSfxStoreFavoritesByPackage(packageId: Long): Flowable<List<SfxStoreFavoriteResult>>

    /**
     * insertStoreFavorites calls this with the package id for SFX packages, where other types use
     * their delete*StoreFavorites method.
     */
    fun deleteSfxFavorites(packageId: Long)

    fun observeAllSoundStoreFavorites(): Flowable<List<SoundStoreFavoriteResult>>

    fun observeSoundStoreFavoritesByPackage(packageId: Long): Flowable<List<SoundStoreFavoriteResult>>

    fun deleteSoundStoreFavorites(packageId: Long)

    fun observeAllBridgeStoreFavorites(): Flowable<List<BridgeStoreFavoriteResult>>

    fun observeBridgeStoreFavoritesByPackage(packageId: Long): Flowable<List<BridgeStoreFavoriteResult>>

    fun deleteBridgeStoreFavorites(packageId: Long)
}
