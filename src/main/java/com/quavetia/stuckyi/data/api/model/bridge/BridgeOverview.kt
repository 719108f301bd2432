/*
 * Bundles a bridge listing: its categories, its bridge entries and a CDN prefix string, each of
 * which may be null.
 */
package com.quavetia.stuckyi.data.api.model.bridge

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.api.model.StickerV2Overview
import java.io.Serializable

@Keep
class BridgeOverview : Serializable {

    companion object {
        @Transient
        val EMPTY = StickerV2Overview()
    }

    var categories: List<BridgeCategory>? = null
    var bridges: List<BridgeView>? = null
    var cdnPrefix: String? = null
}
