/*
 * Holds image and video paths with aspect ratios for a popup. The getters turn null fields into an
 * empty path or a 0.6666 ratio.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PopupResource(
    val image: String? = "",
    val video: String? = "",
    val videoRatio: Double? = 0.6666,
    val imageRatio: Double? = 0.6666
) : Serializable {

    fun getImagePath(): String = image ?: ""

    fun getVideoPath(): String = video ?: ""

    fun getImageRatioOrDefault(): Double = imageRatio ?: 0.6666

    fun getVideoRatioOrDefault(): Double = videoRatio ?: 0.6666

    companion object {
        /**
         * A shared instance with every field at its default.
         */
        val EMPTY = PopupResource()
    }
}
