/*
 * Pairs a transition's display data (name, flip, visibility, category) with a TransitionSource
 * that does the real work: every duration, bitmap, name and build call is forwarded unchanged to
 * source. The companion builds models from a remote Sticker, from a TransitionType with an
 * optional server view, or by finding a type's hashtag inside loaded sticker packs. A shared EMPTY
 * instance stands for no transition.
 */
package com.quavetia.stuckyi.media.model

import android.content.Context
import android.graphics.Bitmap

import androidx.annotation.Keep

import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.media.model.TransitionTrim.TransitionType

import unnamed.StickerPack
import unnamed.TransitionStickerViewItem

@Keep
data class TransitionModel(
    val resourceType: TransitionResourceType,
    val name: String,
    val yFlip: Boolean,
    val visible: Boolean,
    val source: TransitionSource,
    val categoryId: Long?
) {
    /**
     * Forwards to source, which decides which of the two callbacks runs.
     */
    fun buildByContent(
        buildScript: (resourcePath: String, sticker: Sticker) -> Unit,
        buildNonScript: (resourcePaths: List<String>, tempSticker: Sticker) -> Unit
    ) = source.buildByContent(buildScript, buildNonScript)

    fun calcDuration(
        srcMediaInfoDuration: Long,
        dstMediaInfoDuration: Long,
        candidateDuration: Long
    ): Long = source.calcDuration(srcMediaInfoDuration, dstMediaInfoDuration, candidateDuration)

    fun maxDuration(
        srcMediaInfoDuration: Long,
        dstMediaInfoDuration: Long
    ): Long = source.maxDuration(srcMediaInfoDuration, dstMediaInfoDuration)

    fun getThumbnailBitmap(context: Context): Bitmap = source.getThumbnailBitmap(context)

    fun getIconBitmap(context: Context): Bitmap = source.getIconBitmap(context)

    val thumbnailResId: Int?
        get() = source.thumbnailResId

    fun getNameString(context: Context): String = source.getNameString(context)

    fun isNoneType(): Boolean = source.isNoneType

    fun defaultDurationUs() = source.defaultDurationUs

    val stickerId: Long
        get() = source.stickerId

    companion object {
        /**
         * A single shared instance returned by empty(); it wraps the NONE type, so its max
         * duration is 0 and it is not visible.
         */
        private val EMPTY = TransitionModel(
            resourceType = TransitionResourceType.LOCAL,
            name = "",
            yFlip = false,
            visible = false,
            source = TransitionLocalSource(TransitionType.NONE),
            categoryId = null
        )

        fun fromSticker(sticker: Sticker, categoryId: Long?): TransitionModel =
            TransitionModel(
                resourceType = TransitionResourceType.REMOTE,
                name = sticker.name,
                yFlip = false,
                visible = true,
                source = TransitionRemoteSource(sticker),
                categoryId = categoryId
            )

        /**
         * View fields take priority over the type's: name falls back to the enum name and the
         * sticker id to type.localStickerId. A model is visible whenever a view exists, even if
         * the type itself is hidden.
         */
        fun fromTypeAndView(type: TransitionType, view: StickerV2View?, categoryId: Long?): TransitionModel =
            TransitionModel(
                resourceType = TransitionResourceType.LOCAL,
                name = view?.name ?: type.name,
                yFlip = type.yFlip,
                visible = view != null || type.visible,
                source = TransitionLocalSource(type, view?.stickerId ?: type.localStickerId),
                categoryId = categoryId
            )

        fun empty(): TransitionModel {
            return EMPTY
        }

        fun fromStickerPacks(
            stickerPacks: List<StickerPack>,
            model: TransitionModel,
            type: TransitionType
        ): TransitionModel {
            // The target hashtag is the type's kuru name with the "local_" prefix, matched exactly
            // against each view's extension hashtag.
            val targetHashtag = TransitionType.toKuruName(type, "local_")
            // Only TransitionStickerViewItem entries across all packs are searched, and the first
            // match wins. With no match, or a match without a stickerView, the given model is
            // returned as is; otherwise a new LOCAL model keeps model.categoryId.
            return stickerPacks
                .flatMap { pack ->
                    pack.items.map { it.data }.filterIsInstance<TransitionStickerViewItem>()
                }
                .find { it.item.stickerView?.extension?.hashtag == targetHashtag }
                ?.item
                ?.stickerView
                ?.let { fromTypeAndView(type, it, model.categoryId) }
                ?: model
        }
    }
}
