package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.media.model.KuruSceneTrim

/**
 * The trim starts at 0 and lasts Long.MAX_VALUE, so it covers the whole timeline. f becomes the
 * source volume, and the player width is left at 0.
 */
internal class FilterSceneTrimFactory(private val f: Float) : (String, List<StickerItem>) -> KuruSceneTrim {
    override fun invoke(contentPath: String, items: List<StickerItem>): KuruSceneTrim = KuruSceneTrim.create(
        name = null,
        startPresentationTimeInInfoUs = 0,
        durationTimeUs = Long.MAX_VALUE,
        source = KuruSceneTrim.Source(
            contentPath = contentPath,
            stickerItems = items,
            type = KuruSceneTrim.KuruType.FILTER,
            volume = f
        ),
        playerWidth = 0,
        trimExpressionType = TrimExpressionType.DRAWER
    )
}
