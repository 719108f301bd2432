/*
 * Describes a preview trim that covers the whole world timeline and carries source size, output
 * size and a video transform. The trim's place among other trims comes from compareTo, which looks
 * at the other trim's cover flag and type. adjustAnchor resets the anchor to run from zero to the
 * end of the timeline. Copies duplicate the source, style and cover info, and stackItemId reports
 * the project hash given at construction.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.style.StyleTrimInfo

class PreviewTrim(
    override var source: Source,
    override var order: Int = 0,
    override var expressionType: TrimExpressionType,
    override val id: Int = "${TrimType.Preview}$source".hashCode(),
    override var styleTrimInfo: StyleTrimInfo? = null,
    override var coverTrimInfo: CoverTrimInfo? = null,
    private val projectIdHashCode: Int = -1,
) : Trim<PreviewTrim.Source> {
    override val anchor: Anchor = Anchor.FullAnchor
    override var color = TrimConstant.TRIM_DEFAULT_COLOR
    override val type: TrimType = TrimType.Preview

    override fun compareTo(other: Trim<*>): Int {
        // A cover trim orders before Effect and Decoration trims (returns -1) and after every
        // other type.
        return if (other.isCoverTrim) {
            when (other.type) {
                TrimType.Effect,
                TrimType.Decoration,
                    -> -1
                else -> 1
            }
        } else {
            // This when has no else branch, so a new TrimType must be added here before the code
            // compiles.
            when (other.type) {
                TrimType.Decoder,
                TrimType.Mosaic,
                TrimType.Pip,
                TrimType.Effect,
                TrimType.Audio,
                TrimType.Filter,
                    -> 1
                TrimType.Transition,
                TrimType.Output,
                TrimType.Decoration,
                TrimType.Preview,
                    -> -1
                TrimType.Gif,
                TrimType.Kuru,
                TrimType.Sticker,
                TrimType.Empty,
                    -> 0
            }
        }
    }

    /**
     * Both MediaPlayInfo arguments are ignored. A timeline ending at 12,000,000 us gives an anchor
     * of 0 to 12,000,000 us, and isValid is read after that write.
     */
    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long
    ): Boolean {
        anchor.startPresentationTimeUsInWorld = 0
        anchor.duration = worldEndTimelineUs
        return isValid
    }

    override var className: String = PreviewTrim::class.java.name

    /**
     * Gives -1 when no projectIdHashCode was passed in.
     */
    override val stackItemId: Int
        get() = projectIdHashCode

    /**
     * The id is not passed on, so the copy's id is recomputed from its copied source.
     */
    override fun copy(): PreviewTrim = PreviewTrim(
        source.copy(),
        order = order, expressionType = expressionType, styleTrimInfo = styleTrimInfo?.copy(),
        coverTrimInfo = coverTrimInfo?.copy(), projectIdHashCode = projectIdHashCode,
    )

    fun getProjectIdHashCode(): Int {
        return projectIdHashCode
    }

    override fun dump(): String {
        return "transform:${source.transform}"
    }

    override fun log(): String {
        val infoString = "PreviewCoverTrim transform:${source.transform}"
        val trimAnchor = "anchor[${anchor.log()}]"
        return "$infoString\n$trimAnchor"
    }

    override var version: Int? = 1

    /**
     * Version stays 1, so there is nothing to migrate.
     */
    override fun checkVersionAndMigration() {
        // nothing to do
    }

    @Keep
    data class Source @JvmOverloads constructor(
        var srcSize: SizeCompat,
        var outSize: SizeCompat,
        var transform: VideoTransform
    ) :
        TrimSource {
        /**
         * Both sizes keep the same references and only the transform is copied. jsonString is left
         * at its default.
         */
        override fun copy(): Source = Source(
            srcSize,
            outSize,
            transform.copy()
        )

        /**
         * Declared in the class body, so it has no part in equals, hashCode or toString.
         */
        var jsonString = ""

        companion object
    }
}
