/*
 * Maps integer effect-category codes to their menu, store, list-layout, duration and swipe
 * behavior. Every companion lookup goes through findByValue, which treats any unknown code as
 * TEXT, so callers get TEXT's answer rather than an error.
 */
package unnamed

import androidx.annotation.DrawableRes
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.fendezo.vitacn.R

/**
 * value is the integer code that findByValue matches; the four Boolean flags are fixed for each
 * constant in the list below.
 */
enum class EffectCategory(
    val value: Int,
    val hasStore: Boolean,
    val hasHistory: Boolean,
    val hasExpiryTime: Boolean,
    val showCategoryMenu: Boolean
) {
    STICKER(0, true, true, true, true),
    TEXT(1, false, true, true, true),
    EFFECT(2, true, true, true, true),
    TRANSITION(3, false, true, false, true),
    MOTION_IN(4, false, false, false, false),
    MOTION_OUT(5, false, false, false, false),
    MOTION_DYNAMIC(6, false, false, false, false),
    TEXT_PRESET(7, false, false, false, false),
    COVER_EFFECT(8, true, true, true, true);

    companion object {
        /**
         * Several categories share a menu: all three motion kinds map to MOTION and COVER_EFFECT
         * maps to EFFECT. An unknown code such as 99 yields TEXT.
         */
        fun toMenuType(value: Int) =
            when (findByValue(value)) {
                STICKER -> StickerCategory.STICKER
                TEXT -> StickerCategory.TEXT
                EFFECT -> StickerCategory.EFFECT
                TRANSITION -> StickerCategory.TRANSITION
                MOTION_IN -> StickerCategory.MOTION
                MOTION_OUT -> StickerCategory.MOTION
                MOTION_DYNAMIC -> StickerCategory.MOTION
                TEXT_PRESET -> StickerCategory.TEXT_PRESET
                COVER_EFFECT -> StickerCategory.EFFECT
            }

        /**
         * Unlike isMotionType below, TRANSITION does not count here.
         */
        fun isMotionEffect(value: Int): Boolean {
            return when (findByValue(value)) {
                MOTION_IN, MOTION_OUT, MOTION_DYNAMIC -> true
                else -> false
            }
        }

        /**
         * Returns null for TRANSITION, the motion kinds and TEXT_PRESET. An unknown code resolves
         * to TEXT, so it returns StoreItemType.TEXT, not null.
         */
        fun toStoreItemType(value: Int): StoreItemType? =
            when (findByValue(value)) {
                STICKER -> StoreItemType.STICKER
                EFFECT -> StoreItemType.EFFECT
                TEXT -> StoreItemType.TEXT
                COVER_EFFECT -> StoreItemType.EFFECT
                else -> null
            }

        fun isMotionType(value: Int) = when (findByValue(value)) {
            TRANSITION -> true
            MOTION_IN -> true
            MOTION_OUT -> true
            MOTION_DYNAMIC -> true
            else -> false
        }

        /**
         * Only TRANSITION is capped, at 15; every other category gets Int.MAX_VALUE.
         */
        fun getMaxDuration(value: Int) = when (findByValue(value)) {
            TRANSITION -> 15
            else -> Int.MAX_VALUE
        }

        /**
         * STICKER, EFFECT and COVER_EFFECT get -1, which is not a drawable id; every other
         * category, unknown codes included, falls back to the text recent icon.
         */
        @DrawableRes
        fun getRecentIconRes(value: Int) = when (findByValue(value)) {
            STICKER, EFFECT, COVER_EFFECT -> -1
            TEXT -> R.drawable.btn_text_recent
            TRANSITION -> R.drawable.btn_transition_recent
            else -> R.drawable.btn_text_recent
        }

        /**
         * Only the categories with a -1 recent icon get a localized title; all others return null.
         */
        fun getRecentTitle(value: Int) = when (findByValue(value)) {
            STICKER, EFFECT, COVER_EFFECT -> StuckyiApplication.getContext().getString(R.string.text_font_favorites_recents)
            else -> null
        }

        fun getListConfig(value: Int): ViewTypeItem =
            when (findByValue(value)) {
                TRANSITION -> ViewTypeItem.BodyItem(ItemSize.SMALL)
                else -> ViewTypeItem.BodyItem(ItemSize.NORMAL)
            }

        /**
         * Returns the same normal-size footer whatever the code.
         */
        fun getDefaultConfig(value: Int): ViewTypeItem = ViewTypeItem.FooterItem(ItemSize.NORMAL)

        /**
         * The STICKER case returns DisplayUtil.dipToPx(1.0f) truncated to Int, a pixel count;
         * other categories get 0.
         */
        fun getPaddingDp(value: Int) =
            when (findByValue(value)) {
                EffectCategory.STICKER -> DisplayUtil.dipToPx(1.0f).toInt()
                else -> 0
            }

        fun fromValue(value: Int) = findByValue(value)

        /**
         * Only the categories whose chooser pages swipe (STICKER, EFFECT, COVER_EFFECT) keep swipe on.
         */
        fun isSwipeDisabled(value: Int) = when (findByValue(value)) {
            STICKER, EFFECT, COVER_EFFECT -> false
            else -> true
        }

        /**
         * Linear search over all constants that returns the first match, or TEXT when no constant
         * has the code.
         */
        fun findByValue(value: Int) = EffectCategory.values().find {
            it.value == value
        } ?: TEXT
    }
}
