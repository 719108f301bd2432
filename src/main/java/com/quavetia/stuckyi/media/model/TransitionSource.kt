package com.quavetia.stuckyi.media.model

import android.content.Context
import android.graphics.Bitmap

import com.quavetia.stuckyi.data.sticker.Sticker

/**
 * Where a transition's content comes from: a bundled script (TransitionLocalSource) or a
 * downloaded sticker (TransitionRemoteSource). TransitionModel hands every call on to it.
 */
interface TransitionSource {
    var sticker: Sticker

    val stickerId: Long

    val isScriptDrawable: Boolean

    val thumbnailResId: Int?

    val isNoneType: Boolean

    val defaultDurationUs: Long

    fun buildByContent(
        buildScript: (resourcePath: String, sticker: Sticker) -> Unit,
        buildNonScript: (resourcePaths: List<String>, tempSticker: Sticker) -> Unit
    )

    fun calcDuration(
        srcMediaInfoDuration: Long,
        dstMediaInfoDuration: Long,
        candidateDuration: Long
    ): Long

    fun maxDuration(
        srcMediaInfoDuration: Long,
        dstMediaInfoDuration: Long
    ): Long

    fun getThumbnailBitmap(context: Context): Bitmap

    fun getIconBitmap(context: Context): Bitmap

    fun getNameString(context: Context): String
}
