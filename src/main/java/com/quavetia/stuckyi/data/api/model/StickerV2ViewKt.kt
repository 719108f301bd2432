/*
 * Builds a sticker thumbnail URL, or null when thumbnail is null or empty; stickerId never reads
 * null.
 */
@file:JvmName("StickerV2ViewKt")

package com.quavetia.stuckyi.data.api.model

fun StickerV2View.getThumbnailUrl(cdnPrefix: String) = run {
    if (this.stickerId != null && !this.thumbnail.isNullOrEmpty()) {

        "$cdnPrefix" + "sticker/${this.stickerId}/${this.thumbnail}"
    } else {
        null
    }
}
