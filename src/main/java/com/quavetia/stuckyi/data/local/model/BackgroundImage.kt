/*
 * Describes one downloadable background image, keeping its published version beside a mutable
 * downloadedVersion that starts at 0.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.api.model.StickerV2View

@Keep
data class BackgroundImage(

    val downloadType: StickerV2View.DownloadType,

    val localItemMatchingKey: String?,

    val id: Int,

    val name: String,

    val thumbnail: String?,

    val source: String?,

    val version: Int,

    var downloadedVersion: Int = 0,

    var startDisplayDate: Long? = null
)
