/*
 * Keeps one lazily built StickerItemBuilder per integer category key in groupMap, along with the
 * key of the selected group. A group is created on first request, whether as the current group, by
 * position, or for all categories at once. Each group is wired to that category's pack subject
 * from the repository, and dispose releases every group built so far.
 */
package unnamed

import com.quavetia.stuckyi.data.local.model.GallerySticker
import io.reactivex.subjects.Subject
import io.reactivex.subjects.BehaviorSubject

/**
 * 스티커 그룹 상태를 관리하는 컴포넌트.
 *
 * 그룹 맵, 선택된 그룹 위치, 갤러리 스티커 적용을 담당한다.
 */
class StickerGroupManager(
    private val stickerRepository: StickerRepository,
    private val storeFavoriteRepository: StoreFavoriteManager,
    private val itemFavoriteRepository: StoreFavoriteManager2,
    private val storeRepository: StoreRepository,
) {
    /**
     * Keyed by category value; once an entry is created, every later lookup for that key reuses
     * it.
     */
    private val groupMap = HashMap<Int, StickerItemBuilder>()

    // 현재 선택된 그룹 키
    private var selectedPosition = -1

    fun getSelectedPosition(): Int = selectedPosition
    fun setSelectedPosition(position: Int) { selectedPosition = position }

    /**
     * Resolves the category from the key. When the repository has no pack entry for it, a new
     * empty BehaviorSubject is returned, so that group starts with no packs and receives no
     * repository updates.
     */
    private fun itemsSubject(type: Int): Subject<List<StickerPack>> {
        return stickerRepository.packMap[EffectCategory.fromValue(type)]?.packSubject ?: BehaviorSubject.create()
    }

    fun dispose() {
        for (group in groupMap.values) {
            group.dispose()
        }
    }

    fun getCurrentGroup(): StickerItemBuilder {
        // Until setSelectedPosition is called the key is -1, so a group is built and stored under
        // -1.
        if (groupMap[selectedPosition] == null) {
            groupMap[selectedPosition] = StickerItemBuilder.create(
                stickerRepository,
                storeFavoriteRepository,
                itemFavoriteRepository,
                storeRepository,
                selectedPosition,
                itemsSubject(selectedPosition),
            )
        }
        return groupMap[selectedPosition]!!
    }

    fun getGroupAt(position: Int): StickerItemBuilder {
        if (groupMap[position] == null) {
            groupMap[position] = StickerItemBuilder.create(
                stickerRepository,
                storeFavoriteRepository,
                itemFavoriteRepository,
                storeRepository,
                position,
                itemsSubject(position),
            )
        }
        return groupMap[position]!!
    }

    /**
     * Builds a group only for categories that have none yet, so groups made earlier through
     * getCurrentGroup or getGroupAt are kept as they are.
     */
    fun createAllGroups() {
        EffectCategory.values().forEach { category ->
            if (groupMap[category.value] == null) {
                groupMap[category.value] = StickerItemBuilder.create(
                    stickerRepository,
                    storeFavoriteRepository,
                    itemFavoriteRepository,
                    storeRepository,
                    category.value,
                    itemsSubject(category.value),
                )
            }
        }
    }

    /**
     * Acts only when the STICKER group has already been built and is a StickerPackGroup; otherwise
     * no stickers are applied and callback is never invoked.
     */
    fun loadGalleryStickers(galleryStickers: List<GallerySticker>, callback: (GalleryStickerResult) -> Unit) {
        (groupMap[EffectCategory.STICKER.value] as? StickerPackGroup)
            ?.applyGalleryStickers(galleryStickers, callback)
    }
}
