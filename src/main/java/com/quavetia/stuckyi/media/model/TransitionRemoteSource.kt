/*
 * Describes a transition backed by a downloaded Sticker, with fixed duration rules and no
 * resource-based icons. buildByContent takes the script path when every sticker item is a script.
 * Otherwise it passes each item's resource path to the non-script builder.
 */
package com.quavetia.stuckyi.media.model

import android.content.Context
import android.graphics.Bitmap

import androidx.annotation.Keep

import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.stuckyi.data.sticker.DrawType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerHelper

import unnamed.FieldTypeMarker

@Keep
data class TransitionRemoteSource(
    @field:FieldTypeMarker
    override var sticker: Sticker
) : TransitionSource {

    /**
     * Read once at construction, so assigning a new sticker later leaves this id unchanged.
     */
    override val stickerId: Long = sticker.stickerId

    /**
     * Same rule as the local source but without the NONE case: half the shorter clip, capped at
     * 2000000.
     */
    override fun maxDuration(
        srcMediaInfoDuration: Long,
        dstMediaInfoDuration: Long
    ): Long {
        return minOf(minOf(srcMediaInfoDuration, dstMediaInfoDuration) / 2, 2000000L)
    }

    /**
     * A sticker with no items counts as script, since all is true on an empty list.
     */
    override val isScriptDrawable: Boolean
        get() = sticker.items.all { it.drawType == DrawType.SCRIPT }

    /**
     * Returns a new 1×1 ARGB_8888 bitmap on each call.
     */
    override fun getIconBitmap(context: Context): Bitmap {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    override fun getNameString(context: Context): String {
        return "remote"
    }

    override val thumbnailResId: Int?
        get() = null

    override fun buildByContent(
        buildScript: (resourcePath: String, sticker: Sticker) -> Unit,
        buildNonScript: (resourcePaths: List<String>, tempSticker: Sticker) -> Unit
    ) {
        if (isScriptDrawable) {
            // Only the first item's path is used for scripts; first() throws on an empty items
            // list.
            val stickerItem = sticker.items.first()
            buildScript(
                StickerHelper.getResourcePath(stickerItem, stickerItem.resourceName),
                sticker
            )
        } else {
            buildNonScript(
                sticker.items.map { StickerHelper.getResourcePath(it, it.resourceName) },
                sticker
            )
        }
    }

    override val isNoneType: Boolean
        get() = false

    override val defaultDurationUs: Long
        get() = 500000L

    override fun calcDuration(
        srcMediaInfoDuration: Long,
        dstMediaInfoDuration: Long,
        candidateDuration: Long
    ): Long {
        val maxDuration = maxDuration(srcMediaInfoDuration, dstMediaInfoDuration)
        return candidateDuration
            .coerceAtLeast(TrimConstant.TRANSITION_MIN_DURATION)
            .coerceAtMost(maxDuration)
    }

    override fun getThumbnailBitmap(context: Context): Bitmap {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }
}
