/*
 * Bundles a CDN prefix with lists of sounds, categories, featured categories and banned sound ids,
 * each null until set.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import unnamed.JsonSerializable
import java.io.Serializable

@Keep
class SoundV1Overview : Serializable, JsonSerializable {
    companion object {
        /**
         * EMPTY is one shared instance, so writing its vars changes it for every user.
         */
        @Transient
        val EMPTY = SoundV1Overview()
    }

    var cdnPrefix: String? = null
    var sounds: List<SoundView>? = null
    var soundCategories: List<SoundCategoryInfo>? = null
    var featuredCategories: List<FeatureSoundCategoryInfo>? = null
    var bannedSounds: List<Long>? = null
}
