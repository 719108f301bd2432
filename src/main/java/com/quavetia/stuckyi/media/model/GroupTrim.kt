/*
 * Models a grouped trim on the editing timeline: a parent anchor plus a Source of child trims,
 * mostly KuruSceneTrim, whose timing is pushed down to the children through updateChildAnchor. For
 * Effect trims, adjustAnchor re-places the anchor against a MediaPlayInfo and rebuilds the
 * duration from the Source's media-in end and media-out duration. Those two markers are written
 * beforehand by updateEndTimeAnchor, setEndTimeAnchor and the adjustTrim*ToMedia methods. Filter
 * trims skip most timing and render checks and get ids hashed from their media key, which lets
 * withStableId restore them. The companion builds anchors for new trims and splits sticker items
 * into KuruSceneTrim children, and compareTo fixes draw order against the other trim types.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep

import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.MediaBaseTrim
import com.quavetia.plugin.media.style.StyleTrimInfo
import com.quavetia.stuckyi.data.sticker.DrawType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem

import unnamed.FieldTypeMarker

/**
 * Timing lives in anchor and content in source. The id defaults to generateId, so Filter trims on
 * the same media key share an id while Effect trims get a random one.
 */
@Keep
class GroupTrim(
    override val anchor: Anchor,
    override var source: Source,
    override var order: Int = 0,
    override var expressionType: TrimExpressionType,
    override val type: TrimType,
    override var color: Int = TrimConstant.TRIM_DEFAULT_COLOR,
    override val id: Int = generateId(
        type,
        anchor.mediaKey,
        color
    ),
    override var styleTrimInfo: StyleTrimInfo? = null,
    override var coverTrimInfo: CoverTrimInfo? = null,
) : MediaBaseTrim,
    DecoderDrawable,
    Trim<GroupTrim.Source>,
    EffectDrawable {
    /**
     * Neither copy method passes this on, so a copy starts with null here.
     */
    var analyticsItemId: Number? = null

    /**
     * Like analyticsItemId, this stays at false in copies.
     */
    @field:FieldTypeMarker
    var needMigrationAdjustSlider: Boolean = false

    /**
     * Matches the target version in checkVersionAndMigration, so a new instance already counts as
     * version 3.
     */
    override var version: Int? = 3
    override var className: String = GroupTrim::class.java.name

    /**
     * Returns false when the anchor cannot be placed on this media; otherwise it rewrites the
     * anchor timing and returns isValid. Effect example: the start maps to 2,000,000 us,
     * visibleWorldEndTimeUs is 5,000,000 and mediaOutDurationUs is 1,000,000. The end is then
     * 6,000,000 and the duration 4,000,000; with worldEndTimelineUs at 5,500,000 the clamp cuts
     * the duration to 3,500,000.
     */
    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long
    ): Boolean {
        when (type) {
            // A media-based anchor only follows the media whose hash equals its mediaKey;
            // time-based anchors skip the hash check.
            TrimType.Effect -> {
                // 检测的是否是 media基准轨道, 如果是需要检测media hash是否一致
                if (anchor.anchorType == Anchor.AnchorType.MEDIA_BASE
                    && mediaPlayInfo.hash != anchor.mediaKey
                ) {
                    return false
                }
                if (mediaPlayInfo.containsPlayTimeFromOriginal(anchor.originalPresentationTimeUs)) {
                    // Cleared before the duration is rebuilt, so an earlier adjusted duration does
                    // not win over the new value.
                    anchor.adjustedDuration = null
                    anchor.startPresentationTimeUsInWorld =
                        mediaPlayInfo.getVisibleWorldPresentationTimeUsFromOriginal(
                            anchor.originalPresentationTimeUs
                        )

                    // mediaOutDurationUs above zero takes priority over mediaInOriginalEndTimeUs.
                    // With the -1 defaults in both fields the old duration is kept.
                    anchor.duration = if (source.mediaOutDurationUs > 0) {
                        // 媒体使用了out psts, 播放结束psts为 baseMediaWorld结束播放的psts + mediaOutDuration
                        val psts = mediaPlayInfo.visibleWorldEndTimeUs + source.mediaOutDurationUs
                        psts - anchor.startPresentationTimeUsInWorld
                    } else if (source.mediaInOriginalEndTimeUs < 0) {
                        // 没有使用in pts, 默认将原有的结束psts作为播放结束psts
                        anchor.duration
                    } else {
                        // 使用的in pts, 取in原始媒体结束psts, 超过了原始媒体的可视结束psts, 取原始媒体的可视结束psts
                        val psts = mediaPlayInfo.getVisibleWorldPresentationTimeUsFromOriginal(
                            source.mediaInOriginalEndTimeUs
                        ).let {
                            if (it > mediaPlayInfo.visibleWorldEndTimeUs) {
                                mediaPlayInfo.visibleWorldEndTimeUs
                            } else {
                                it
                            }
                        }
                        psts - anchor.startPresentationTimeUsInWorld
                    }.let {
                        // The clamp applies to the result of all three branches, so the trim never
                        // ends past worldEndTimelineUs.
                        if (anchor.startPresentationTimeUsInWorld + it
                            > worldEndTimelineUs
                        ) {
                            // trim超过了时间轴的结束psts, 就范围时间轴的结束psts
                            worldEndTimelineUs - anchor.startPresentationTimeUsInWorld
                        } else {
                            it
                        }
                    }

                    // Children are resynced only on this Effect path; Filter and other types leave
                    // child anchors untouched.
                    updateChildAnchor()
                } else {
                    return false
                }
            }

            // Filter trims keep their anchor as is and go straight to the isValid result.
            TrimType.Filter -> {
            }

            else -> {
                if (mediaPlayInfo.containsPlayTimeFromOriginal(anchor.originalPresentationTimeUs)) {
                    anchor.startPresentationTimeUsInWorld =
                        mediaPlayInfo.getVisibleWorldPresentationTimeUsFromOriginal(
                            anchor.originalPresentationTimeUs
                        )
                    // Non-Effect types map only the start and let the anchor fit its own end to
                    // the timeline end.
                    anchor.adjustAnchorFromWorldEndTime(worldEndTimelineUs)
                } else {
                    return false
                }
            }
        }

        return isValid
    }

    /**
     * 调整结束
     * @param media 媒体播放信息
     * @param worldEndTimeUs 播放结束时间
     */
    override fun adjustTrimEndToMedia(
        media: MediaPlayInfo,
        worldEndTimeUs: Long
    ) {
        // 改动了 duration 需要去掉当前 adjust duration 进行重新矫正
        val durationDiff =
            media.getWorldPresentationTimeUsFromOriginal(media.playEndTimeUs) -
                anchor.endPresentationTimeUs
        // durationDiff was taken from the old end before anything changed. For example, an old end
        // of 4,000,000 us and a media end mapped to 6,000,000 us add 2,000,000 us.
        anchor.adjustedDuration = null
        anchor.duration += durationDiff
        // Storing the media end as the in-end makes the following adjustAnchor take its in-end
        // branch and clamp to the visible end, unless mediaOutDurationUs is above zero.
        source.mediaInOriginalEndTimeUs = media.playEndTimeUs
        adjustAnchor(
            media,
            null,
            worldEndTimeUs
        )
    }

    /**
     * 调整开始
     * @param media 媒体播放信息
     * @param worldEndTimeUs 播放结束时间
     */
    override fun adjustTrimStartToMedia(
        media: MediaPlayInfo,
        worldEndTimeUs: Long
    ) {
        // 改动了 start psts 需要重新计算 duration
        val durationDiff =
            anchor.startPresentationTimeUsInWorld -
                media.getWorldPresentationTimeUsFromOriginal(media.playStartTimeUs)
        // The difference is read from the old start before it is overwritten. An old start of
        // 3,000,000 us and a new start of 1,000,000 us add 2,000,000 us to the duration, so the
        // end stays in place.
        anchor.adjustedDuration = null
        anchor.originalPresentationTimeUs = media.playStartTimeUs
        anchor.startPresentationTimeUsInWorld = media.getWorldPresentationTimeUsFromOriginal(
            media.playStartTimeUs
        )
        anchor.duration += durationDiff
        // The in-end is rebuilt from the new original start plus the duration, so the adjustAnchor
        // call below keeps that end.
        source.mediaInOriginalEndTimeUs = media.playStartTimeUs + anchor.duration
        adjustAnchor(
            media,
            null,
            worldEndTimeUs
        )
    }

    /**
     * Runs every group migration from the stored old version up to 3 only when that version is
     * older, then records version 3.
     */
    override fun checkVersionAndMigration() {
        val oldVersion = oldVersion
        if (oldVersion < 3) {
            if (TrimMigrations2.getGroupMigrationList().isNotEmpty()) {
                TrimMigrations2.getGroupMigrationList().forEach {
                    it.migrate(this, oldVersion, 3)
                }
            }
        }
        updateVersion(3)
    }

    /**
     * Filter always counts as cropped; other types need both an effect draw anchor that reports a
     * crop and a child that needs detection.
     */
    override fun cropApplied(): Boolean {
        return when (type) {
            TrimType.Filter -> true
            else -> source.effectDrawAnchor?.cropApplied() == true && source.needDetection
        }
    }

    /**
     * Filter has no draw target; other types report the media hash of the effect draw anchor, or
     * null when there is none.
     */
    override fun drawAnchorHashId(): Int? {
        return when (type) {
            TrimType.Filter -> null
            else -> source.effectDrawAnchor?.mediaHashId
        }
    }

    /**
     * Effect output also says whether any child is a KuruSceneTrim marked as a script trim.
     */
    override fun dump(): String {
        return when (type) {
            TrimType.Effect -> {
                val isScript =
                    source.trimList.any { it is KuruSceneTrim && it.isScriptTrim() }
                "type:$type, stickerId:${stickerId}, isScript:$isScript"
            }
            else -> "type:$type, stickerId:${stickerId}"
        }
    }

    /**
     * Reads the owner of the first sticker item of the first KuruSceneTrim child. first() throws
     * when no child is a KuruSceneTrim, and an empty item list gives null.
     */
    val stickerData: Sticker? get() {
        return when (type) {
            TrimType.Filter, TrimType.Effect -> {
                source.trimList
                    .filterIsInstance<KuruSceneTrim>()
                    .first()
                    .source
                    .stickerItems
                    .getOrNull(0)
                    ?.owner
            }

            else -> {
                null
            }
        }

    }

    /**
     * Casts each child to KuruSceneTrim and returns the first child's stickerId. The result is
     * null for an empty list and for types other than Filter and Effect.
     */
    val stickerId: Long? get() {
        return when (type) {
            TrimType.Filter, TrimType.Effect -> {
                source.trimList.map { it as KuruSceneTrim }.let {
                    it.getOrNull(0)?.source?.stickerId
                }
            }

            else -> {
                null
            }
        }
    }

    /**
     * Filter never asks for detection caching; other types use the flag Source worked out from its
     * children at construction.
     */
    override fun needCacheDetectionType(): Boolean {
        return when (type) {
            TrimType.Filter -> false
            else -> source.needCacheDetectionType
        }
    }

    /**
     * Like needCacheDetectionType, this reads the Source flag fixed at construction.
     */
    override fun needDetection(): Boolean {
        return when (type) {
            TrimType.Filter -> false
            else -> source.needDetection
        }
    }

    /**
     * needImageSegMask is nullable, so null counts as false.
     */
    override fun needImageSegMask(): Boolean {
        return when (type) {
            TrimType.Filter -> false
            else -> source.needImageSegMask == true
        }
    }

    /**
     * Without an effect draw anchor the trim is not drawn at surface size.
     */
    override fun renderOnSurfaceSize(): Boolean {
        return when (type) {
            TrimType.Filter -> false
            else -> source.effectDrawAnchor?.isDrawOnSurface() == true
        }
    }

    /**
     * Filter is always decoder drawable. Otherwise the draw anchor decides, and without one only a
     * MEDIA ratioType qualifies, which the SURFACE default does not.
     */
    override fun isDecoderDrawable(): Boolean {
        return when (type) {
            TrimType.Filter -> true
            else -> {
                source.effectDrawAnchor?.isDecoderDrawable()
                    ?: (source.ratioType == DrawRatioType.MEDIA)
            }
        }
    }

    override fun isPipDrawable(): Boolean {
        return when (type) {
            TrimType.Filter -> false
            else -> source.effectDrawAnchor?.isPipDrawable() == true
        }
    }

    /**
     * One-line summary of type, sticker, draw anchor and end-time fields, followed on a new line
     * by the anchor's own log.
     */
    override fun log(): String {
        val anchorOfEffect = source.effectDrawAnchor
        return "GroupTrim " +
            "trimType:$type" +
            " stickerId:${stickerId}" +
            ", " +
            "drawLayerType : ${anchorOfEffect?.effectDrawLayerType}" +
            ", " +
            "drawTarget : ${anchorOfEffect?.mediaHashId}" +
            " , title:${source.title}" +
            ", " +
            "mediaInEnd:${source.mediaInOriginalEndTimeUs}" +
            ", " +
            "mediaOutDuration:${source.mediaOutDurationUs}" +
            "\n" +
            "anchor[${anchor.log()}]"
    }

    /**
     * For Effect trims both end markers are stored as given; adjustAnchor reads them on its next
     * run.
     */
    override fun setEndTimeAnchor(
        mediaInOriginalEndTimeUs: Long,
        mediaOutDurationUs: Long
    ) {
        if (type != TrimType.Effect) {
            // 只有特效支持
            return
        }
        source.mediaInOriginalEndTimeUs = mediaInOriginalEndTimeUs
        source.mediaOutDurationUs = mediaOutDurationUs
    }

    /**
     * Copies start, duration, media key, original time and layer hierarchy onto each child, so all
     * children share the group's timing.
     */
    fun updateChildAnchor() {
        source.trimList.forEach {
            it.anchor.startPresentationTimeUsInWorld = anchor.startPresentationTimeUsInWorld
            it.anchor.duration = anchor.duration
            it.anchor.mediaKey = anchor.mediaKey
            it.anchor.originalPresentationTimeUs = anchor.originalPresentationTimeUs
            it.anchor.layerHierarchy = anchor.layerHierarchy
        }
    }

    /**
     * Rewrites the Effect end markers from the current anchor. Example: with media worldEndTimeUs
     * at 10,000,000 us and an anchor end at 12,000,000 us, the in-end becomes playEndTimeUs and
     * mediaOutDurationUs becomes 2,000,000. adjustAnchor later adds that 2,000,000 to the visible
     * media end.
     */
    override fun updateEndTimeAnchor(mediaPlayInfo: MediaPlayInfo) {
        if (type != TrimType.Effect) {
            // 只有特效支持
            return
        }
        // anchor的原始媒体需要根据起始点修改
        anchor.originalPresentationTimeUs =
            mediaPlayInfo.getOriginalPresentationTimeUs(anchor.startPresentationTimeUsInWorld)
        // Only an end strictly before the media end is stored as an original-media time; an equal
        // end takes the else branch with an out duration of 0.
        if (anchor.endPresentationTimeUs < mediaPlayInfo.worldEndTimeUs) {
            // trim 的结束位置没有超过媒体的结束位置
            source.mediaInOriginalEndTimeUs =
                mediaPlayInfo.getOriginalPresentationTimeUs(anchor.endPresentationTimeUs)
            source.mediaOutDurationUs = 0
        } else {
            // trim 结束位置已经超过了对应媒体素材实际播放的长度, 本次调整强制修正至媒体素材结束位置
            source.mediaInOriginalEndTimeUs = mediaPlayInfo.playEndTimeUs
            source.mediaOutDurationUs = anchor.endPresentationTimeUs - mediaPlayInfo.worldEndTimeUs
        }
    }

    /**
     * Children that are not KuruSceneTrim are skipped.
     */
    fun updateFilterSliderValue(strength: Float) {
        source.trimList.forEach {
            val kuruSource = (it as? KuruSceneTrim)?.source ?: return@forEach
            kuruSource.filterStrength = strength
        }
    }

    /**
     * Works like updateFilterSliderValue, but on the sticker strength.
     */
    fun updateStickerSliderValue(strength: Float) {
        source.trimList.forEach {
            val kuruSource = (it as? KuruSceneTrim)?.source ?: return@forEach
            kuruSource.stickerSliderStrength = strength
        }
    }

    /**
     * Each child's list is created when missing, then emptied and refilled with the given items,
     * so the same EffectAdjustItem objects end up in every child.
     */
    fun updateStickerSliderValueHashMap(list: List<EffectAdjustItem>) {
        source.trimList.forEach {
            val kuruSource = (it as? KuruSceneTrim)?.source
            if (kuruSource?.stickerSliderStrengthList == null) {
                kuruSource?.stickerSliderStrengthList = mutableListOf()
            }
            kuruSource?.stickerSliderStrengthList!!.clear()
            kuruSource?.stickerSliderStrengthList!!.addAll(list)
        }
    }

    /**
     * Sets the value on the first item whose key matches, in each child's list; an unknown key
     * changes nothing.
     */
    fun updateStickerSliderValueWithKey(key: String, value: Float) {
        source.trimList.forEach {
            val kuruSource = (it as? KuruSceneTrim)?.source
            if (kuruSource?.stickerSliderStrengthList == null) {
                kuruSource?.stickerSliderStrengthList = mutableListOf()
            }
            val item = kuruSource?.stickerSliderStrengthList!!.find { item -> item.key == key }
            item?.value = value
        }
    }

    // 保证绘制层位于最底部的绘制层顺序在前
    // 保证渲染类型的位置关系
    override fun compareTo(other: Trim<*>): Int {
        // A negative result orders this trim before other. Between two cover trims, an other of
        // type Decoration puts this first; otherwise the lower layerHierarchy goes first. A cover
        // trim goes after Filter, Decoder, Pip, Mosaic and Preview and before all other types. A
        // non-cover trim goes before a cover trim only when it is a Filter.
        return if (isCoverTrim && other.isCoverTrim) {
            when (other.type) {
                TrimType.Decoration -> -1
                else -> { this.anchor.layerHierarchy - other.anchor.layerHierarchy }
            }
        } else if (isCoverTrim && other.isCoverTrim.not()) {
            when (other.type) {
                TrimType.Filter, TrimType.Decoder, TrimType.Pip, TrimType.Mosaic, TrimType.Preview -> 1
                else -> -1
            }
        } else if (other.isCoverTrim) {
            if (this.type == TrimType.Filter) -1 else 1
        } else {
            // Without cover trims only Effect orders in detail; Filter always goes first and every
            // other type compares as equal.
            when (this.type) {
                TrimType.Effect -> {
                    when (other.type) {
                        TrimType.Filter, TrimType.Decoder, TrimType.Audio -> 1
                        // Effects that render after text go above mosaic; all others go below.
                        TrimType.Mosaic -> if (this@GroupTrim.source.isAfterTextLayer()) 1 else -1
                        // other is cast to PipTrim. An effect-source pip, or an after-text effect,
                        // puts this after it; otherwise the draw anchor's isAfterPip decides, and
                        // without an anchor this goes first.
                        TrimType.Pip -> if ((other as PipTrim).source.isEffectSource() || this@GroupTrim.source.isAfterTextLayer()) {
                            1
                        } else {
                            val anchorOfEffect = this@GroupTrim.source.effectDrawAnchor
                            if (anchorOfEffect != null) {
                                if (anchorOfEffect.isAfterPip()) 1 else -1
                            } else {
                                -1
                            }
                        }
                        TrimType.Gif, TrimType.Kuru, TrimType.Sticker, TrimType.Empty -> 0
                        // Two effects that both have draw anchors: equal layerOrder falls back to
                        // layerHierarchy, and different layerOrder uses the difference, e.g. 1
                        // against 2 gives -1. Without both anchors, equal renderType uses
                        // layerHierarchy and different renderType uses layerIndex.
                        TrimType.Effect -> {
                            // 有布局使用布局进行比较
                            val anchorOfEffect1 = this@GroupTrim.source.effectDrawAnchor
                            val anchorOfEffect2 = (other.source as Source).effectDrawAnchor
                            if (anchorOfEffect1 != null && anchorOfEffect2 != null) {
                                if (anchorOfEffect1.effectDrawLayerType.layerOrder ==
                                    anchorOfEffect2.effectDrawLayerType.layerOrder
                                ) {
                                    // 按照 锚点关系决定层级顺序
                                    this@GroupTrim.anchor.layerHierarchy -
                                        other.anchor.layerHierarchy
                                } else {
                                    // 可能三层都存在, 不同的层级按照 Layout 决定层级顺序
                                    anchorOfEffect1.effectDrawLayerType.layerOrder -
                                        anchorOfEffect2.effectDrawLayerType.layerOrder
                                }
                            } else if (this@GroupTrim.source.renderType == (other.source as Source).renderType) {
                                // 按照 锚点关系决定层级顺序
                                this@GroupTrim.anchor.layerHierarchy -
                                    other.anchor.layerHierarchy
                            } else {
                                // 按照渲染类型决定层级顺序
                                this@GroupTrim.source.renderType.layerIndex -
                                    (other.source as Source).renderType.layerIndex
                            }
                        }
                        // Like mosaic, decoration goes below unless this effect renders after
                        // text.
                        TrimType.Decoration -> if (this@GroupTrim.source.isAfterTextLayer()) 1 else -1
                        TrimType.Preview, TrimType.Output, TrimType.Transition -> -1
                    }
                }
                TrimType.Filter -> -1
                else -> 0
            }
        }
    }

    /**
     * Keeps the same id; anchor, source and both info objects go through their own copy methods.
     */
    override fun copy(): GroupTrim {
        return GroupTrim(
            anchor = anchor.copy(),
            source = source.copy(),
            color = color,
            id = id,
            type = type,
            expressionType = expressionType,
            order = order,
            styleTrimInfo = styleTrimInfo?.copy(),
            coverTrimInfo = coverTrimInfo?.copy(),
        )
    }

    /**
     * Same as copy(), but with an id chosen by the caller; withStableId uses it.
     */
    fun copy(newId: Int): GroupTrim {
        return GroupTrim(
            anchor = anchor.copy(),
            source = source.copy(),
            color = color,
            id = newId,
            type = type,
            expressionType = expressionType,
            order = order,
            styleTrimInfo = styleTrimInfo?.copy(),
            coverTrimInfo = coverTrimInfo?.copy(),
        )
    }

    /**
     * Holds the child trims and group settings. needDetection and needCacheDetectionType are
     * computed once from trimList when the object is built.
     */
    @Keep
    data class Source(
        val trimList: List<Trim<*>> = emptyList(),
        var categoryId: Long? = null,
        var effectDrawAnchor: EffectDrawAnchor? = null,
        var needImageSegMask: Boolean? = null,
    ) : TrimSource {
        var title: String? = null
        /**
         * -1 means no media-in end; adjustAnchor then keeps the existing duration unless the out
         * duration is above zero.
         */
        var mediaInOriginalEndTimeUs = -1L
        /**
         * adjustAnchor uses this only when it is above zero, so the -1 default and 0 both leave it
         * unused.
         */
        var mediaOutDurationUs = -1L
        /**
         * True when any KuruSceneTrim child needs detection; other child types are ignored.
         */
        val needDetection = trimList
            .filterIsInstance<KuruSceneTrim>()
            .firstOrNull { it.needDetection() }
            .let { it != null }
        val needCacheDetectionType = trimList
            .filterIsInstance<KuruSceneTrim>()
            .any {
                it.needCacheDetectionType()
            }
        var ratioType: DrawRatioType = DrawRatioType.SURFACE
        var renderType: EffectRenderType = EffectRenderType.NONE

        fun changeAlpha(alpha: Float) {
            trimList.filterIsInstance(KuruSceneTrim::class.java)
                .forEach {
                    it.source.customAlphaFactor = alpha
                }
        }

        fun changeSpeed(speed: Float) {
            trimList.filterIsInstance(KuruSceneTrim::class.java)
                .forEach {
                    it.source.customSpeedFactor = speed
                }
        }

        fun changeStrength(strength: Float) {
            trimList.filterIsInstance(KuruSceneTrim::class.java)
                .forEach {
                    it.source.customStrengthFactor = strength
                }
        }

        /**
         * Groups that need detection get a different timeline color.
         */
        val layerColor: Int
            get() = if (needDetection) {
                ColorConstant.SENSETIME_COLOR
            } else {
                ColorConstant.EFFECT_COLOR
            }

        /**
         * Speed of the first KuruSceneTrim child; first() throws if there is none.
         */
        val speed: Float
            get() = trimList.filterIsInstance(KuruSceneTrim::class.java).first().source.customSpeedFactor

        /**
         * The draw anchor decides when present; otherwise only AFTER_TEXT counts, so the NONE
         * default gives false.
         */
        fun isAfterTextLayer(): Boolean {
            return effectDrawAnchor?.isAfterText() ?: (renderType == EffectRenderType.AFTER_TEXT)
        }

        /**
         * The fallback is the reverse: without a draw anchor, every renderType except AFTER_TEXT
         * counts as media, NONE included.
         */
        fun isMediaLayer(): Boolean {
            return effectDrawAnchor?.isMedia() ?: (renderType != EffectRenderType.AFTER_TEXT)
        }

        /**
         * Children are copied one by one and passed to the constructor, so the detection flags are
         * recomputed from the copies; the other fields are set afterwards.
         */
        override fun copy(): Source {
            return Source(trimList.map { it.copy() }).apply {
                title = this@Source.title
                mediaOutDurationUs = this@Source.mediaOutDurationUs
                mediaInOriginalEndTimeUs = this@Source.mediaInOriginalEndTimeUs
                effectDrawAnchor = this@Source.effectDrawAnchor?.copy()
                categoryId = this@Source.categoryId
                needImageSegMask = this@Source.needImageSegMask
                ratioType = this@Source.ratioType
                renderType = this@Source.renderType
            }
        }
    }

    companion object {
        /**
         * 生成一个filter id
         */
        private fun filterHashId(mediaKey: Int): Int {
            // Hashes the Filter type name together with the media key, so the same key always
            // gives the same id.
            return HashUtils.hashString("${TrimType.Filter}$mediaKey")
        }

        /**
         * 生成trim id, 滤镜生成hash值, 特效重新生成新的id
         */
        fun generateId(type: TrimType, mediaKey: Int, color: Int): Int {
            // Filter ids are stable per media key and Effect ids are random. Other types hash the
            // current time in milliseconds as a string.
            return when (type) {
                TrimType.Filter -> filterHashId(mediaKey)
                TrimType.Effect -> {
                    HashUtils.randomHashCode()
                }
                else -> {
                    System.currentTimeMillis().toString().hashCode()
                }
            }
        }

        fun createTrim(
            mediaPlayInfo: MediaPlayInfo?,
            startTimeUs: Long,
            durationUs: Long,
            source: Source,
            order: Int,
            expressionType: TrimExpressionType,
            type: TrimType,
            color: Int,
            coverTrimInfo: CoverTrimInfo? = null,
        ): GroupTrim {
            // With media, the anchor is media-based, keyed by the media hash, with its original
            // time mapped from startTimeUs. Without media it is a plain time-based anchor.
            val anchor = mediaPlayInfo?.let {
                Anchor.MediaBaseBuilder(
                    mediaKey = it.hash,
                    originalPresentationTimeUs = it.getOriginalPresentationTimeUs(startTimeUs),
                    startPresentationTimeUsInWorld = startTimeUs,
                    duration = durationUs
                ).build()
            } ?: Anchor.TimeBaseBuilder(
                startPresentationTimeUsInWorld = startTimeUs,
                duration = durationUs
            ).build()
            return GroupTrim(
                anchor = anchor,
                source = source,
                order = order,
                expressionType = expressionType,
                type = type,
                color = color,
                coverTrimInfo = coverTrimInfo
            ).also {
                // Pushes the new anchor's timing into the children as soon as the trim is created.
                it.updateChildAnchor()
            }
        }

        /**
         * Returns the KuruSceneTrim children for one sticker set, grouped by draw type and aspect
         * ratio. A local factory builds one child per group; when it returns null nothing is added
         * and the pending group stays. Example: SCRIPT items one (ratio X), two (ratio Y) and
         * three (ratio X), then a non-SCRIPT item four, give the children [one, two], [three] and
         * [four].
         */
        fun createTrims(
            contentPath: String,
            stickerItems: List<StickerItem>,
            stickerStrength: Float? = null,
            filterStrength: Float? = null,
            isTemplate: Boolean = false,
            kuruType: KuruSceneTrim.KuruType = KuruSceneTrim.KuruType.EFFECT,
            coverTrimInfo: CoverTrimInfo? = null,
            stickerSliderStrengthList: MutableList<EffectAdjustItem>? = null
        ) = { trimContentPath: String,
              trimStickerItems: List<StickerItem> ->
            val kuruSource =
                KuruSceneTrim.Source(
                    trimContentPath,
                    trimStickerItems,
                    kuruType,
                    1f
                ).also { it.stickerSliderStrength = stickerStrength }.also { it.filterStrength = filterStrength ?: 1f }.also {
                    // Each child starts with no media, zero start and duration, order 0 and DRAWER
                    // expression. filterStrength falls back to 1 when not given, while a missing
                    // stickerStrength stays null.
                    it.isTemplate = isTemplate
                }.also {
                    it.coverTrimInfo = coverTrimInfo
                }.also {
                    it.stickerSliderStrengthList = stickerSliderStrengthList
                }
            KuruSceneTrim.create(
                null,
                0,
                0,
                kuruSource,
                0,
                TrimExpressionType.DRAWER,
                coverTrimInfo
            )
        }.let { createTrim ->
            val trims = mutableListOf<Trim<*>>()
            // groupingList collects SCRIPT items by aspect ratio, and scriptGroupingList collects
            // every other item in arrival order.
            val groupingList = mutableListOf<StickerItem>()
            val scriptGroupingList = mutableListOf<StickerItem>()
            // Only a distortion item at index 0 is split out on its own; distortion items later in
            // the list go through the other branches.
            stickerItems.forEachIndexed { index, item ->
                if (index == 0 &&
                    (item.drawType == DrawType.FACE_DISTORTION || item.drawType == DrawType.UNI_DISTORTION)
                ) {
                    // 哈哈镜特效不参与分组, 单独成组
                    createTrim(
                        contentPath,
                        listOf(item)
                    )?.let {
                        trims.add(it)
                    }
                } else if (item.drawType == DrawType.SCRIPT) {
                    // Any SCRIPT item first flushes the pending run of non-SCRIPT items as one
                    // child.
                    if (scriptGroupingList.isNotEmpty()) {
                        createTrim(
                            contentPath,
                            scriptGroupingList.toList()
                        )?.let {
                            trims.add(it)
                            scriptGroupingList.clear()
                        }
                    }
                    // An item with ANY ratio becomes its own child after the pending group is
                    // flushed.
                    if (item.aspectRatio == StickerItem.AspectRatio.ANY) {
                        // 宽高比为 ANY, 单独成组
                        if (groupingList.isNotEmpty()) {
                            createTrim(
                                contentPath,
                                groupingList.toList()
                            )?.let {
                                trims.add(it)
                                groupingList.clear()
                            }
                        }
                        createTrim(
                            contentPath,
                            listOf(item)
                        )?.let {
                            trims.add(it)
                            groupingList.clear()
                        }
                    } else {
                        // 分组逻辑
                        if (groupingList.isNotEmpty()) {
                            // 上一个分组已经存在
                            if (groupingList.any { it.aspectRatio == item.aspectRatio }) {
                                // 已有相同宽高比的贴纸, 结束上一个分组, 新建一个分组
                                createTrim(
                                    contentPath,
                                    groupingList.toList()
                                )?.let {
                                    trims.add(it)
                                    groupingList.clear()
                                }
                            }
                            // A ratio already present in the group closes that group, so each
                            // group holds at most one item per aspect ratio.
                            groupingList.add(item)
                        } else {
                            // 上一个分组为空, 放入当前列表, 继续等待其他贴纸加入
                            groupingList.add(item)
                        }
                    }
                } else {
                    // A non-SCRIPT item closes the pending SCRIPT group and joins the running
                    // non-SCRIPT run.
                    if (groupingList.isNotEmpty()) {
                        createTrim(
                            contentPath,
                            groupingList.toList()
                        )?.let {
                            trims.add(it)
                            groupingList.clear()
                        }
                    }
                    scriptGroupingList.add(item)
                }
            }
            // Leftover groups are flushed last, the SCRIPT group before the non-SCRIPT run.
            if (groupingList.isNotEmpty()) {
                createTrim(
                    contentPath,
                    groupingList.toList()
                )?.let {
                    trims.add(it)
                    groupingList.clear()
                }
            }
            if (scriptGroupingList.isNotEmpty()) {
                createTrim(
                    contentPath,
                    scriptGroupingList.toList()
                )?.let {
                    trims.add(it)
                    scriptGroupingList.clear()
                }
            }
            trims
        }

        /**
         * Returns the same instance when its id already equals the media-key hash; otherwise it
         * returns a copy with that id. The hash uses the Filter prefix whatever the trim's type.
         */
        fun withStableId(filterTrim: GroupTrim): GroupTrim {
            val id = filterHashId(filterTrim.anchor.mediaKey)
            if (filterTrim.id != id) {
                return filterTrim.copy(id)
            }
            return filterTrim
        }
    }
}
