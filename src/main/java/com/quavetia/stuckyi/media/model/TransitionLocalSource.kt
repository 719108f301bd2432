/*
 * Describes a transition backed by a bundled script for one TransitionType, with an optional
 * sticker id that overrides the type's own. Every build goes through buildScript, using an asset
 * path made from the type's script name. The sticker passed along is created on the first read of
 * sticker and cached in _sticker. Duration limits come from the two neighbouring clips: half the
 * shorter one, capped at 2000000, and zero for the NONE type.
 */
package com.quavetia.stuckyi.media.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.core.graphics.drawable.toBitmap

import androidx.annotation.Keep

import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.media.model.TransitionTrim.TransitionType

import unnamed.FieldTypeMarker

@Keep
data class TransitionLocalSource(
        val type: TransitionTrim.TransitionType,
        private val _stickerId: Long? = null
) : TransitionSource {

    /**
     * Recomputed on each read from type.scriptName; only buildByContent uses it.
     */
    private val resourcePath: String
        get() = "asset://kuru_script/${type.scriptName}"

    @field:FieldTypeMarker
    private var _sticker: Sticker? = null

    // The getter lazily builds the script sticker; the setter only writes the backing field.
    @field:FieldTypeMarker
    override var sticker: Sticker = Sticker.EMPTY
        get() = _sticker ?: Sticker.createScriptSticker(
                TransitionType.getAssetUrl(type)!!,
                type.localStickerId ?: -1L
        ).also { _sticker = it }

    /**
     * Falls back from the constructor id to the type's local id, then to -1 when neither is set.
     */
    override val stickerId: Long
        get() = _stickerId ?: type.localStickerId ?: -1L

    override val isScriptDrawable: Boolean
        get() = true

    /**
     * isScriptDrawable is always true here, so buildNonScript is never invoked.
     */
    override fun buildByContent(
            buildScript: (resourcePath: String, sticker: Sticker) -> Unit,
            buildNonScript: (resourcePaths: List<String>, tempSticker: Sticker) -> Unit
    ) {
        buildScript(resourcePath, sticker)
    }

    override fun calcDuration(
            srcMediaInfoDuration: Long,
            dstMediaInfoDuration: Long,
            candidateDuration: Long
    ): Long {
        // The upper bound is applied last, so it wins whenever maxDuration is below
        // TRANSITION_MIN_DURATION. For example, src 3000000 and dst 1000000 give a max of 500000,
        // so a candidate of 800000 becomes 500000.
        val maxDuration = maxDuration(srcMediaInfoDuration, dstMediaInfoDuration)
        return candidateDuration
                .coerceAtLeast(TrimConstant.TRANSITION_MIN_DURATION)
                .coerceAtMost(maxDuration)
    }

    override fun maxDuration(
            srcMediaInfoDuration: Long,
            dstMediaInfoDuration: Long
    ): Long = if (type == TransitionType.NONE) {
        0L
    } else {
        minOf(minOf(srcMediaInfoDuration, dstMediaInfoDuration) / 2, 2000000L)
    }

    override fun getThumbnailBitmap(context: Context): Bitmap =
            context.resources.getDrawable(type.thumbIconId, context.theme).toBitmap()

    /**
     * The cast throws ClassCastException unless iconId resolves to a BitmapDrawable;
     * getThumbnailBitmap instead rasterises any drawable through toBitmap.
     */
    override fun getIconBitmap(context: Context): Bitmap =
            (context.resources.getDrawable(type.iconId, context.theme) as BitmapDrawable).bitmap

    override val thumbnailResId: Int?
        get() = type.thumbIconId

    override fun getNameString(context: Context): String = context.getString(type.nameResId)

    override val isNoneType: Boolean
        get() = type == TransitionType.NONE

    override val defaultDurationUs: Long
        get() = type.duration

    // True while the source has no sticker id or still uses the type's local one.
    fun needMigration(): Boolean =
            type != TransitionType.NONE &&
                    (_stickerId == null || _stickerId == type.localStickerId)
}
