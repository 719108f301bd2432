/*
 * Builds an output trim that covers the whole timeline and carries the fill mode, source and
 * output sizes and rotation taken from a MediaPlayInfo. create() fills the Source from the play
 * info's transform and video resolution and marks the trim for drawer expressions. adjustAnchor
 * stretches the shared full anchor over the world timeline. Stored versions below 1 run the
 * registered surface migrations before version 1 is recorded.
 */
package com.quavetia.plugin.media.model.component.impl

import androidx.annotation.Keep
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimMigrations
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.style.StyleTrimInfo

@Keep
class SurfaceTrim(
    override var source: Source,
    override var expressionType: TrimExpressionType,
    override var coverTrimInfo: CoverTrimInfo? = null
) : Trim<SurfaceTrim.Source> {


    companion object {
        fun create(
            info: MediaPlayInfo
        ) = SurfaceTrim(
            Source(
                info.transform.fillMode,
                info.videoResolution.resolution,
                info.videoResolution.outResolution,
                info.videoResolution.outRotation
            ),
            TrimExpressionType.DRAWER
        )
    }

    override val type = TrimType.Output

    /**
     * Hash of the type name plus the Source data-class string, so trims with equal sources get
     * equal ids; it is computed once, so later changes to source leave it as it was.
     */
    override val id = (type.toString() + source.toString()).hashCode()
    override val anchor: Anchor = Anchor.FullAnchor
    override var color: Int = TrimConstant.TRIM_DEFAULT_COLOR
    override var className: String = this::class.java.name
    override var version: Int? = 1
    override var order: Int = 0
    override var styleTrimInfo: StyleTrimInfo? = null
    /**
     * Ignores both play infos: a worldEndTimelineUs of 5_000_000 yields a span from 0 lasting 5 s,
     * and the result is whatever isValid reports afterwards.
     */
    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long
    ): Boolean {
        anchor.startPresentationTimeUsInWorld = 0
        anchor.duration = worldEndTimelineUs
        return this.isValid
    }


    override fun checkVersionAndMigration() {
        var oldV = oldVersion
        // Every registered migration gets the old version and target 1; version 1 is recorded even
        // when the list is empty.
        if (oldV < 1) {
            val migrations = TrimMigrations
            if (migrations.surfaceTrimMigrations.isNotEmpty()) {
                migrations.surfaceTrimMigrations.forEach {
                    it.migrate(this, oldV, 1)
                }
            }
        }
        updateVersion(1)
    }

    override fun copy(): SurfaceTrim {
        // The copy gets a new Source but drops coverTrimInfo.
        return SurfaceTrim(source.copy(), expressionType, null)
    }

    /**
     * Every pair compares equal, so this trim never ranks ahead of or behind another.
     */
    override fun compareTo(other: Trim<*>): Int {
        return 0
    }

    override fun dump(): String {
        return "SurfaceTrim"
    }

    override fun log(): String {
        return "SurfaceTrim\n" +
                "anchor[${anchor.log()}]"
    }

    @Keep
    data class Source(
        var fillMode: FillMode,
        var srcSize: SizeCompat,
        var outSize: SizeCompat,
        var rotation: Rotation
    ) : TrimSource {
        /**
         * The new Source holds the same fillMode, size and rotation references as this one.
         */
        override fun copy(): Source {
            return Source(fillMode, srcSize, outSize, rotation)
        }
    }
}
