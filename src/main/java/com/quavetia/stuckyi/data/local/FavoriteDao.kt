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
import unnamed.lh5

/**
 * Item favorites are keyed by item id; store favorites are keyed by package id.
 */
interface FavoriteDao {

    // Removes each package's store favorites and the favorite of its first item
    fun insertStoreFavorites(favoriteList: List<Pair<Long, StorePackageView>>) {
        // first is the package id. The package type alone picks which favorite tables are touched.
        favoriteList.forEach {
            when (it.second.type) {
                StoreItemType.STICKER -> {
                    deleteStickerStoreFavorites(it.first)
                    // A sticker item favorite is removed only when the package holds exactly one
                    // item; larger packages keep their item favorites.
                    it.second.itemIds?.let { itemIds ->
                        if (itemIds.size == 1) {
                            deleteStickerFavorite(itemIds.first())
                        }
                    }
                }
                // SFX removes only the package-level favorites and never touches an item favorite.
                StoreItemType.SFX -> {
                    deleteSfxFavorites(it.first)
                }
                StoreItemType.FILTER -> {
                    deleteFilterStoreFavorites(it.first)
                    // Unlike stickers, the first item's favorite is removed whatever the package
                    // size. Null or empty itemIds skips this step.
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

    fun observeStickerFavorites(): lh5<List<StickerFavorite>>

    fun insertStickerFavorite(stickerFavorite: StickerFavorite)

    fun deleteStickerFavorite(id: Long)

    fun observeTextFavoritesByIds(ids: List<Long>): lh5<List<TextFavorite>>

    fun observeTextFavorites(): lh5<List<TextFavorite>>

    fun insertTextFavorite(textFavorite: TextFavorite)

    fun deleteTextFavorite(id: Long)

    fun observeFilterFavoritesByIds(ids: List<Long>): lh5<List<FilterFavorite>>

    fun insertFilterFavorite(filterFavorite: FilterFavorite)

    fun deleteFilterFavorite(id: Long)

    fun insertBridgeFavorite(bridgeFavorite: BridgeFavorite)

    fun deleteBridgeFavorite(id: Long)

    fun observeEffectFavoritesByIds(ids: List<Long>): lh5<List<EffectFavorite>>

    fun insertEffectFavorite(effectFavorite: EffectFavorite)

    fun deleteEffectFavorite(id: Long)

    fun observeSoundFavoritesByIds(ids: List<Long>): lh5<List<SoundFavorite>>

    fun insertSoundFavorite(soundFavorite: SoundFavorite)

    fun deleteSoundFavorite(id: Long)

    fun observeSfxFavoritesByIds(ids: List<Long>): lh5<List<SfxFavorite>>

    fun observeEffectFavorites(): lh5<List<EffectFavorite>>

    fun insertSfxFavorite(sfxFavorite: SfxFavorite)

    fun observeAllStickerStoreFavorites(): lh5<List<StickerStoreFavoriteResult>>

    fun observeStickerStoreFavoritesByPackage(packageId: Long): lh5<List<StickerStoreFavoriteResult>>

    fun deleteStickerStoreFavorites(packageId: Long)

    fun observeAllTextStoreFavorites(): lh5<List<TextStoreFavoriteResult>>

    fun observeTextStoreFavoritesByPackage(packageId: Long): lh5<List<TextStoreFavoriteResult>>

    fun deleteTextStoreFavorites(packageId: Long)

    fun observeAllFilterStoreFavorites(): lh5<List<FilterStoreFavoriteResult>>

    fun observeFilterStoreFavoritesByPackage(packageId: Long): lh5<List<FilterStoreFavoriteResult>>

    fun deleteFilterStoreFavorites(packageId: Long)

    fun observeAllEffectStoreFavorites(): lh5<List<EffectStoreFavoriteResult>>

    fun observeEffectStoreFavoritesByPackage(packageId: Long): lh5<List<EffectStoreFavoriteResult>>

    fun deleteEffectStoreFavorites(packageId: Long)

    fun observeAllSfxStoreFavorites(): lh5<List<SfxStoreFavoriteResult>>

    fun observeSfxStoreFavoritesByPackage(packageId: Long): lh5<List<SfxStoreFavoriteResult>>

    /**
     * This is the store-level SFX delete, keyed by package id like the other delete…StoreFavorites
     * methods despite its name.
     */
    fun deleteSfxFavorites(packageId: Long)

    fun observeAllSoundStoreFavorites(): lh5<List<SoundStoreFavoriteResult>>

    fun observeSoundStoreFavoritesByPackage(packageId: Long): lh5<List<SoundStoreFavoriteResult>>

    fun deleteSoundStoreFavorites(packageId: Long)

    fun observeAllBridgeStoreFavorites(): lh5<List<BridgeStoreFavoriteResult>>

    fun observeBridgeStoreFavoritesByPackage(packageId: Long): lh5<List<BridgeStoreFavoriteResult>>

    fun deleteBridgeStoreFavorites(packageId: Long)
}
