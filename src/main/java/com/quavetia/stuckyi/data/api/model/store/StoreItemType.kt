/*
 * Lists the kinds of store item and maps each one to its editor counterparts: editor label,
 * landing position, localized button name, editor menu type and trim type. SOUND and SFX share
 * every mapping. BANNER yields null, or an empty string for resName, in all of them. The companion
 * reverses the landing-position mapping.
 */
package com.quavetia.stuckyi.data.api.model.store

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.scheme.HostSchemeRouter
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R

@Keep
enum class StoreItemType {
    BANNER, EFFECT, STICKER, TEXT, FILTER, SOUND, SFX, BRIDGE;

    fun eventStackType(): EditorLabel? = when (this) {
        EFFECT -> EditorLabel.EffectLabel.EffectButtonLabel
        STICKER -> EditorLabel.StickerLabel.StickerButtonLabel
        TEXT -> EditorLabel.TextLabel.TextButtonLabel
        FILTER -> EditorLabel.FilterLabel
        SOUND, SFX -> EditorLabel.MusicLabel.MusicButtonLabel
        BRIDGE -> EditorLabel.StockLabel
        else -> null
    }

    fun landingPosition(): Int? = when (this) {
        EFFECT -> HostSchemeRouter.effectLandingPosition
        STICKER -> HostSchemeRouter.stickerLandingPosition
        TEXT -> HostSchemeRouter.textLandingPosition
        FILTER -> HostSchemeRouter.filterLandingPosition
        SOUND, SFX -> HostSchemeRouter.musicLandingPosition
        BRIDGE -> HostSchemeRouter.stockLandingPosition
        else -> null
    }

    /**
     * The string is looked up through the application context on every call, so StuckyiApplication
     * must already supply a context when this runs.
     */
    fun resName(): String = when (this) {
        EFFECT -> StuckyiApplication.getContext().getString(R.string.effect_btn)

        STICKER -> StuckyiApplication.getContext().getString(R.string.sticker_btn)

        TEXT -> StuckyiApplication.getContext().getString(R.string.text_btn)

        FILTER -> StuckyiApplication.getContext().getString(R.string.filter_btn)

        SOUND, SFX -> StuckyiApplication.getContext().getString(R.string.music_btn)

        BRIDGE -> StuckyiApplication.getContext().getString(R.string.stock_btn)

        else -> ""
    }

    fun editorMenuType() = when (this) {
        EFFECT -> EditorMenuType.EFFECT
        STICKER -> EditorMenuType.STICKER
        TEXT -> EditorMenuType.TEXT
        FILTER -> EditorMenuType.FILTER
        SOUND, SFX -> EditorMenuType.SOUND
        BRIDGE -> EditorMenuType.STOCK
        else -> null
    }

    /**
     * BRIDGE gets null here even though it has an editor menu, and STICKER and TEXT share the
     * Decoration trim.
     */
    fun trimType() = when (this) {
        EFFECT -> TrimType.Effect
        STICKER, TEXT -> TrimType.Decoration
        FILTER -> TrimType.Filter
        SOUND, SFX -> TrimType.Audio
        else -> null
    }

    companion object {
        /**
         * Null input gives null, and an unrecognized position also gives null. The branches are
         * tested in order, so if two router positions were equal, the earlier branch would win.
         */
        fun typeByLandingPosition(landingPosition: Int?): StoreItemType? = landingPosition?.let {
            when (it) {
                HostSchemeRouter.stickerLandingPosition -> STICKER
                HostSchemeRouter.textLandingPosition -> TEXT
                HostSchemeRouter.effectLandingPosition -> EFFECT
                HostSchemeRouter.filterLandingPosition -> FILTER
                // The music position resolves only to SOUND, so SFX.landingPosition() passed back
                // through here returns SOUND.
                HostSchemeRouter.musicLandingPosition -> SOUND
                HostSchemeRouter.stockLandingPosition -> BRIDGE
                else -> null
            }
        }
    }
}
