/*
 * Builds the voice change screen state by walking each category's asset ids in order, emitting one
 * content item per id, and marking as selected the item and category that match the current id.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeResponse

/**
 * 音色变换的“API 数据 -> UI モデル”映射：将 API 响应映射为 [VoiceChangeState]。
 * @param currentVoiceChangeId 当前选中的资源 ID，为空时不选中任何资源
 * @param isDownloaded         判定某 assetId 是否已下载
 */
fun VoiceChangeResponse.toCategoryList(
    currentVoiceChangeId: String?,
    isDownloaded: (assetId: Long) -> Boolean,
): VoiceChangeState {
    // -1 means that no category matched; if the current asset appears in several categories, the
    // last one visited wins.
    var selectedCategoryId = -1L
    val items = mutableListOf<VoiceChangerContentsModel>()

    categoryDataList.forEach { categoryData ->
        categoryData.assetIdList.forEachIndexed { index, rawAssetId ->
            val assetId = rawAssetId
            // Parsed again for every asset; a non-numeric id makes toLong throw
            // NumberFormatException.
            val currentId = when {
                currentVoiceChangeId.isNullOrEmpty() -> -1L
                else -> currentVoiceChangeId.toLong()
            }

            if (assetId == currentId) {
                selectedCategoryId = categoryData.id
            }

            // Throws NoSuchElementException if an asset id has no entry in assetDataList.
            val asset = assetDataList.first { it.id == assetId }
            // An asset listed under two categories yields two items, one for each category.
            items.add(
                VoiceChangerContentsModel(
                    id = asset.id,
                    title = asset.title,
                    categoryId = categoryData.id,
                    isSelected = currentId == assetId,
                    isFirstItemInCategory = index == 0,
                    isDownloaded = isDownloaded(asset.id),
                )
            )
        }
    }

    return VoiceChangeState(
        categories = categoryDataList.map {
            VoiceChangerCategoryModel(
                id = it.id,
                title = it.title,
                isSelected = it.id == selectedCategoryId,
            )
        },
        contents = items,
    )
}
