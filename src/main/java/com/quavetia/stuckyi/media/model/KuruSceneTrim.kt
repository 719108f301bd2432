/*
 * Places a sticker-driven scene on the media timeline through an Anchor, with Source holding the
 * sticker items, the kind of effect and its tuning factors. SceneTrimFactory builds the anchor
 * either from a start and duration or from a scene id with start and end times. adjustAnchor maps
 * the anchor's original time into world time for one media segment and trims it to the world end.
 * Source derives its identity and several scene ids by hashing strings built from the sticker id
 * and the first item's id.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep

import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.style.StyleTrimInfo
import com.quavetia.stuckyi.data.api.model.StickerExtension
import com.quavetia.stuckyi.data.sticker.DrawType
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem

import unnamed.FieldTypeMarker

@Keep
class KuruSceneTrim(
    override val anchor: Anchor,
    override var source: Source,
    override var order: Int = 0,
    override var expressionType: TrimExpressionType,
    override var styleTrimInfo: StyleTrimInfo? = null,
    override var coverTrimInfo: CoverTrimInfo? = null
) : Trim<KuruSceneTrim.Source> {

    /**
     * Set from HashUtils.randomHashCode at construction, so a copy gets its own value from that
     * call instead of this trim's id.
     */
    override val id = HashUtils.randomHashCode()
    override val type: TrimType = TrimType.Kuru
    override var color: Int = TrimConstant.TRIM_DEFAULT_COLOR
    override var className: String = KuruSceneTrim::class.java.name
    override var version: Int? = 1

    @FieldTypeMarker
    var preparedSceneId: Int? = null

    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long
    ): Boolean {
        // When the anchor's original time falls outside this segment, the anchor is left unchanged
        // and false is returned.
        if (!mediaPlayInfo.containsPlayTimeFromOriginal(anchor.originalPresentationTimeUs)) return false

        anchor.startPresentationTimeUsInWorld =
            mediaPlayInfo.getWorldPresentationTimeUsFromOriginal(anchor.originalPresentationTimeUs)

        // The world start must be set before this call, because clipping against
        // worldEndTimelineUs works from the new start; the result is whatever isValid reports
        // afterwards.
        anchor.adjustAnchorFromWorldEndTime(worldEndTimelineUs)

        return isValid
    }

    override fun checkVersionAndMigration() {
        val fromVersion = oldVersion
        // Migrations run only for data stored below version 1; each receives the old version and
        // target 1.
        if (fromVersion < 1) {
            val trimMigrations = TrimMigrations2
            if (trimMigrations.getKuruSceneMigrationList().isNotEmpty()) {
                trimMigrations.getKuruSceneMigrationList().forEach { it.migrate(this, fromVersion, 1) }
            }
        }
        // Runs even when no migration applied, so a later call with the updated version skips the
        // migration list.
        updateVersion(1)
    }

    override fun dump(): String {
        return "kuruType:${source.kuruType}, stickerId:${source.stickerId}"
    }

    override fun copy(): KuruSceneTrim {
        return KuruSceneTrim(
            anchor = anchor.copy(),
            source = source.copy(),
            order = order,
            expressionType = expressionType,
            styleTrimInfo = styleTrimInfo?.copy(),
            coverTrimInfo = coverTrimInfo?.copy()
        ).also {
            // preparedSceneId is not a constructor parameter, so without this the copy would start
            // with null.
            it.preparedSceneId = preparedSceneId
        }
    }

    /**
     * all() is true for an empty list, so a source with no sticker items counts as both a
     * distortion trim and a script trim.
     */
    fun isDistortionTrim(): Boolean =
        source.stickerItems.all { item ->
            item.drawType == DrawType.FACE_DISTORTION || item.drawType == DrawType.UNI_DISTORTION
        }

    fun isScriptTrim(): Boolean =
        source.stickerItems.all { item ->
            item.drawType == DrawType.SCRIPT
        }

    override fun log(): String {
        var msg = "KuruSceneTrim kuruType:${source.kuruType}, stickerId:${source.stickerId}"
        msg += "\n"
        msg += ("anchor[${anchor.log()}]")
        return msg
    }

    /**
     * Every trim compares equal, so a stable sort keeps trims of this type in their existing
     * order.
     */
    override fun compareTo(other: Trim<*>): Int = 0

    fun needCacheDetectionType() = source.needCacheDetectionType
    fun needDetection() = source.needDetection

    companion object SceneTrimFactory {
        fun create(
            sceneId: Int?,
            startPresentationTimeUs: Long,
            endPresentationTimeUs: Long,
            source: Source,
            order: Int,
            expressionType: TrimExpressionType,
            info: CoverTrimInfo? = null,
        ): KuruSceneTrim {
            // With no scene id the anchor is time based; start 1000000 and end 3500000 give a
            // duration of 2500000 microseconds.
            return if (sceneId == null) {
                KuruSceneTrim(
                    anchor = Anchor.TimeBaseBuilder(
                        startPresentationTimeUsInWorld = startPresentationTimeUs,
                        duration = endPresentationTimeUs - startPresentationTimeUs,
                    ).build(),
                    source = source,
                    order = order,
                    expressionType = expressionType,
                    coverTrimInfo = info,
                )
            } else {
                // With a scene id the builder takes the raw start and end instead of a duration.
                KuruSceneTrim(
                    anchor = Anchor.TimeBaseBuilder(
                        sceneId,
                        startPresentationTimeUs,
                        endPresentationTimeUs
                    ).build(),
                    source = source,
                    order = order,
                    expressionType = expressionType,
                    coverTrimInfo = info,
                )
            }
        }
    }

    @Keep
    data class Source(
        val contentPath: String = "asset://sample/bg",
        var stickerItems: List<StickerItem> = emptyList(),
        val kuruType: KuruType = KuruType.NONE,
        var filterStrength: Float = 0.5F,
        var customSpeedFactor: Float = 1f,
        var customStrengthFactor: Float = 1.0F,
        var customAlphaFactor: Float = 1.0F,
        var stickerSliderStrength: Float? = null,
        var isTemplate: Boolean? = null,
        var coverTrimInfo: CoverTrimInfo? = null,
        var stickerSliderStrengthList: MutableList<EffectAdjustItem>? = null
    ) : TrimSource {

        // Sticker id followed by the item ids in reverse order
        val id = if (stickerItems.isEmpty()) {
            // Uses the data-class hash of all constructor properties; as a val it is fixed at
            // construction and does not follow later changes to the var fields.
            this.hashCode().toString()
        } else {
            // For sticker 7 with items whose ids are 3 and 5, the id is "753".
            val stickerId = stickerItems.first().owner.stickerId
            stickerId.toString() +
                    stickerItems.map { it.id }.asReversed().fold("") { acc, i -> acc + i }
        }

        /**
         * Only Source itself can change this; it starts false.
         */
        var needCacheDetectionType: Boolean = false
            private set

        /**
         * An empty item list yields null, which differs from NONE, so needDetection is true when
         * there are no items.
         */
        val needDetection = stickerItems.firstOrNull()?.owner?.detectionType != StickerExtension.DetectionType.NONE
        val isFaceDetection = stickerItems.firstOrNull()?.owner?.detectionType?.hasFace == true
        /**
         * A var read by the scene-id getters on each access, so reassigning it changes those ids;
         * with no items it is null and becomes "null" in the hashed strings.
         */
        var stickerId = stickerItems.firstOrNull()?.owner?.stickerId

        val hasOwnUniDistortion: Boolean
            get() = stickerItems.firstOrNull()?.owner?.hasOwnUniDistortion == true

        /**
         * Sticker 12 with first item id 4 hashes "12-4"; the distortion id below hashes
         * "12-4-distortion", keeping the two apart for the same sticker.
         */
        val scriptSceneId: Int
            get() = if (stickerItems.isEmpty()) {
                "${stickerId}-empty".hashCode()
            } else {
                "${stickerId}-${stickerItems.first().id}".hashCode()
            }

        val distortionSceneId: Int
            get() = if (stickerItems.isEmpty()) {
                "$stickerId-empty-distortion".hashCode()
            } else {
                "$stickerId-${stickerItems.first().id}-distortion".hashCode()
            }

        /**
         * Only a source with exactly one item that is a single background resource has this id;
         * any other source returns null.
         */
        val beforeScriptBGSceneId: Int?
            get() = if (stickerItems.size == 1 && stickerItems.firstOrNull()?.isSingleBGResource() == true) {
                "$stickerId-${stickerItems.first().id}-beforeScriptBg".hashCode()
            } else {
                null
            }

        val isCoverTrim: Boolean
            get() = coverTrimInfo != null

        override fun toString(): String = contentPath

        /**
         * The new list holds the same StickerItem objects and the same coverTrimInfo reference,
         * while each slider adjustment item is copied.
         */
        override fun copy(): Source = Source(
            contentPath = contentPath,
            stickerItems = stickerItems.toList(),
            kuruType = kuruType,
            filterStrength = filterStrength,
            customSpeedFactor = customSpeedFactor,
            customStrengthFactor = customStrengthFactor,
            customAlphaFactor = customAlphaFactor,
            stickerSliderStrength = stickerSliderStrength,
            isTemplate = isTemplate,
            coverTrimInfo = coverTrimInfo,
            stickerSliderStrengthList = stickerSliderStrengthList?.map { it.copy() }?.toMutableList()
        )
    }

    @Keep
    enum class KuruType(val number: Int) {
        /**
         * Each constant carries a fixed number alongside its name.
         */
        NONE(0), FILTER(1), EFFECT(2);

        companion object KuruTypeCompanion
    }
}
