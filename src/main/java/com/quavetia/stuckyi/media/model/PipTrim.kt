/*
 * Models one picture-in-picture layer on the editing timeline: an Anchor places it in world time
 * against a base media, and the nested Source holds the overlay media with its transform, crop,
 * blend, mask, template and animation data. When the base media changes, adjustAnchor,
 * adjustTrimStartToMedia and adjustTrimEndToMedia recompute the anchor's start and duration. They
 * then push the new duration into the source's trim window through matchDuration.
 * updateEndTimeAnchor and setEndTimeAnchor record the end markers (mediaInOriginalEndTimeUs,
 * mediaOutDurationUs) that adjustAnchor later reads back. compareTo ranks this layer against other
 * trim kinds, and both copy paths deep-copy the anchor and source.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.codec.decoder.strategyFor
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.ImageDetailParam
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.PipTransform
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.MediaBaseTrim
import com.quavetia.plugin.media.model.trim.TrimInfo
import com.quavetia.plugin.media.style.StyleTrimInfo
import com.quavetia.stuckyi.common.view.transform.PipFitter
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.data.template.converter.model.PipMetaModel
import unnamed.RenderMode
import unnamed.SourceInfoHolder

/**
 * The default id hashes the string form of TrimType.Pip, the anchor and the source together, so
 * two trims whose anchor and source print the same get the same id; copy() keeps the id
 * explicitly, and copy(true) lets it be recomputed.
 */
@Keep
class PipTrim(
    override val anchor: Anchor,
    override var source: Source,
    override var order: Int = 0,
    override var expressionType: TrimExpressionType,
    override val id: Int = ("" + TrimType.Pip + anchor + source).hashCode(),
    override var styleTrimInfo: StyleTrimInfo? = null,
    override var coverTrimInfo: CoverTrimInfo? = null
) : Trim<PipTrim.Source>, MediaBaseTrim, DecoderDrawable {
    companion object {
        /**
         * The source's trim end is set from worldEndTimeUs scaled by the media speed, not from
         * duration; for example, trim start 0, worldEndTimeUs 2_000_000 and speed 2 give a trim
         * end of 4_000_000.
         */
        fun createTrim(
            renderOrder: Int,
            duration: Long,
            importWorldStartTimeUs: Long,
            worldEndTimeUs: Long,
            source: Source,
            order: Int, expressionType: TrimExpressionType
        ): PipTrim {
            val pipTrim = PipTrim(
                anchor = Anchor.MediaBaseBuilder(
                    renderOrder,
                    duration,
                    importWorldStartTimeUs,
                    worldEndTimeUs
                ).build(),
                source = source,
                order = order,
                expressionType = expressionType
            )

            pipTrim.source.matchDuration(worldEndTimeUs)
            return pipTrim
        }

        /**
         * Shared sentinel with render order -1, order -1 and all times zero; it is built once,
         * when the companion object is initialized.
         */
        val EMPTY: PipTrim = createTrim(
            renderOrder = -1,
            duration = 0,
            importWorldStartTimeUs = 0,
            worldEndTimeUs = 0,
            source = Source("", MediaPlayInfo.empty, ""),
            order = -1,
            expressionType = TrimExpressionType.DRAWER
        )
    }

    override val type: TrimType = TrimType.Pip
    override var color: Int = TrimConstant.TRIM_DEFAULT_COLOR
    override var className: String = PipTrim::class.java.name
    /**
     * The value 5 here is also the target version that checkVersionAndMigration migrates to and
     * stores.
     */
    override var version: Int? = 5

    /**
     * With no arguments both durations equal the current anchor duration, so the motion model is
     * asked to adjust with an unchanged length.
     */
    fun adjustMotionDuration(
        preDuration: Long = anchor.duration,
        newDuration: Long = anchor.duration
    ) {
        source.motionModel?.adjustAnchor(preDuration, newDuration, anchor)
    }

    /**
     * Recomputes the anchor against the base media. Template sources return true untouched, and
     * false is returned when a media-based anchor belongs to other media or its original time lies
     * outside the media. Otherwise the duration is rebuilt from the end markers, clamped to the
     * timeline and to the pip's own length, and the start is reset before the final world-end
     * adjustment.
     */
    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long
    ): Boolean {
        if (source.isTemplate == true) {
            return true
        }
        if (anchor.anchorType == Anchor.AnchorType.MEDIA_BASE && mediaPlayInfo.hash != anchor.mediaKey) {
            return false
        }
        if (!mediaPlayInfo.containsPlayTimeFromOriginal(anchor.originalPresentationTimeUs)) {
            return false
        }

        val preDuration = anchor.duration
        // The transition path applies only when the layer runs past the media end (positive out
        // duration) and the media has a right transition; the start is then pulled back, e.g.
        // visible start 3_000_000 minus half transition 500_000 gives 2_500_000, floored at 0.
        val useTransition = (source.mediaOutDurationUs != null &&
            source.mediaOutDurationUs!! > 0L &&
            mediaPlayInfo.halfRightTransitionDuration > 0)

        anchor.adjustedDuration = null
        if (useTransition) {
            anchor.startPresentationTimeUsInWorld =
                (
                    mediaPlayInfo.getVisibleWorldPresentationTimeUsFromOriginal(
                        anchor.originalPresentationTimeUs
                    ) - mediaPlayInfo.halfRightTransitionDuration
                    ).coerceAtLeast(0)
        } else {
            anchor.startPresentationTimeUsInWorld =
                mediaPlayInfo.getVisibleWorldPresentationTimeUsFromOriginal(anchor.originalPresentationTimeUs)
        }

        // Both markers must be set for the duration to be recomputed; otherwise the existing
        // duration is kept and only the start is refreshed below.
        if (source.mediaOutDurationUs != null && source.mediaInOriginalEndTimeUs != null) {
            var duration: Long
            // A positive out duration means the layer overhangs the media end: visible world end
            // 10_000_000 plus out 2_000_000 minus start 4_000_000 gives 8_000_000.
            if (source.mediaOutDurationUs!! > 0L) {
                val visibleWorldEndTimeWithOutTransition =
                    mediaPlayInfo.visibleWorldEndTimeUs + source.mediaOutDurationUs!!
                duration =
                    visibleWorldEndTimeWithOutTransition - anchor.startPresentationTimeUsInWorld
            } else if (source.mediaInOriginalEndTimeUs!! < 0) {
                duration = anchor.duration
            } else {
                // The original end time is mapped to world time and capped at the media's visible
                // world end, so the layer cannot outlast the visible media.
                val visibleWorldEndTimeWithOutTransition =
                    mediaPlayInfo.getVisibleWorldPresentationTimeUsFromOriginal(
                        source.mediaInOriginalEndTimeUs!!
                    ).let {
                        if (it > mediaPlayInfo.visibleWorldEndTimeUs) {
                            mediaPlayInfo.visibleWorldEndTimeUs
                        } else {
                            it
                        }
                    }

                duration =
                    visibleWorldEndTimeWithOutTransition - anchor.startPresentationTimeUsInWorld
            }

            // 确保不会超出最大时间长度
            if (anchor.startPresentationTimeUsInWorld + duration > worldEndTimelineUs) {
                // Example: start 4_000_000 with duration 8_000_000 on a 10_000_000 timeline is cut
                // to 6_000_000.
                duration = worldEndTimelineUs - anchor.startPresentationTimeUsInWorld
            }

            // 视频检查: 不能超过素材的最大时长
            val durationLimit =
                ((source.mediaPlayInfo.visibleEndTimeUs - source.mediaPlayInfo.trimInfo.trimStartTimeUs) / source.mediaPlayInfo.speed).toLong()
            // Only video pips are limited; with visibleEndTimeUs 6_000_000, trim start 1_000_000
            // and speed 2, the limit is 2_500_000. Images keep any length.
            if (source.mediaPlayInfo.videoResolution.isVideo) {
                duration = duration.coerceAtMost(durationLimit)
            }

            anchor.duration = duration
            // Keeps the source trim window in step with the new world duration.
            source.matchDuration(duration)
        }

        // The start is recomputed without the transition pull-back, so the transition only changes
        // how the duration was derived, not where the layer starts.
        anchor.startPresentationTimeUsInWorld =
            mediaPlayInfo.getVisibleWorldPresentationTimeUsFromOriginal(anchor.originalPresentationTimeUs)
        anchor.adjustAnchorFromWorldEndTime(worldEndTimelineUs)
        // Animations are rescaled from the duration before this call to the final one, after the
        // world-end adjustment may have changed it.
        source.motionModel?.adjustAnchor(preDuration, anchor.duration, anchor)
        // The result comes from the trim's isValid check after all adjustments.
        return isValid
    }

    /**
     * Extends or shrinks the layer so it ends where the media's play end lands in world time; e.g.
     * media end at 12_000_000 and anchor end at 10_000_000 add 2_000_000. A video pip is left
     * unchanged when the grown duration would exceed the pip media duration. The media end is then
     * stored as the original end marker and adjustAnchor re-derives the rest.
     */
    override fun adjustTrimEndToMedia(media: MediaPlayInfo, worldEndTimeUs: Long) {
        if (source.isTemplate == true) {
            return
        }
        val changeEndTimeUs =
            media.getWorldPresentationTimeUsFromOriginal(media.playEndTimeUs) - anchor.endPresentationTimeUs
        val pipEndTimeUs = source.mediaPlayInfo.duration
        val shouldSkip = source.mediaPlayInfo.videoResolution.isVideo &&
            if (source.mediaPlayInfo.videoResolution.isVideo) {
                anchor.duration + changeEndTimeUs > pipEndTimeUs
            } else {
                false
            }
        if (!shouldSkip) {
            anchor.adjustedDuration = null
            anchor.duration += changeEndTimeUs
            source.mediaInOriginalEndTimeUs = media.playEndTimeUs
            adjustAnchor(media, null, worldEndTimeUs)
        }
    }

    /**
     * Moves the start to the media's play start while keeping the end fixed: anchor start
     * 5_000_000 and media world start 3_000_000 give a change of 2_000_000, so a 4_000_000
     * duration becomes 6_000_000 and the end stays at 9_000_000. The same video-length skip as
     * adjustTrimEndToMedia applies.
     */
    override fun adjustTrimStartToMedia(media: MediaPlayInfo, worldEndTimeUs: Long) {
        if (source.isTemplate == true) {
            return
        }
        val changeStartTimeUs =
            anchor.startPresentationTimeUsInWorld - media.getWorldPresentationTimeUsFromOriginal(media.playStartTimeUs)
        val pipEndTimeUs = source.mediaPlayInfo.duration
        val shouldSkip = source.mediaPlayInfo.videoResolution.isVideo &&
            if (source.mediaPlayInfo.videoResolution.isVideo) {
                anchor.duration + changeStartTimeUs > pipEndTimeUs
            } else {
                false
            }
        if (!shouldSkip) {
            anchor.adjustedDuration = null
            anchor.originalPresentationTimeUs = media.playStartTimeUs
            anchor.startPresentationTimeUsInWorld =
                media.getWorldPresentationTimeUsFromOriginal(media.playStartTimeUs)
            anchor.duration += changeStartTimeUs
            source.mediaInOriginalEndTimeUs = media.playStartTimeUs + anchor.duration
            adjustAnchor(media, null, worldEndTimeUs)
        }
    }

    /**
     * Deep-copies the anchor, source, style and cover info but reuses the id, so the copy is
     * treated as the same trim.
     */
    override fun copy(): PipTrim {
        return PipTrim(
            anchor = anchor.copy(),
            source = source.copy(),
            order = order,
            expressionType = expressionType,
            id = id,
            styleTrimInfo = styleTrimInfo?.copy(),
            coverTrimInfo = coverTrimInfo?.copy()
        )
    }

    override fun renderOnSurfaceSize(): Boolean = true

    /**
     * With newId the id is recomputed from the copied anchor and source, and the cover info is
     * left null; without it this is the plain copy.
     */
    fun copy(newId: Boolean): PipTrim {
        return if (newId) {
            PipTrim(
                anchor = anchor.copy(),
                source = source.copy(),
                order = order,
                expressionType = expressionType,
                styleTrimInfo = styleTrimInfo?.copy()
            )
        } else {
            copy()
        }
    }

    /**
     * Older saved versions go through every registered pip migration in list order from the old
     * version to 5; the version is written as 5 whether or not any migration ran.
     */
    override fun checkVersionAndMigration() {
        val version = oldVersion
        if (version < 5) {
            TrimMigrations2.getPipMigrationList().takeIf { it.isNotEmpty() }?.let { migrations ->
                migrations.forEach { migration ->
                    migration.migrate(this, version, 5)
                }
            }
        }

        updateVersion(5)
    }

    fun hasKeyframe(): Boolean {
        // A missing key-frame model counts as no key frames.
        return source.keyFrameModel?.hasKeyFrame() ?: false
    }

    fun hasAnimation(): Boolean {
        return source.motionModel?.animationList?.isNotEmpty() ?: false
    }

    fun isImage(): Boolean {
        return source.mediaPlayInfo.videoResolution.mediaType == MediaItemType.IMAGE
    }

    /**
     * Copies only the start and end of the trim window into the source media's existing trim info
     * object.
     */
    fun matchTrimInfo(trimInfo: TrimInfo) {
        source.mediaPlayInfo.trimInfo.trimStartTimeUs = trimInfo.trimStartTimeUs
        source.mediaPlayInfo.trimInfo.trimEndTimeUs = trimInfo.trimEndTimeUs
    }

    /**
     * One-line summary of the media type, resolution, mask and blend; the filter part appears only
     * when a filter trim is attached.
     */
    override fun dump(): String {
        val mediaType =
            "media type:" + source.mediaPlayInfo.videoResolution.mediaType + " res:" + source.mediaPlayInfo.videoResolution.resolution.width + "x" +
                source.mediaPlayInfo.videoResolution.resolution.height
        val filterTrimInfo = source.filterTrim?.run {
            ",  filter: ${dump()}"
        } ?: ""
        val mask = ",  mask:${source.maskData.type.name}"
        val blend = ",  blend:${source.blendType.name}"

        return mediaType + filterTrimInfo + mask + blend
    }

    /**
     * A negative result sorts this layer before other. Against cover trims, Effect, Preview and
     * Decoration come after it and all other kinds before it. Between two pips the render order
     * decides, e.g. orders 3 and 5 give -2.
     */
    override fun compareTo(other: Trim<*>): Int {
        if (other.isCoverTrim) {
            return when (other.type) {
                TrimType.Effect, TrimType.Preview, TrimType.Decoration -> {
                    -1
                }

                else -> 1
            }
        }

        return when (other.type) {
            TrimType.Kuru, TrimType.Empty, TrimType.Gif, TrimType.Sticker -> 0
            TrimType.Effect -> {
                val isGroupTextEffectTrim = (other as? GroupTrim)?.source?.isAfterTextLayer() == true
                val effectDrawAnchor = (other as? GroupTrim)?.source?.effectDrawAnchor
                val isGroupPipEffectTrim = (effectDrawAnchor?.isAfterPip() ?: false)
                // This layer sorts before an effect trim when it is itself an effect source, or
                // when the effect is a group drawn after the text layer or after pips.
                if (source.isEffectSource() || isGroupTextEffectTrim || isGroupPipEffectTrim) {
                    -1
                } else {
                    1
                }
            }

            TrimType.Decoder, TrimType.Filter, TrimType.Audio
            -> {
                1
            }

            TrimType.Preview, TrimType.Mosaic, TrimType.Output,
            TrimType.Transition, TrimType.Decoration
            -> {
                -1
            }

            TrimType.Pip -> {
                (anchor.renderOrder - other.anchor.renderOrder)
            }
        }
    }

    /**
     * Effect-source layers get an input name from their render order, e.g. render order 2 gives
     * "pip_2"; other layers have none.
     */
    fun getMultiInputName(): String? {
        if (!source.isEffectSource()) {
            return null
        }
        return "pip_${anchor.renderOrder}"
    }

    override fun setEndTimeAnchor(mediaInOriginalEndTimeUs: Long, mediaOutDurationUs: Long) {
        source.mediaInOriginalEndTimeUs = mediaInOriginalEndTimeUs
        source.mediaOutDurationUs = mediaOutDurationUs
    }

    /**
     * Turns the current world placement into end markers that adjustAnchor can replay after the
     * media changes. A layer ending past the media records the overhang, e.g. end 12_000_000
     * against media end 10_000_000 gives an out duration of 2_000_000, which adjustAnchor adds
     * back to the visible world end.
     */
    override fun updateEndTimeAnchor(mediaPlayInfo: MediaPlayInfo) {
        anchor.originalPresentationTimeUs =
            mediaPlayInfo.getOriginalPresentationTimeUs(anchor.startPresentationTimeUsInWorld)
        if (anchor.endPresentationTimeUs < mediaPlayInfo.worldEndTimeUs) {
            // Ends inside the media: keep its original end time, nothing runs past the media
            source.mediaInOriginalEndTimeUs =
                mediaPlayInfo.getOriginalPresentationTimeUs(anchor.endPresentationTimeUs)
            source.mediaOutDurationUs = 0
        } else {
            source.mediaInOriginalEndTimeUs = mediaPlayInfo.playEndTimeUs
            source.mediaOutDurationUs = anchor.endPresentationTimeUs - mediaPlayInfo.worldEndTimeUs
        }
    }

    /**
     * Only effect-source layers report themselves as decoder drawable.
     */
    override fun isDecoderDrawable(): Boolean {
        return source.isEffectSource()
    }

    /**
     * No voice-change source exists when the asset path is empty; otherwise it spans the layer's
     * current world start and end.
     */
    fun getVoiceChangeSourceInfo(): SourceInfoHolder.SourceInfo? {
        if (source.mediaPlayInfo.getVoiceChangeAssetPath().isEmpty()) {
            return null
        }
        return SourceInfoHolder.SourceInfo(
            identifier = getVoiceChangeSourceIdentifier(),
            path = source.mediaPlayInfo.getVoiceChangeAssetPath(),
            worldStartTimeUs = anchor.startPresentationTimeUsInWorld,
            worldEndTimeUs = anchor.endPresentationTimeUs
        )
    }

    fun getVoiceChangeSourceIdentifier(): Int {
        return source.mediaPlayInfo.voiceChangeSourceIdentifier
    }

    override fun log(): String {
        val s = StringBuilder()
        s.append("anchor[").append(anchor.log()).append("]")
        return "PipTrim\n${s.toString()}"
    }

    /**
     * As a data class, equals, hashCode and toString use only filePath, mediaPlayInfo and viewTag,
     * so the body properties affect neither equality nor the PipTrim id hash.
     */
    @Keep
    data class Source(
        val filePath: String,
        var mediaPlayInfo: MediaPlayInfo,
        var viewTag: String
    ) : TrimSource {
        companion object {
            /**
             * The view tag is made unique from the current time. The base size comes from the root
             * media, using its output resolution for images and the size read from the video file
             * otherwise. A model then overrides transform, blend, mask, base size (as its surface
             * size) and template settings, and template-only fields are copied only when
             * isTemplate is true.
             */
            fun createSource(
                rootMediaInfo: MediaPlayInfo,
                pipMediaPlayInfo: MediaPlayInfo,
                model: PipMetaModel? = null,
                isTemplate: Boolean? = null,
                isEffectSource: Boolean = model?.isEffectSource ?: false
            ): Source {
                return Source(
                    filePath = pipMediaPlayInfo.filepath,
                    mediaPlayInfo = pipMediaPlayInfo,
                    viewTag = "pip_${System.currentTimeMillis()}"
                ).apply {
                    baseMediaType = rootMediaInfo.videoResolution.mediaType
                    // For video roots the file is read even when a model later replaces
                    // baseMediaSize with its surface size.
                    baseMediaSize = if (rootMediaInfo.videoResolution.mediaType == MediaItemType.IMAGE) {
                        rootMediaInfo.videoResolution.outResolution
                    } else {
                        MediaCodecHelper.readVideoSize(
                            FileUri.getOrCreate(rootMediaInfo.filepath).uri,
                            true
                        )
                    }

                    model?.let {
                        pipTransform = model.pipTransform
                        blendType = model.blendType
                        blendOpacity = model.blendOpacity
                        maskData = model.maskData
                        baseMediaSize = model.surfaceSize
                        templateOriginRatio = model.originRatio
                        templateFillMode = model.fillMode
                        keyFrameModel = model.keyFrameModel
                        imageDetailParam = model.customFilter
                        if (isTemplate == true) {
                            templateLayerHierarchy = model.targetLayerHierarchy
                            templateIndex = model.iosMetaIndex
                            mediaPlayInfo.voiceChangeAssetId = model.voiceChangeAssetId
                            mediaPlayInfo.setVoiceChangeAssetPath(model.voiceChangeAssetPath ?: "")
                        }
                        mediaPlayInfo.contentTargetType = it.validContentTargetType
                    }
                }.apply {
                    // Applied after the model block, so these two flags always come from the
                    // arguments; isEffectSource defaults to the model's flag, or false without a
                    // model.
                    this.isTemplate = isTemplate
                    this.effectSource = isEffectSource
                }
            }
        }

        val infoHash
            get() = mediaPlayInfo.hash

        var filterTrim: GroupTrim? = null
        var pipTransform = PipTransform()
        /**
         * Gson reads and writes this property under the JSON key "baseScale".
         */
        @SerializedName("baseScale")
        var legacyBaseScale: Float? = null
        var useLegacyCrop: Boolean? = null

        /**
         * These four defaults are overwritten by the init block from mediaPlayInfo.
         */
        var fillMode: FillMode = FillMode.PRESERVE_ASPECT_FIT
        var srcSize: SizeCompat = SizeCompat(0, 0)
        var outSize: SizeCompat = SizeCompat(0, 0)
        var rotation: Rotation = Rotation.NORMAL

        /**
         * Delegates to the media info, so the transform is stored in one place and is copied along
         * with mediaPlayInfo.
         */
        var transform: VideoTransform
            get() = mediaPlayInfo.transform
            set(value) {
                mediaPlayInfo.transform = value
            }

        var blendType: StickerItem.BlendType = StickerItem.BlendType.NORMAL
        var blendOpacity = 1f
        var maskData: PipMaskData = PipMaskData(MaskType.NONE)

        // 底板素材size
        var baseMediaSize: SizeCompat = SizeCompat(0, 0)

        // 底板素材类型
        var baseMediaType: MediaItemType = MediaItemType.VIDEO

        // 标记实际值
        var mediaInOriginalEndTimeUs: Long? = -1
        /**
         * The default -1 marks an unset value: adjustAnchor keeps the current duration when the
         * original end is negative, and treats an out duration of zero or less as no overhang.
         */
        var mediaOutDurationUs: Long? = -1

        /**
         * 模板原始比例(宽：高)
         */
        var templateOriginRatio: Double? = null
        /**
         * 模板的填充方式
         */
        var templateFillMode: FillMode? = null
        /**
         * 用于模板跳过自动裁剪填充
         */
        var templateDisableCalcCrop: Boolean? = null
        /**
         * When true, adjustAnchor returns true at once and both adjustTrim methods return without
         * changes.
         */
        var isTemplate: Boolean? = null
        var effectSource: Boolean? = null
        var templateLayerHierarchy: Int? = null
        var useLegacySrcToBaseScale: Boolean? = null
        var templateIndex: Int? = null
        var keyFrameModel: KeyFrameModel? = null
        var motionModel: AnimationModel? = null

        var imageDetailParam: ImageDetailParam? = null

        var cropTransformUpdated: Boolean = false

        /**
         * Runs after the property initializers above it, so the values derived from the media
         * replace their defaults; copy() sets its fields after this block runs, so copied values
         * win over derived ones.
         */
        init {
            imageDetailParam = mediaPlayInfo.imageDetailParam
            fillMode = mediaPlayInfo.transform.fillMode
            srcSize = mediaPlayInfo.videoResolution.resolution
            outSize = mediaPlayInfo.videoResolution.outResolution
            rotation = RenderMode.pickRotation(
                mediaPlayInfo.videoResolution.srcRotation,
                mediaPlayInfo.videoResolution.outRotation
            )
        }

        fun isEffectSource(): Boolean = this.effectSource == true

        /**
         * The four crop setters write normalized edge fractions straight into the pip transform's
         * crop rect.
         */
        fun cropTop(ratio: Float) {
            pipTransform.cropNormalizedRectF.top = ratio
        }

        fun cropLeft(ratio: Float) {
            pipTransform.cropNormalizedRectF.left = ratio
        }

        fun cropRight(ratio: Float) {
            pipTransform.cropNormalizedRectF.right = ratio
        }

        fun cropBottom(ratio: Float) {
            pipTransform.cropNormalizedRectF.bottom = ratio
        }

        /**
         * Multiplies two horizontal corrections: pip versus base aspect ratio, and base versus
         * surface ratio. For example, pip 0.5, base 1.0 and surface 1.0 give 0.5 × 1 = 0.5; each
         * factor is 1 when the first ratio is not smaller.
         */
        fun cropAdjustedScaleX(surfaceSize: SizeCompat): Float {
            val shouldBeAdjustedX = mediaPlayInfo.videoResolution.outResolution.let {
                it.aspectRatio() < baseMediaSize.aspectRatio()
            }
            // 按宽高比差异调整水平缩放
            val adjustX = if (shouldBeAdjustedX) {
                mediaPlayInfo.videoResolution.outResolution.aspectRatio() / baseMediaSize.aspectRatio()
            } else 1f

            val shouldBeAdjustedX2 = baseMediaSize.aspectRatio() < surfaceSize.aspectRatio()
            val adjustX2 = if (shouldBeAdjustedX2) {
                baseMediaSize.aspectRatio() / surfaceSize.aspectRatio()
            } else 1f

            return adjustX * adjustX2
        }

        /**
         * Vertical counterpart of cropAdjustedScaleX: the first factor is base ratio / pip ratio
         * unless pip is narrower than base, and the second is surface ratio / base ratio unless
         * base is narrower than surface. Example: pip 2.0, base 1.0 and surface 0.5 give 0.5 × 0.5
         * = 0.25.
         */
        fun cropAdjustedScaleY(surfaceSize: SizeCompat): Float {
            val shouldBeAdjustedY = mediaPlayInfo.videoResolution.outResolution.let {
                it.aspectRatio() < baseMediaSize.aspectRatio()
            }

            val adjustY = if (shouldBeAdjustedY) {
                1f
            } else 1f / mediaPlayInfo.videoResolution.outResolution.aspectRatio() * baseMediaSize.aspectRatio()

            val shouldBeAdjustedY2 = baseMediaSize.aspectRatio() < surfaceSize.aspectRatio()
            val adjustY2 = if (!shouldBeAdjustedY2) {
                1 / baseMediaSize.aspectRatio() * surfaceSize.aspectRatio()
            } else 1f

            return adjustY * adjustY2
        }

        /**
         * An empty surface yields 1; otherwise PipFitter computes the zoom, with aspectSize
         * replacing the pip output resolution when given.
         */
        fun pipToBaseMediaScale(
            surfaceSize: SizeCompat,
            aspectSize: SizeCompat?,
            isEncoding: Boolean
        ): Float {
            if (surfaceSize.isEmpty()) return 1f
            return PipFitter.calculateZoomScale(
                baseMediaType = baseMediaType,
                pipMediaType = mediaPlayInfo.videoResolution.mediaType,
                baseMediaSize = baseMediaSize,
                pipMediaSize = aspectSize ?: mediaPlayInfo.videoResolution.outResolution,
                surfaceSize = surfaceSize,
                drainBufferType = strategyFor(isEncoding),
                fillSurface = useLegacySrcToBaseScale
            )
        }

        /**
         * Converts a world duration into source time by speed: 3_000_000 at speed 2 sets the trim
         * end 6_000_000 after the trim start.
         */
        fun matchDuration(duration: Long) {
            mediaPlayInfo.trimInfo.trimEndTimeUs =
                mediaPlayInfo.trimInfo.trimStartTimeUs + (duration * mediaPlayInfo.speed).toLong()
        }

        fun getMotionDataByType(actionType: AnimationActionType): AnimationData? {
            return motionModel?.getAnimationData(actionType)
        }

        /**
         * Cuts the size down to the template ratio, truncating to whole pixels; e.g. 1920x1080
         * with ratio 1.0 gives 1080x1080. Without a ratio the input is returned as is.
         */
        fun templateOriginSize(aspectSize: SizeCompat): SizeCompat {
            val ratio = templateOriginRatio ?: return aspectSize
            val pipAspectRatio = aspectSize.width.toFloat() / aspectSize.height.toFloat()
            var width = aspectSize.width
            var height = aspectSize.height
            if (pipAspectRatio < ratio) {
                height = (width / ratio).toInt()
            } else if (pipAspectRatio > ratio) {
                width = (ratio * height).toInt()
            }
            return SizeCompat(width, height)
        }

        /**
         * Copies the media info, filter trim, pip transform, mask, key-frame, motion and image
         * detail models into new objects; the sizes, enums and flags are assigned as they are.
         */
        override fun copy(): Source {
            return Source(
                filePath = filePath,
                mediaPlayInfo = mediaPlayInfo.copy(),
                viewTag = viewTag
            ).apply {
                fillMode = this@Source.fillMode
                srcSize = this@Source.srcSize
                outSize = this@Source.outSize
                rotation = this@Source.rotation

                filterTrim = this@Source.filterTrim?.copy()

                pipTransform = this@Source.pipTransform.copy()
                legacyBaseScale = this@Source.legacyBaseScale
                useLegacyCrop = this@Source.useLegacyCrop
                cropTransformUpdated = this@Source.cropTransformUpdated

                blendType = this@Source.blendType
                blendOpacity = this@Source.blendOpacity
                maskData = this@Source.maskData.copy()

                baseMediaSize = this@Source.baseMediaSize
                baseMediaType = this@Source.baseMediaType

                mediaInOriginalEndTimeUs = this@Source.mediaInOriginalEndTimeUs
                mediaOutDurationUs = this@Source.mediaOutDurationUs

                templateOriginRatio = this@Source.templateOriginRatio
                templateFillMode = this@Source.templateFillMode
                templateDisableCalcCrop = this@Source.templateDisableCalcCrop
                effectSource = this@Source.effectSource
                templateLayerHierarchy = this@Source.templateLayerHierarchy
                templateIndex = this@Source.templateIndex

                keyFrameModel = this@Source.keyFrameModel?.copy()
                motionModel = this@Source.motionModel?.copy()

                imageDetailParam = this@Source.imageDetailParam?.copy()

                isTemplate = this@Source.isTemplate
                useLegacySrcToBaseScale = this@Source.useLegacySrcToBaseScale
            }
        }
    }
}
