/*
 * Pairs a list of banners with a CDN prefix, and is Java-serializable.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.Banner
import java.io.Serializable

@Keep
data class BannerOverview(
    val banners: List<Banner>,
    val cdnPrefix: String
) : Serializable
