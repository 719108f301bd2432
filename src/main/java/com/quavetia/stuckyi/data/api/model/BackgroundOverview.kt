/*
 * Groups background images with their categories and a CDN prefix, serializable through both Java
 * serialization and JsonSerializable.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.BackgroundImage
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
data class BackgroundOverview(
    var backgrounds: List<BackgroundImage>,
    var categories: List<CategoryData>,
    var cdnPrefix: String
) : Serializable, JsonSerializable
