/*
 * Implements a placeholder Trim of type Empty that carries a time-based anchor and a default
 * SelfTrimSource, with no real content. Its identity-like members are fixed: id is always
 * Int.MIN_VALUE and log and dump both return the same fixed text. Its ordering is fixed too, since
 * compareTo reports equality with any trim. The only real logic is adjustAnchor, which moves the
 * anchor onto the world timeline and cuts it at a given end time.
 */
package unnamed

import com.quavetia.plugin.media.cover.CoverTrimInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.style.StyleTrimInfo

class EmptyTrim : Trim<SelfTrimSource> {

    /**
     * A fixed sentinel id, so every EmptyTrim instance shares it.
     */
    override val id: Int
        get() = Int.MIN_VALUE

    override var expressionType: TrimExpressionType = TrimExpressionType.NONE

    fun self(): EmptyTrim = this

    override val type: TrimType
        get() = TrimType.Empty

    override val anchor: Anchor = Anchor.TimeBaseBuilder().build()

    override fun adjustAnchor(
        mediaPlayInfo: MediaPlayInfo,
        nextMediaPlayInfo: MediaPlayInfo?,
        worldEndTimelineUs: Long
    ): Boolean {
        // If the play info's timeline does not contain the current world start, the method stops
        // here and leaves the anchor untouched.
        if (!mediaPlayInfo.containsTimeline(anchor.startPresentationTimeUsInWorld)) {
            return false
        }
        // The start is recomputed from the original presentation time, so any earlier world start
        // is replaced.
        anchor.startPresentationTimeUsInWorld =
            mediaPlayInfo.getWorldPresentationTimeUsFromOriginal(anchor.originalPresentationTimeUs)
        // Duration is cut against the new start, so the order of these steps matters; for example,
        // a new start of 2_000_000 and a worldEndTimelineUs of 6_000_000 give a duration of
        // 4_000_000.
        if (anchor.endPresentationTimeUs > worldEndTimelineUs) {
            anchor.duration = worldEndTimelineUs - anchor.startPresentationTimeUsInWorld
        }
        // isValid is read after the anchor update, so it reflects the adjusted start and duration.
        return isValid
    }

    override fun checkVersionAndMigration() {}

    override var source: SelfTrimSource = SelfTrimSource()
    override var color: Int = TrimConstant.TRIM_DEFAULT_COLOR

    override var className: String = EmptyTrim::class.java.name

    /**
     * Reports equality with every trim, so sorting leaves an EmptyTrim's relative position
     * unchanged.
     */
    override fun compareTo(other: Trim<*>): Int {
        return 0
    }


    override var version: Int? = 1

    override fun log(): String {
        return "EmptyTrim"
    }

    override fun dump(): String {
        return "EmptyTrim"
    }

    override var coverTrimInfo: CoverTrimInfo? = null
    override var order: Int = 0
    override var styleTrimInfo: StyleTrimInfo? = null

    /**
     * Returns this same instance rather than a new object, so changes to the result's mutable
     * fields also change the receiver.
     */
    override fun copy(): Trim<SelfTrimSource> {
        return self()
    }
}
