/*
 * DecorationTrim places one decoration, a text or image item, on the editing timeline and prepares
 * it for drawing. An Anchor gives its time span and layer, and a Source holds the GL display
 * object, the decoration item and the optional animation, keyframe and chromakey data.
 * updatePresentationTime turns the world time into a per-sticker-item input time. It stores that
 * time in a lazily created holder, which the getSequence/Start/Current accessors read back.
 * updateSurfaceSize passes surface dimensions down to the item's decoration helpers.
 * checkVersionAndMigration runs version migrations and raises a flag that
 * checkBaseSizeChangedMigration later consumes to rescale the transforms; compareTo ranks this
 * trim against other trim types.
 */
package com.quavetia.stuckyi.media.model

import android.util.SizeF
import androidx.annotation.Keep
import com.quavetia.plugin.media.codec.common.SearchKeyProvider
import com.quavetia.plugin.media.codec.common.SearchType
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.InputPresentationTimeHolder
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.style.StyleTrimInfo
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import unnamed.DecorationLayer
import unnamed.FieldTypeMarker

@Keep
class DecorationTrim(
    override val anchor: Anchor,
    override var source: Source,
    override var order: Int = 0,
    override var expressionType: TrimExpressionType,
    override var color: Int = TrimConstant.TRIM_DEFAULT_COLOR,
    override var styleTrimInfo: StyleTrimInfo? = null,
    override var coverTrimInfo: CoverTrimInfo? = null,
) : Trim<DecorationTrim.Source>, SearchKeyProvider<Long>, DecorationLayer, SequenceDrawable {
    /**
     * Source bundles everything drawn for this trim; its no-argument copy deep-copies each
     * constructor member through its own copy, and jsonString is not passed to the new instance.
     */
    @Keep
    data class Source(
        var displayObject: GLDisplayObject,
        @FieldTypeMarker val decorationItem: DecorationItem,
        var animationModel: AnimationModel? = null,
        var keyFrameModel: KeyFrameModel?,
        var chromakeyData: ChromakeyData? = null,
    ) : TrimSource {
        var jsonString: String = ""
        /**
         * The getter ignores the backing field and recomputes on every read from decorationItem,
         * passing whether an animation model is present.
         */
        var infoHash: String = ""
            get() = decorationItem.getInfoHash(animationModel != null)

        override fun copy(): Source {
            return Source(
                displayObject.copy(),
                decorationItem.copy(),
                animationModel?.copy(),
                keyFrameModel?.copy(),
                chromakeyData?.copy()
            )
        }

        /**
         * Returns only the display object's hash, so logs identify a Source by that value.
         */
        override fun toString(): String {
            return displayObject.hash
        }
    }

    /**
     * Computed once from the viewTag of the display object given at construction; a later
     * updateDisplayObject does not change it.
     */
    override val id: Int = source.displayObject.viewTag.hashCode()
    override val type: TrimType = TrimType.Decoration

    /**
     * Created on the first updatePresentationTime call, so the three input-time accessors return
     * null before that; being transient, it is not serialized.
     */
    @Transient
    private var inputPresentationTimeHolder: InputPresentationTimeHolder? = null

    @FieldTypeMarker
    override var tempKeyFrameCalcTime: Long? = null

    override fun updatePresentationTime(presentationTimeUs: Long) {
        // Reuses the existing holder or creates one and stores it, so per-item times persist
        // across frames.
        val inputPresentationTimeHolder = inputPresentationTimeHolder.takeIf { it != null } ?: InputPresentationTimeHolder().also {
            inputPresentationTimeHolder = it
        }

        val startPresentationTimeUsInWorld = anchor.startPresentationTimeUsInWorld

        val decorationItem = source.decorationItem
        // Only Snow and Caption text styles and image items with sticker items record times here;
        // other text styles are left untouched.
        if (decorationItem is DecorationTextItem) {
            if (decorationItem.textStyle is SnowTextStyle || decorationItem.textStyle is CaptionTextStyle) {
                // The sticker two owners above the base text sticker is the layer whose items all
                // share this trim's timing.
                val layer = decorationItem.textStyle.baseTextSticker.owner.owner
                layer.items.forEach { item ->
                    if (decorationItem.isCoverMode) {
                        // Cover mode clears the animation and records the anchor start as both
                        // start and current time, freezing each item at its first frame.
                        decorationItem.textStyle.baseTextSticker.setAnimationToEmpty()
                        inputPresentationTimeHolder.update(
                            item.id,
                            startPresentationTimeUsInWorld,
                            startPresentationTimeUsInWorld,
                            anchor.duration,
                            false
                        )
                    } else {
                        // Background items follow the raw world time only when the layer repeats
                        // its text sequence; all other items are remapped onto the sticker's
                        // repeat duration.
                        val newPresentationTimeUs = if (item.isBackgroundItem()){
                            if (layer.textSequenceRepeat) {
                                presentationTimeUs
                            } else {
                                adjustPresentationTimeUsOnAnimationSticker(
                                    presentationTimeUs,
                                    layer,
                                    anchor
                                )
                            }
                        } else {
                            adjustPresentationTimeUsOnAnimationSticker(
                                presentationTimeUs,
                                layer,
                                anchor
                            )
                        }
                        inputPresentationTimeHolder.update(
                            item.id,
                            startPresentationTimeUsInWorld,
                            newPresentationTimeUs,
                            anchor.duration,
                            false
                        )
                    }
                }
            }
        } else if (decorationItem is DecorationImageItem) {
            val item = decorationItem
            if (item.stickerItems.isNotEmpty()) {
                // For image stickers, cover mode pins every item to the anchor start; otherwise
                // items follow the world time unchanged.
                val newPresentationTimeUs = if (decorationItem.isCoverMode) {
                    startPresentationTimeUsInWorld
                } else {
                    presentationTimeUs
                }
                item.stickerItems.forEach {
                    inputPresentationTimeHolder.update(
                        it.id,
                        startPresentationTimeUsInWorld,
                        newPresentationTimeUs,
                        anchor.duration,
                        false
                    )
                }
            }
        }
    }

    var savedSurfaceSize: SizeCompat? = null

    override fun updateSurfaceSize(width: Int, height: Int, viewWidth: Int, viewHeight: Int) {
        val decorationItem = source.decorationItem
        // The item is first synced from the display object and both size pairs, before base size
        // and helpers are updated below.
        decorationItem.from(source.displayObject, width, height, viewWidth, viewHeight)
        if (decorationItem is DecorationImageItem) {
            val item = decorationItem
            // Items with disableDecorationBaseSize keep their display object's current base size.
            if (!item.disableDecorationBaseSize)
                source.displayObject.changeBaseSize(SizeCompat(width, height))

            (decorationItem).stickerItems.forEach {
                it.decorationHelper.updateSurfaceSize(SizeF(width.toFloat(), height.toFloat()))
                // The item position is overwritten for each sticker item, so after the loop it
                // holds the container position of the last one.
                decorationItem.position.set(it.decorationHelper.containerPosition)
            }
        } else if (decorationItem is DecorationTextItem) {
            val item = decorationItem
            if (!item.disableDecorationBaseSize)
                source.displayObject.changeBaseSize(SizeCompat(width, height))

            val textStyle = item.textStyle
            when {
                (textStyle is SnowTextStyle) -> {
                    val items = textStyle.stickerItems

                    // False when there are no items, the first item has no owner, or the owner has
                    // no combined background and text sticker.
                    val isSampleBackgroundAvailable = items.firstOrNull()?.owner?.backgroundAndTextSticker ?: false

                    if (isSampleBackgroundAvailable) {
                        // With a shared background the union rect of all items is computed instead
                        // of resizing each item's helper separately.
                        DecorationRectCalculator.getItemsUnionRect(
                            width,
                            height,
                            items,
                            DecorationItemView.paddingDelta,
                            decorationItem
                        )
                    } else {
                        items.forEach {
                            it.decorationHelper.updateSurfaceSize(SizeF(width.toFloat(), height.toFloat()))
                        }
                    }
                }
                (textStyle is CaptionTextStyle) -> {
                    textStyle.captionSticker.owner.decorationHelper.updateSurfaceSize(SizeF(width.toFloat(), height.toFloat()))
                }
                (textStyle is CustomTextStyle) -> {
                    textStyle.decorationHelper.updateSurfaceSize(SizeF(width.toFloat(), height.toFloat()))
                }
                (textStyle is CollageTextStyle) -> {
                    textStyle.decorationHelper.updateSurfaceSize(SizeF(width.toFloat(), height.toFloat()))
                }
            }
        }
    }

    override var className: String = DecorationTrim::class.java.name

    /**
     * Tri-state flag: true means the base-size rescale is still pending, and null means
     * checkBaseSizeChangedMigration has already run.
     */
    var needToBaseSizeChangedMigration: Boolean? = null

    override var version: Int? = 6

    /**
     * Stored trims older than version 6 get every decoration migration applied in list order, then
     * the version is raised to 6.
     */
    override fun checkVersionAndMigration() {
        val currentVersion = oldVersion

        if (currentVersion < 6) {
            TrimMigrations2.getDecorationMigrationList().let {
                if (it.isNotEmpty()) {
                    it.forEach { migration ->
                        migration.migrate(this, currentVersion, 6)
                    }
                }
            }
        }

        // Only sets the flag; the rescale itself needs the aspect ratio and waits for
        // checkBaseSizeChangedMigration.
        if (currentVersion < SIZE_MIGRATION_TRIM_VERSION) {
            needToBaseSizeChangedMigration = true
        }

        updateVersion(6)
    }

    /**
     * Re-times the anchor after its media changes and returns false untouched when a media-based
     * anchor belongs to another media.
     */
    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long
    ): Boolean {
        if (anchor.anchorType == Anchor.AnchorType.MEDIA_BASE && mediaPlayInfo.hash != anchor.mediaKey) {
            return false
        }
        // Captured before the anchor changes so the animation can be stretched from the old
        // duration to the new one.
        val preDuration = anchor.duration

        anchor.apply {
            // The world start is recomputed from the original media time, so edits to the media
            // shift the decoration with it.
            startPresentationTimeUsInWorld = mediaPlayInfo.getVisibleWorldPresentationTimeUsFromOriginal(
                originalPresentationTimeUs
            )
            // Clipping against the world end can shorten the duration, which is why the animation
            // is rescaled afterwards.
            adjustAnchorFromWorldEndTime(worldEndTimelineUs)
        }
        source.animationModel?.adjustAnchor(preDuration, anchor.duration)
        return isValid
    }

    fun adjustAnimationDuration(preDuration: Long, newDuration: Long) {
        source.animationModel?.adjustAnchor(preDuration, newDuration)
    }

    /**
     * Deep copy of anchor, source and optional infos; the input-time holder, tempKeyFrameCalcTime
     * and migration flag are not carried over, and id is recomputed from the copied display
     * object.
     */
    override fun copy(): DecorationTrim {
        return DecorationTrim(
            anchor.copy(),
            source.copy(),
            order,
            expressionType,
            color,
            styleTrimInfo = styleTrimInfo?.copy(),
            coverTrimInfo = coverTrimInfo?.copy()
        )
    }

    override val viewTag: String
        get() = source.decorationItem.tag

    /**
     * These three look up times recorded by updatePresentationTime for one sticker item id and
     * return null if none were recorded.
     */
    override fun getSequenceDurationUs(stickerItemId: Int): Long? {
        return inputPresentationTimeHolder?.getDurationUs(stickerItemId)
    }

    override fun getStartInputPresentationTimeUs(stickerItemId: Int): Long? {
        return inputPresentationTimeHolder?.getStartTimeUs(stickerItemId)
    }

    override fun getCurrentInputPresentationTimeUs(stickerItemId: Int): Long? {
        return inputPresentationTimeHolder?.getCurrentTimeUs(stickerItemId)
    }

    override val startPresentationTime: Long
        get() = anchor.startPresentationTimeUsInWorld

    override val displayObject: GLDisplayObject
        get() = source.displayObject

    override val decorationItem: DecorationItem
        get() = source.decorationItem

    override val decorationType: DecorationType
        get() = source.decorationItem.decorationType

    override val keyFrameModel: KeyFrameModel?
        get() = source.keyFrameModel

    override fun updateDisplayObject(obj: GLDisplayObject) {
        source.displayObject = obj
    }

    override fun log(): String {
        val typeName = when(source.decorationItem) {
            is DecorationTextItem -> "TEXT"
            is DecorationImageItem -> "IMAGE"
            else -> "else"
        }
        return "DecorationTrim type:$typeName" + "\n" +
                "anchor[${anchor.log()}]"
    }

    /**
     * Resolves the sticker id with the same rules as the stickerId property below.
     */
    override fun dump(): String {
        val typeName = when(source.decorationItem) {
            is DecorationTextItem -> "TEXT"
            is DecorationImageItem -> "IMAGE"
            else -> "else"
        }
        val stickerId: Long? =
            when(source.decorationItem) {
                is DecorationTextItem -> {
                    val textItem = source.decorationItem as DecorationTextItem
                    when (textItem.textStyle) {
                        is CaptionTextStyle -> (textItem.textStyle as CaptionTextStyle).let {
                            // Prefers the owning sticker's id, falling back to the caption style's
                            // own id when that sticker is Sticker.EMPTY.
                            it.captionSticker.owner.owner.takeIf { sticker -> sticker != Sticker.EMPTY }?.stickerId
                                ?: it.id
                        }
                        is CustomTextStyle -> (textItem.textStyle as CustomTextStyle).stickerId
                        is SnowTextStyle -> (textItem.textStyle as SnowTextStyle).let {
                            it.stickerItems.firstOrNull()?.owner?.takeIf { sticker -> sticker != Sticker.EMPTY }?.stickerId
                                ?: it.id
                        }
                        else -> null
                    }
                }
                is DecorationImageItem -> (source.decorationItem as DecorationImageItem).stickerId
                else -> null
            }
        return "type:$typeName, stickerId:$stickerId"
    }

    /**
     * Text items take the id from their style, falling back to the style id when the owning
     * sticker is Sticker.EMPTY; image items use their own stickerId, and other items give null.
     */
    val stickerId: Long?
        get() = when(source.decorationItem) {
            is DecorationTextItem -> {
                val textItem = source.decorationItem as DecorationTextItem
                when (textItem.textStyle) {
                    is CaptionTextStyle -> (textItem.textStyle as CaptionTextStyle).let {
                        it.captionSticker.owner.owner.takeIf { sticker -> sticker != Sticker.EMPTY }?.stickerId
                            ?: it.id
                    }
                    is CustomTextStyle -> (textItem.textStyle as CustomTextStyle).stickerId
                    is SnowTextStyle -> (textItem.textStyle as SnowTextStyle).let {
                        // A Snow style with no sticker items, or whose first item has no owner,
                        // falls back to the style id.
                        it.stickerItems.firstOrNull()?.owner?.takeIf { sticker -> sticker != Sticker.EMPTY }?.stickerId
                            ?: it.id
                    }
                    else -> null
                }
            }
            is DecorationImageItem -> (source.decorationItem as DecorationImageItem).stickerId
            else -> null
        }

    override fun getSearchKey(type: SearchType): Long =
        anchor.getSearchKey(type)

    fun hasKeyframe(): Boolean {
        return source.keyFrameModel?.hasKeyFrame() ?: false
    }

    /**
     * Whether a key frame exists at the given timeline.
     * @param timeline 현재 timeline
     */
    fun hasKeyFrame(timeline: Long): Boolean {
        // Keyframes are stored relative to the anchor start, e.g. timeline 5_000_000 with start
        // 2_000_000 checks offset 3_000_000.
        return source.keyFrameModel?.hasKeyFrame(timeline - anchor.startPresentationTimeUsInWorld) ?: false
    }

    fun hasAnimation(): Boolean {
        val animModel = source.animationModel
        // False for no model, for the shared AnimationModel.empty instance, or for a model
        // reporting itself empty.
        return (animModel != AnimationModel.empty) && (animModel != null) && animModel.isEmpty().not()
    }

    /**
     * Image items switch to a preview path and text items skip animation values; enableAnimation
     * undoes both.
     */
    fun disableAnimation() {
        when(val item = decorationItem) {
            is DecorationImageItem -> item.setPreviewPath()
            is DecorationTextItem -> item.skipAnimationValue = true
        }
    }

    fun enableAnimation() {
        when(val item = decorationItem) {
            is DecorationImageItem -> item.removePreviewPath()
            is DecorationTextItem -> item.skipAnimationValue = false
        }
    }

    /**
     * Checks whether a text item, scaled for encoding, fits the GPU texture limit; non-text items
     * always pass.
     */
    fun availableTextureSizeOnEncodingScale(encodingScaleRatio: Float, maxTextureSize: Int): Boolean {
        return when(val decorationItem = source.decorationItem) {
            is DecorationTextItem -> {
                // An unscaled item returns true without looking at encodingScaleRatio.
                if (decorationItem.scaledValue == 1.0f) {
                    true
                } else {
                    // Example: a 1000x500 object with scaledValue 2 and ratio 1.5 becomes
                    // 3000x1500, and 3000 is compared to maxTextureSize.
                    val finalWidth = source.displayObject.objectWidth * decorationItem.scaledValue * encodingScaleRatio
                    val finalHeight = source.displayObject.objectHeight * decorationItem.scaledValue * encodingScaleRatio
                    val requestedMaxSize = kotlin.math.ceil(kotlin.math.max(finalWidth, finalHeight)).toInt()

                    requestedMaxSize <= maxTextureSize
                }
            }
            else -> true
        }
    }

    /**
     * 메모리 크기 빠르게 대략 계산 용도.
     */
    fun calculateRoughMemorySize(newPreScaleValue: Float): Long {
        return source.decorationItem.let { item ->
            if (item is DecorationTextItem) {
                // Ratio between the proposed and current pre-scale, e.g. 3.0 over 1.5 gives 2.
                val scaleRatio = newPreScaleValue / item.scaledValue
                item.textStyle.let { style ->
                    when (style) {
                        is CaptionTextStyle, is CustomTextStyle -> {
                            //  텍스트 프레임 비트맵
                            var textSize = (source.displayObject.objectWidth * source.displayObject.objectHeight * 4f * scaleRatio).toLong()
                            //  캐릭터 애니메이션 시 프레임 비트맵
                            if (source.animationModel?.hasCharacterAnimation == true) {
                                // 배경이 있는 경우
                                if (style.bgSource?.rectList?.isNotEmpty() == true) {
                                    // A background adds one more full frame, and a character
                                    // animation adds another 1.2 frames.
                                    textSize += (source.displayObject.objectWidth * source.displayObject.objectHeight * 4f * scaleRatio).toLong()
                                }

                                textSize += (source.displayObject.objectWidth * source.displayObject.objectHeight * 1.2 * 4 * scaleRatio).toLong()
                            }
                            textSize
                        }
                        is SnowTextStyle -> (style.textSticker.width * style.textSticker.height * 4 * scaleRatio).toLong()
                        else -> 0L
                    }
                }
            } else 0L
        }
    }

    /**
     * Negative sorts this trim before the other and positive after it. Cover trims go after Effect
     * trims; after Preview, Decoder, Filter, Mosaic and Pip trims; and before every other type. A
     * non-cover decoration always goes after a cover trim.
     */
    override fun compareTo(other: Trim<*>): Int = when {
        isCoverTrim && other.isCoverTrim -> when (other.type) {
            TrimType.Effect -> 1
            else -> anchor.layerHierarchy - other.anchor.layerHierarchy
        }

        isCoverTrim && !other.isCoverTrim -> when (other.type) {
            TrimType.Preview, TrimType.Decoder, TrimType.Filter, TrimType.Mosaic, TrimType.Pip -> 1
            else -> -1
        }

        !isCoverTrim && other.isCoverTrim -> 1

        else -> when(other.type) {
            // Among non-cover trims, decorations come before Preview, Output and Transition trims
            // and after decoding, filtering and audio trims.
            TrimType.Preview, TrimType.Output, TrimType.Transition -> -1
            TrimType.Decoder, TrimType.Filter, TrimType.Mosaic, TrimType.Pip, TrimType.Audio -> 1
            // An Effect trim marked as applied after the text layer goes after decorations; any
            // other Effect goes before them.
            TrimType.Effect -> if ((other as? GroupTrim)?.source?.isAfterTextLayer() == true) -1 else 1
            TrimType.Kuru, TrimType.Gif, TrimType.Sticker, TrimType.Empty -> 0
            // Decorations order by layer, e.g. layerHierarchy 3 against 1 gives 2, so the higher
            // layer sorts later.
            TrimType.Decoration -> anchor.layerHierarchy - other.anchor.layerHierarchy
        }
    }

    fun updateAnimaionTime() {
        val animModel = source.animationModel
        animModel?.updateTimeStamp()
    }

    fun isGiphy(): Boolean {
        return if (source.decorationItem is DecorationImageItem) (source.decorationItem as DecorationImageItem).isGiphy() else false
    }

    fun isSnowText(): Boolean {
        return source.decorationItem is DecorationTextItem && (source.decorationItem as DecorationTextItem).textStyle is SnowTextStyle
    }

    fun isCollageText(): Boolean {
        return source.decorationItem is DecorationTextItem && (source.decorationItem as DecorationTextItem).textStyle is CollageTextStyle
    }

    fun isCustomText(): Boolean {
        return source.decorationItem is DecorationTextItem && (source.decorationItem as DecorationTextItem).textStyle is CustomTextStyle
    }

    fun isAutoCaption(): Boolean {
        return when(val item = source.decorationItem) {
            is DecorationTextItem -> item.isAutoCaptionItem
            else -> false
        }
    }

    /**
     * Character animation is offered for text items except Snow and Collage styles.
     */
    fun supportCharAnimation(): Boolean {
        return source.decorationItem is DecorationTextItem && !isSnowText() && !isCollageText()
    }

    /**
     * When the flag is set, the scale of the main display object and of every keyframe transform
     * is divided by the fit scale for the ratio.
     */
    fun checkBaseSizeChangedMigration(ratio: Double) {
        if (needToBaseSizeChangedMigration == true) {
            val scale = DecorationRectCalculator.getFitScale(ratio)

            // 메인 디스플레이 오브젝트
            source.displayObject.scaleX /= scale
            source.displayObject.scaleY /= scale

            // 키프레임 디스플레이 오브젝트
            source.keyFrameModel?.keyFrameList?.forEach {
                it.transform.scaleX /= scale
                it.transform.scaleY /= scale
            }
        }
        // Cleared on every call, so a second call does nothing unless checkVersionAndMigration
        // sets the flag again.
        needToBaseSizeChangedMigration = null
    }

    /**
     * Maps elapsed time in the anchor onto the sticker's repeat length: start 1_000_000, duration
     * 4_000_000, time 3_000_000 gives fraction 0.5, and a 2000 ms repeat yields 1_000_000 +
     * 1_000_000 = 2_000_000.
     */
    private fun adjustPresentationTimeUsOnAnimationSticker(
        presentationTimeUs: Long,
        sticker: Sticker,
        anchor: Anchor
    ): Long {
        var newPresentationTimeUs = presentationTimeUs

        // Stickers with no positive repeat duration return the input time unchanged.
        if (sticker.maxRepeatDurationMs * 1_000L > 0) {
            val fraction = (presentationTimeUs - anchor.startPresentationTimeUsInWorld).toFloat() / anchor.duration.toFloat()
            newPresentationTimeUs = anchor.startPresentationTimeUsInWorld + (sticker.maxRepeatDurationMs * 1_000L * fraction).toLong()
        }

        return newPresentationTimeUs
    }

    companion object {
        val SIZE_MIGRATION_TRIM_VERSION = 6

        /**
         * Without media info the anchor carries only world timing; with it, the media hash and
         * original time are stored so adjustAnchor can re-map the start later.
         */
        fun create(
            mediaPlayInfo: MediaPlayInfo?,
            startTimeUs: Long,
            durationUs: Long,
            source: Source,
            order: Int,
            expressionType: TrimExpressionType,
            color: Int,
            layerHierarchy: Int,
            coverTrimInfo: CoverTrimInfo?,
        ): DecorationTrim {
            val anchor =
                if (mediaPlayInfo == null)
                    Anchor.TimeBaseBuilder(
                        startPresentationTimeUsInWorld = startTimeUs,
                        duration = durationUs,
                        layerHierarchy = layerHierarchy
                    ).build()
                else Anchor.TimeBaseBuilder(
                    mediaKey = mediaPlayInfo.hash,
                    originalPresentationTimeUs = mediaPlayInfo.getOriginalPresentationTimeUs(startTimeUs),
                    startPresentationTimeUsInWorld = startTimeUs,
                    duration = durationUs,
                    layerHierarchy = layerHierarchy
                ).build()

            // styleTrimInfo is left at its default of null, and version starts at 6.
            return DecorationTrim(
                anchor = anchor,
                source = source,
                order = order,
                expressionType = expressionType,
                color = color,
                coverTrimInfo = coverTrimInfo
            )
        }
    }
}
