/*
 * Enumerates trim kinds, each with a name suffix, a time-based or media-based store type and a
 * hierarchy group number, and Decoration and Sticker share group 4. multiHierarchy and
 * maxHierarchy are getters, and for Pip, Effect, Decoration and Mosaic they read PluginConfig on
 * every access, so their answers follow the current config.
 */
package com.quavetia.plugin.media.model.component

import androidx.annotation.Keep
import com.quavetia.plugin.media.config.PluginConfig

@Keep
enum class TrimType(
        val suffix: String,
        val storeType: TrimStoreType,
        val hierarchyGroup: Int,
) {

    Empty("empty", TrimStoreType.TIME_BASE, -1),

    Decoder("decoder", TrimStoreType.MEDIA_BASE, 0),

    Kuru("kuru", TrimStoreType.TIME_BASE, 1),

    Output("output", TrimStoreType.TIME_BASE, 2),

    Pip("pip", TrimStoreType.TIME_BASE, 3),

    Decoration("decoration", TrimStoreType.TIME_BASE, 4),

    Gif("gif", TrimStoreType.TIME_BASE, 5),

    Audio("audio", TrimStoreType.TIME_BASE, 6),

    Transition("transition", TrimStoreType.MEDIA_BASE, 7),

    Filter("filter", TrimStoreType.MEDIA_BASE, 8),

    Sticker("sticker", TrimStoreType.TIME_BASE, 4),

    /**
     * Effect is the only constant that overrides allowUiOverHierarchy to return false.
     */
    Effect("effect", TrimStoreType.TIME_BASE, 9) {
        override fun allowUiOverHierarchy(): Boolean {
            return false
        }
    },

    Mosaic("mosaic", TrimStoreType.TIME_BASE, 10),

    Preview("preview", TrimStoreType.TIME_BASE, 11),

    ;

    /**
     * UI操作などで高い階層に上げられるかどうか
     **/
    open fun allowUiOverHierarchy(): Boolean = true

    /**
     * The when has no else branch, so a new constant fails to compile until it is given a case
     * here.
     */
    val multiHierarchy: Boolean get() = when (this) {
        Decoder, Output, Gif -> false
        Pip -> PluginConfig.isAllowFallback
        Effect -> PluginConfig.isHardwareEnabled
        Decoration -> true
        Kuru, Audio -> true
        Transition, Filter, Empty, Preview -> false
        Sticker, Mosaic -> true
    }

    /**
     * Types not listed are bounded only by Int.MAX_VALUE.
     */
    val maxHierarchy: Int
        get() = when (this) {
            Pip -> PluginConfig.fallbackLevel
            Decoration -> PluginConfig.maxDimension
            Effect -> PluginConfig.qualityLevel
            Mosaic -> PluginConfig.maxDimension
            else -> Int.MAX_VALUE
        }

}
