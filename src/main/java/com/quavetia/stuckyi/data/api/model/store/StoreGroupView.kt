/*
 * Holds one store group: its pack ids, display text, loading image and an optional preview. The
 * preview's media kind is judged only from the extension at the end of its URL.
 */
package com.quavetia.stuckyi.data.api.model.store

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
data class StoreGroupView(
    val id: Long = -1L,
    val packIds: List<Long> = emptyList(),
    val title: String = "",
    val type: StoreGroupType?=null,
    val preview: Preview? = null,
    val desc: String?=null,
    val loadingImg: String?=null,
    val loadingImgRatio: Double?=null
) : Serializable, JsonSerializable {

    @Keep
    data class Preview(
        val lang: String = "",
        val url: String = "",
        val duration: Long = 0L,
        val ratio: Double?=null
    ) : Serializable, JsonSerializable {
        /**
         * The suffix check ignores case, so "x.PNG" counts as an image; a URL that passes neither
         * this nor isVideo is neither image nor video.
         */
        fun isImage(): Boolean =
            url.endsWith(".gif", true) || url.endsWith(".png", true) || url.endsWith(".jpg", true)

        fun isVideo() = url.endsWith(".mp4", true)

        companion object {
            // Shared default instance, which isNullOrEmpty detects by identity rather than by
            // equality.
            val EMPTY = Preview()
        }
    }
}
