/*
 * Mutable serializable snapshot of sound effects, featured and regular categories, a CDN prefix
 * and banned ids, each null until set.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class SfxOverview constructor() : Serializable, JsonSerializable {
    /**
     * Only id has a non-null default, the class name string.
     */
    var id: String? = "SfxOverview"
    var sfxs: List<SfxView>? = null
    var featuredCategories: List<FeatureSfxCategoryInfo>? = null
    var sfxCategories: List<SfxCategoryInfo>? = null
    var cdnPrefix: String? = null
    var bannedSfxs: List<Long>? = null

    companion object {
        @Transient
        val EMPTY = SfxOverview()
    }
}
