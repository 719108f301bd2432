/*
 * Wraps a GroupTrim so that it acts as a Trim of GroupTrim.Source through Kotlin delegation. It
 * also forwards every DecoderDrawable and EffectDrawable query, and the analytics id, to that same
 * wrapped object. On top of this it adds two things: a check of whether two groups hold the same
 * Kuru scene trims, and an anchor update that then passes the new timing on to the children.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant

@Keep
class PreviewGroupTrim(val groupTrim: GroupTrim) : Trim<GroupTrim.Source> by groupTrim,
    DecoderDrawable,
    EffectDrawable {
    /**
     * Returns true only when the sticker ids match, the two trim lists have the same size, and
     * each id in this list appears in the other list. For example, id lists [1,1] and [1,2] pass
     * the check.
     */
    fun equalKuruSceneTrims(other: GroupTrim?): Boolean {
        return if (other == null) false
        else if (groupTrim.stickerId != other.stickerId) false
        else {
            //比較Kuru trim list 差異
            return if (groupTrim.source.trimList.size != other.source.trimList.size) false
            else groupTrim.source.trimList.all { trim ->
                other.source.trimList.any { it.id == trim.id }
            }
        }
    }

    /**
     * The anchor is reached through delegation, so these writes change groupTrim's own anchor. A
     * null mediaKey falls back to TIME_BASE_MEDIA_KEY.
     */
    fun updatePreviewAnchor(mediaKey: Int?, startPresentationTimeUsInWorld: Long, durationUs: Long) {
        anchor.mediaKey = mediaKey ?: TrimConstant.TIME_BASE_MEDIA_KEY
        anchor.startPresentationTimeUsInWorld = startPresentationTimeUsInWorld
        anchor.duration = durationUs

        // Runs after all three fields are written, so the children are built from the new start
        // and duration.
        groupTrim.updateChildAnchor()
    }

    var analyticsItemId: Number?
        get() = groupTrim.analyticsItemId
        set(value) {
            groupTrim.analyticsItemId = value
        }

    override fun cropApplied(): Boolean = groupTrim.cropApplied()

    override fun drawAnchorHashId(): Int? = groupTrim.drawAnchorHashId()

    override fun isDecoderDrawable(): Boolean =
        groupTrim.isDecoderDrawable()
    override fun isPipDrawable(): Boolean =
        groupTrim.isPipDrawable()

    override fun needCacheDetectionType(): Boolean = groupTrim.needCacheDetectionType()

    override fun needDetection(): Boolean = groupTrim.needDetection()

    override fun needImageSegMask(): Boolean = groupTrim.needImageSegMask()

    override fun renderOnSurfaceSize(): Boolean = groupTrim.renderOnSurfaceSize()
}
