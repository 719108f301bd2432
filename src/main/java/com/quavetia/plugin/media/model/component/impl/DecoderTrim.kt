/*
 * Keeps a decoder trim aligned with one media item on the world timeline. create snapshots the
 * media's render parameters into Source and builds an Anchor from the media hash, offset and
 * original duration. adjustTrimStartToMedia, adjustTrimEndToMedia, adjustAnchor and
 * updateEndTimeAnchor all funnel into adjustAnchorInternal. That method moves and resizes the
 * anchor and rescales any attached animation model. copy yields an independent trim with copied
 * anchor and source.
 */
package com.quavetia.plugin.media.model.component.impl

import androidx.annotation.Keep

import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.ImageDetailParam
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimMigrations
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.style.StyleTrimInfo

import unnamed.RenderMode

@Keep
class DecoderTrim(
    override val anchor: Anchor,
    override var source: Source,
    override var order: Int = 0,
    override var expressionType: TrimExpressionType,
    override var styleTrimInfo: StyleTrimInfo? = null,
    override var coverTrimInfo: CoverTrimInfo? = null
) : Trim<DecoderTrim.Source>, MediaBaseTrim {

    override val type: TrimType = TrimType.Decoder
    /**
     * Hashed once at construction from the type's string form plus source.infoHash, so trims over
     * the same media share an id and reassigning source later leaves it unchanged.
     */
    override val id: Int = ("" + type + source.infoHash).hashCode()
    override var color: Int = TrimConstant.TRIM_DEFAULT_COLOR
    override var className: String = DecoderTrim::class.java.name
    override var version: Int? = 1

    companion object {
        fun create(mediaPlayInfo: MediaPlayInfo): DecoderTrim {
            return DecoderTrim(
                anchor = Anchor.MediaBaseBuilder(
                    mediaPlayInfo.hash,
                    0L,
                    mediaPlayInfo.offsetTimeUs,
                    mediaPlayInfo.originalDuration,
                ).build(),
                source = Source.from(mediaPlayInfo),
                expressionType = TrimExpressionType.DRAWER
            )
        }
    }

    /**
     * preDuration is read before duration is overwritten so the animation model gets both lengths;
     * e.g. a 5_000_000 us anchor whose media now shows 3_000_000 us passes 5_000_000 and 3_000_000
     * to adjustAnchorModel.
     */
    private fun adjustAnchorInternal(mediaPlayInfo: MediaPlayInfo, worldEndTimeUs: Long?) {
        val preDuration = anchor.duration
        anchor.startPresentationTimeUsInWorld = mediaPlayInfo.transitionWorldStartTimeUs
        // 有可能在视频中的锚点对应的时长变短或者变长，因此会改变这个值
        anchor.duration = mediaPlayInfo.durationWithoutTransition
        // A null end time, as passed by updateEndTimeAnchor, keeps the start and duration set
        // above without re-basing the anchor.
        worldEndTimeUs?.let {
            // 调整Anchor基线
            anchor.adjustAnchorFromWorldEndTime(worldEndTimeUs)
        }
        source.mediaOrder = mediaPlayInfo.order


        // 动画裁剪适配去掉的部分的时长
        source.motionModel?.adjustAnchorModel(
            preDuration,
            anchor.duration,
            anchor
        )
    }

    override fun adjustTrimEndToMedia(media: MediaPlayInfo, worldEndTimeUs: Long) {
        adjustAnchorInternal(media, worldEndTimeUs)
    }

    /**
     * Start and end adjustments share one path; the media's current start and duration apply
     * either way.
     */
    override fun adjustTrimStartToMedia(media: MediaPlayInfo, worldEndTimeUs: Long) {
        adjustAnchorInternal(media, worldEndTimeUs)
    }

    /**
     * 根据结束时间更新Trim的位置
     */
    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long
    ): Boolean {
        // Reports true in every case after the shared adjustment.
        adjustAnchorInternal(mediaPlayInfo, worldEndTimelineUs)
        return true
    }

    /**
     * Migrations run only for a stored version below 1, each receiving this trim with old and
     * target versions; version is then set to 1 whether or not any ran.
     */
    override fun checkVersionAndMigration() {
        val oldVersion = oldVersion
        if (oldVersion < 1 && TrimMigrations.decoderTrimMigrations.isNotEmpty()) {
            TrimMigrations.decoderTrimMigrations.forEach { it.migrate(this, oldVersion, 1) }
        }
        updateVersion(1)
    }

    /**
     * Only the anchor is logged.
     */
    override fun log(): String {
        var trimLog = "DecoderTrim "
        trimLog += "\n" + "anchor[${anchor.log()}]"
        return trimLog
    }

    override fun setEndTimeAnchor(mediaInOriginalEndTimeUs: Long, mediaOutDurationUs: Long) {
    }

    override fun updateEndTimeAnchor(mediaPlayInfo: MediaPlayInfo) {
        adjustAnchorInternal(mediaPlayInfo, null)
    }

    /**
     * Per-media render snapshot: sizes, rotation, transform and order, plus optional animation
     * model and image details; infoHash also feeds the trim id.
     */
    @Keep
    data class Source(
        var infoHash: Int,
        var srcSize: SizeCompat,
        var outSize: SizeCompat,
        var rotation: Rotation,
        var transform: VideoTransform,
        var mediaOrder: Int? = 0,
        var motionModel: AnimationModelBridge? = null,
        var imageDetailParam: ImageDetailParam? = null
    ) : TrimSource {
        companion object {
            /**
             * Rotation is resolved from source and output rotations by RenderMode.pickRotation;
             * motionModel starts null here.
             */
            fun from(mediaPlayInfo: MediaPlayInfo) =
                Source(
                    mediaPlayInfo.hash,
                    mediaPlayInfo.videoResolution.resolution,
                    mediaPlayInfo.videoResolution.outResolution,
                    RenderMode.pickRotation(
                        mediaPlayInfo.videoResolution.srcRotation,
                        mediaPlayInfo.videoResolution.outRotation
                    ),
                    mediaPlayInfo.transform,
                    mediaPlayInfo.order,
                    imageDetailParam = mediaPlayInfo.imageDetailParam
                )
        }

        /**
         * Returns null when no animation model is attached.
         */
        fun getMotionDataByType(actionTypeName: String): Any? {
            return motionModel?.getAnimationData(actionTypeName)
        }

        /**
         * transform, motionModel and imageDetailParam are duplicated through their own copy calls;
         * infoHash, sizes, rotation and order are carried over as is.
         */
        override fun copy(): Source = Source(
            infoHash, srcSize, outSize, rotation, transform.copy(),
            mediaOrder, motionModel?.copyModel(), imageDetailParam?.copy()
        )
    }

    override fun dump(): String = "DecoderTrim"
    /**
     * Returns -1 for any other trim, itself included.
     */
    override fun compareTo(other: Trim<*>): Int = -1
    /**
     * color, className and version are not passed on and restart at their declared defaults; the
     * id still matches because the copied source keeps infoHash.
     */
    override fun copy(): DecoderTrim =
        DecoderTrim(
            anchor = anchor.copy(),
            source = source.copy(),
            order = order,
            expressionType = expressionType,
            styleTrimInfo = styleTrimInfo?.copy(),
            coverTrimInfo = coverTrimInfo?.copy()
        )

}
