/*
 * Immutable serializable bundle of a CDN prefix, five optional Splash lists and an optional
 * exposure type for the full splashes.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.Splash
import java.io.Serializable

@Keep
data class NoticeOverview(
    val cdnPrefix: String,
    val splashes: List<Splash>?,
    val editSplashes: List<Splash>?,
    val templateSplashes: List<Splash>?,
    val fullSplashes: List<Splash>?,
    val fullSplashExposureType: SplashExposureType?,
    val storeSplashes: List<Splash>?
) : Serializable {
    companion object {
        /**
         * Unlike FilterOverview.EMPTY, these lists are empty rather than null; only the exposure
         * type is null.
         */
        val EMPTY = NoticeOverview(
            "",
            listOf(),
            listOf(),
            listOf(),
            listOf(),
            null,
            listOf()
        )
    }
}
