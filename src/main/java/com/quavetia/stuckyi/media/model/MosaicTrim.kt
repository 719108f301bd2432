/*
 * Models a mosaic decoration as a timeline trim, pairing an Anchor (world start time, duration,
 * layer, optional media key) with a Source that holds the GL display object, the mosaic decoration
 * item and optional animation and key-frame models. The companion create builds the anchor from a
 * start and end time. adjustAnchor later re-maps it when the media timeline changes, and compareTo
 * decides where the trim sorts among other trim types. Most decoration-layer properties read
 * straight through to the source, so replacing the display object or source changes what they
 * return.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.codec.common.SearchKeyProvider
import com.quavetia.plugin.media.codec.common.SearchType
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.style.StyleTrimInfo
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import unnamed.DecorationLayer
import unnamed.FieldTypeMarker

@Keep
class MosaicTrim(
    override val anchor: Anchor,
    override var source: Source,
    override var order: Int = 0,
    override var expressionType: TrimExpressionType,
    override var color: Int = TrimConstant.TRIM_DEFAULT_COLOR,
    override var styleTrimInfo: StyleTrimInfo? = null,
    override var coverTrimInfo: CoverTrimInfo? = null
) : Trim<MosaicTrim.Source>, SearchKeyProvider<Long>, DecorationLayer {
    /**
     * Computed once from the initial display object's view tag, so updateDisplayObject does not
     * change it.
     */
    override val id: Int = source.displayObject.viewTag.hashCode()
    override val type: TrimType = TrimType.Mosaic
    override var className: String = MosaicTrim::class.java.name
    override var version: Int? = 2


    /**
     * These getters read the current source on every access rather than caching it.
     */
    override val decorationItem: DecorationItem
        get() = source.decorationItem
    override val decorationType: DecorationType
        get() = source.decorationItem.decorationType
    override val startPresentationTime: Long
        get() = anchor.startPresentationTimeUsInWorld

    override val displayObject: GLDisplayObject
        get() = source.displayObject


    override fun dump(): String {
        return "type:${source.decorationItem.decorationType}"
    }

    /**
     * Anchor, source and the nullable style and cover infos are copied, but the flags and
     * tempKeyFrameCalcTime declared below are not passed, so the copy starts with their defaults.
     */
    override fun copy(): MosaicTrim = MosaicTrim(
        anchor = anchor.copy(),
        source = source.copy(),
        order = order,
        expressionType = expressionType,
        color = color,
        styleTrimInfo = styleTrimInfo?.copy(),
        coverTrimInfo = coverTrimInfo?.copy()
    )

    override fun allowPreviewOnCoverMode(presentationTime: Long): Boolean {
        return super.allowPreviewOnCoverMode(presentationTime)
    }

    /**
     * A negative result places this trim before the other one. Against a cover trim, a mosaic goes
     * before Effect, Decoration and Preview cover trims and after any other cover trim.
     */
    override fun compareTo(other: Trim<*>): Int {
        if (other.isCoverTrim) {
            return when (other.type) {
                TrimType.Effect -> -1
                TrimType.Decoration -> -1
                TrimType.Preview -> -1
                else -> 1
            }
        }
        return when (other.type) {
            TrimType.Output -> -1
            TrimType.Transition -> -1
            TrimType.Decoration -> {
                -1
            }

            TrimType.Effect -> {
                // An effect trim that is a GroupTrim whose source reports being after the text
                // layer sorts after the mosaic; every other effect sorts before it.
                if (other is GroupTrim && other.source.isAfterTextLayer()) {
                    -1
                } else {
                    1
                }
            }

            TrimType.Mosaic -> {
                // Mosaics sort by layer. For example, layer 3 against layer 5 gives -2, so the
                // lower layer comes first.
                anchor.layerHierarchy - other.anchor.layerHierarchy
            }

            // Types not listed here give 0, so their relative order is left unchanged.
            TrimType.Audio,
            TrimType.Decoder,
            TrimType.Filter,
            TrimType.Pip -> 1

            else -> 0
        }
    }
    override fun log(): String =
        StringBuilder().apply {
            append("DecorationTrim type:MOSAIC")
            append("\nanchor[${anchor.log()}]")
        }.toString()


    override fun updateVersion(newVersion: Int) {
        super.updateVersion(newVersion)
    }

    override val oldVersion: Int
        get() = super.oldVersion

    override val viewTag: String
        get() = source.decorationItem.tag

    override fun updateSurfaceSize(width: Int, height: Int, viewWidth: Int, viewHeight: Int) {
        // The cast holds because Source only accepts a DecorationMosaicItem.
        if ((decorationItem as DecorationMosaicItem).disableDecorationBaseSize) return
        source.displayObject.changeBaseSize(SizeCompat(width, height))
    }

    override fun updateDisplayObject(obj: GLDisplayObject) {
        source.displayObject = obj
    }

    /**
     * Each mosaic migration gets the old and target versions, and only when the stored version is
     * below 2. The version is then set to 2 in every case.
     */
    override fun checkVersionAndMigration() {
        val oldVersion = oldVersion
        if (oldVersion < 2) {
            with(TrimMigrations2) {
                if (this.getMosaicMigrationList().isNotEmpty()) {

                    for (m in this.getMosaicMigrationList()) {
                        m.migrate(this@MosaicTrim, oldVersion, 2)
                    }
                }
            }
        }
        updateVersion(2)
    }

    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long
    ): Boolean {
        // A media-based anchor only follows the media it was created for, and is left untouched
        // for other media.
        if (anchor.anchorType == Anchor.AnchorType.MEDIA_BASE && mediaPlayInfo.hash != anchor.mediaKey)
            return false
        // The duration is captured before the anchor changes so the animation can be rescaled from
        // the old length to the new one.
        val duration = anchor.duration
        anchor.startPresentationTimeUsInWorld =
            mediaPlayInfo.getVisibleWorldPresentationTimeUsFromOriginal(anchor.originalPresentationTimeUs)
        anchor.adjustAnchorFromWorldEndTime(worldEndTimelineUs)

        source.animationModel?.adjustAnchor(duration, anchor.duration)
        // The caller learns from this whether the trim still has a usable span after the
        // adjustment.
        return isValid
    }

    fun adjustAnimationDuration(preDuration: Long, newDuration: Long) {
        source.animationModel?.adjustAnchor(preDuration, newDuration)
    }

    private fun adjustPresentationTimeUsOnAnimationSticker(
        presentationTimeUs: Long,
        sticker: Sticker,
        anchor: Anchor
    ): Long {
        var adjustTimeUs = presentationTimeUs
        // After multiplying by 1000 the value is in microseconds, and a zero or negative value
        // leaves the time unchanged.
        val animationDurationMs = sticker.maxRepeatDurationMs * 1000L
        if (animationDurationMs > 0L) {
            // Scales the offset into the anchor span onto the sticker's repeat length. With start
            // 1,000,000, duration 2,000,000, time 2,000,000 and 500 ms, the fraction is 0.5,
            // giving 1,000,000 + 250,000 = 1,250,000.
            adjustTimeUs =
                anchor.startPresentationTimeUsInWorld + (animationDurationMs * ((presentationTimeUs - anchor.startPresentationTimeUsInWorld).toFloat() / anchor.duration)).toLong()
        }

        return adjustTimeUs
    }

    override val isCoverTrim: Boolean
        get() = super.isCoverTrim
    override val isPreviewTrim: Boolean
        get() = super.isPreviewTrim
    override val isValid: Boolean
        get() = super.isValid

    override val keyFrameModel: KeyFrameModel?
        get() = source.keyFrameModel

    override val stackItemId: Int
        get() = super.stackItemId

    /**
     * Search keys come entirely from the anchor, so two trims with equal anchors give the same
     * key.
     */
    override fun getSearchKey(type: SearchType): Long = anchor.getSearchKey(type)

    fun updateAnimaionTime() {
        source.animationModel?.updateTimeStamp()
    }

    /**
     * The key-frame model works in times relative to the trim start, so the world timeline is
     * shifted first. Without a model the answer is false.
     */
    fun hasKeyFrame(timeline: Long): Boolean =
        source.keyFrameModel?.hasKeyFrame(timeline - anchor.startPresentationTimeUsInWorld) ?: false

    @FieldTypeMarker
    var isCollageText: Boolean = false
        private set

    @FieldTypeMarker
    var isSnowText: Boolean = false

    @FieldTypeMarker
    var isAutoCaption: Boolean = false
        private set

    @FieldTypeMarker
    var isCustomText: Boolean = false

    @FieldTypeMarker
    var tempKeyFrameCalcTime: Long? = null

    @Keep
    data class Source(
        var displayObject: GLDisplayObject,
        @FieldTypeMarker
        val decorationItem: DecorationMosaicItem,

        var animationModel: AnimationModel?,
        var keyFrameModel: KeyFrameModel? = null
    ) : TrimSource {
        // Always derived from the decoration item; the stored value is only written by the setter.
        var infoHash: String = ""
            get() = decorationItem.getInfoHash(animationModel != null)
        var jsonString =""

        override fun copy(): Source = Source(
            displayObject.copy(),
            decorationItem.copy() as DecorationMosaicItem,
            animationModel = animationModel?.copy(),
            keyFrameModel = keyFrameModel?.copy(),

            )


        /**
         * Only the display object's hash is printed, so sources that differ elsewhere can print
         * the same way.
         */
        override fun toString(): String {
            return displayObject.hash
        }
    }


    companion object {
        fun create(
            info: MediaPlayInfo?,
            startTimeUs: Long,
            endTimeUs: Long,

            source: Source,
            order: Int,
            expressionType: TrimExpressionType,
            color: Int,
            layer: Int
        ): MosaicTrim {
            // With media info, the anchor records the media hash and the original media time of
            // the start, which adjustAnchor later uses. Without it, the anchor is purely
            // time-based.
            val anchor = info?.let {
                Anchor.TimeBaseBuilder(
                    mediaKey = it.hash,
                    originalPresentationTimeUs = info.getOriginalPresentationTimeUs(startTimeUs),
                    startPresentationTimeUsInWorld = startTimeUs,
                    duration = endTimeUs - startTimeUs,
                    layerHierarchy = layer
                ).build()
            } ?: Anchor.TimeBaseBuilder(
                startPresentationTimeUsInWorld = startTimeUs,
                duration = endTimeUs - startTimeUs,
                layerHierarchy = layer
            ).build()
            // Style and cover infos are left null, and the version and migration fields keep their
            // declared defaults.
            return MosaicTrim(
                anchor = anchor,
                source = source, order = order,
                expressionType = expressionType,
                color = color
            )
        }
    }

}
