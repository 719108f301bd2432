/*
 * A Gif trim whose source wraps a fixed list of four drawable resource ids. copy builds a fresh
 * instance and carries state across, while checkVersionAndMigration runs the registered migrations
 * before it stamps the current version. adjustAnchor maps the anchor's original time into world
 * time and cuts its duration at the timeline end. ResIdTrimSource gives the source value equality
 * over its id list.
 */
package com.quavetia.stuckyi.media.model

import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.style.StyleTrimInfo
import com.fendezo.vitacn.R

class TestGifTrim : Trim<TestGifTrim.ResIdTrimSource> {
    private companion object {
        /**
         * Version that checkVersionAndMigration migrates up to and stamps; new instances also
         * start at this value.
         */
        const val CURRENT_VERSION = 1
    }

    private var index = 0
    private var timestamp = 0L
    private var layerKind = 41

    /**
     * The four drawables that make up the source; equality and hashing of the source go by this
     * list's contents.
     */
    private val resIds = arrayListOf(
        R.drawable.abc_ic_star_black_16dp,
        R.drawable.abc_ic_star_half_black_16dp,
        R.drawable.abc_btn_borderless_material,
        R.drawable.abc_action_bar_item_background_material
    )

    override val type: TrimType = TrimType.Gif
    override val anchor: Anchor = Anchor.TimeBaseBuilder(0, 0, 0, Long.MAX_VALUE).build()
    override var source: ResIdTrimSource = ResIdTrimSource(resIds)
    /**
     * Computed once, at construction, from the initial type, anchor and source.
     */
    override val id = (type.toString() + anchor + source).hashCode()
    override var styleTrimInfo: StyleTrimInfo? = null
    override var coverTrimInfo: CoverTrimInfo? = null
    override var expressionType: TrimExpressionType = TrimExpressionType.VIEW
    override var order: Int = 0
    override var color: Int = TrimConstant.TRIM_DEFAULT_COLOR
    override var className: String = TestGifTrim::class.java.name
    override var version: Int? = CURRENT_VERSION

    /**
     * Ranks this trim level with any other trim.
     */
    override fun compareTo(other: Trim<*>): Int {
        return 0
    }

    override fun copy(): TestGifTrim {
        // Only the fields assigned below are carried over; the others keep their declared defaults
        // in the new instance.
        val trim = TestGifTrim()

        trim.index = index
        trim.timestamp = timestamp
        trim.layerKind = layerKind

        trim.source = source.copy()
        trim.order = order
        trim.expressionType = expressionType
        trim.styleTrimInfo = styleTrimInfo?.copy()
        trim.coverTrimInfo = coverTrimInfo?.copy()

        return trim
    }

    override fun dump(): String {
        return "TestGifTrim"
    }

    override fun log(): String {
        return "TestGifTrim"
    }

    /**
     * For example, with an oldVersion of 0, each migration runs with (this, 0, 1). The version is
     * then set to 1 whether or not any migration ran.
     */
    override fun checkVersionAndMigration() {
        val previousVersion = oldVersion
        if (previousVersion < CURRENT_VERSION) {
            val migrations = TrimMigrations2
            if (migrations.getTestGifMigrationList().isNotEmpty()) {
                migrations.getTestGifMigrationList().forEach {
                    it.migrate(this, previousVersion, CURRENT_VERSION)
                }
            }
        }

        updateVersion(CURRENT_VERSION)
    }

    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long
    ): Boolean {
        // Returns false when the anchor's original time falls outside this clip, and leaves the
        // anchor untouched.
        if (!mediaPlayInfo.containsPlayTimeFromOriginal(anchor.originalPresentationTimeUs)) {
            return false // Trim is not included in clip
        }

        anchor.startPresentationTimeUsInWorld =
            mediaPlayInfo.getWorldPresentationTimeUsFromOriginal(anchor.originalPresentationTimeUs)
        // For example, with a world start of 2_000_000, an end of 9_000_000 and worldEndTimelineUs
        // of 5_000_000, duration becomes 3_000_000.
        if (anchor.endPresentationTimeUs > worldEndTimelineUs) {
            anchor.duration = worldEndTimelineUs - anchor.startPresentationTimeUsInWorld
        }

        return isValid
    }

    class ResIdTrimSource constructor(
        private val resIds: List<Int>
    ) : TrimSource {
        override fun copy(): ResIdTrimSource {
            return ResIdTrimSource(resIds)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResIdTrimSource) return false

            if (resIds != other.resIds) return false

            return true
        }

        override fun hashCode(): Int {
            return resIds.hashCode()
        }

        override fun toString(): String {
            return "Source(resIds=$resIds)"
        }
    }
}
