package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.media.model.KuruSceneTrim

/**
 * The trim starts at 0 and ends at Long.MAX_VALUE, so it covers the whole timeline. strength becomes the
 * filter strength, and the order is left at 0.
 */
internal class FilterSceneTrimFactory(private val strength: Float) : (String, List<StickerItem>) -> KuruSceneTrim {
    override fun invoke(contentPath: String, items: List<StickerItem>): KuruSceneTrim = KuruSceneTrim.create(
        sceneId = null,
        startPresentationTimeUs = 0,
        endPresentationTimeUs = Long.MAX_VALUE,
        source = KuruSceneTrim.Source(
            contentPath = contentPath,
            stickerItems = items,
            kuruType = KuruSceneTrim.KuruType.FILTER,
            filterStrength = strength
        ),
        order = 0,
        expressionType = TrimExpressionType.DRAWER
    )
}
