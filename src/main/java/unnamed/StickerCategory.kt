/*
 * Pairs each sticker category with its overview ETag key and its API category index type, so code
 * holding one enum entry can reach both values.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.StickerCategoryIndex
import com.quavetia.stuckyi.data.local.OverviewEtagKey

/**
 * Each of the six entries pairs values of matching name, such as TEXT with StickerOverviewTypeText
 * and Type.TEXT, and no two entries share a key or index type.
 */
enum class StickerCategory(
    val eTagType: OverviewEtagKey,
    val indexType: StickerCategoryIndex.Type
) {

    TEXT(
        eTagType = OverviewEtagKey.StickerOverviewTypeText,
        indexType = StickerCategoryIndex.Type.TEXT,
    ),
    TEXT_PRESET(
        eTagType = OverviewEtagKey.StickerOverviewTypeTextPreset,
        indexType = StickerCategoryIndex.Type.TEXT_PRESET,
    ),
    STICKER(
        eTagType = OverviewEtagKey.StickerOverviewTypeSticker,
        indexType = StickerCategoryIndex.Type.STICKER,
    ),
    EFFECT(
        eTagType = OverviewEtagKey.StickerOverviewTypeEffect,
        indexType = StickerCategoryIndex.Type.EFFECT,
    ),
    MOTION(
        eTagType = OverviewEtagKey.StickerOverviewTypeMotion,
        indexType = StickerCategoryIndex.Type.MOTION,
    ),
    TRANSITION(
        eTagType = OverviewEtagKey.StickerOverviewTypeTransition,
        indexType = StickerCategoryIndex.Type.TRANSITION,
    );
}
