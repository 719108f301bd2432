/*
 * Places a video effect in time, in microseconds, and caches each answer under the effect's
 * position. It finds the effect's track by anchor track key and measures the start from that
 * track's play info. It then derives a duration and trims the result against adjacent cached
 * answers for the same effect order. The cache outlives each call, so answers depend on which
 * positions were resolved earlier.
 */
package unnamed

import com.quavetia.stuckyi.data.template.converter.model.AnchorTypeAlias
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.data.template.converter.model.TrackType
import unnamed.EffectMetaConverter2.AnchorConverter
import unnamed.EffectMetaConverter2.Request

class EffectPlacementResolver : AnchorConverter {
    override val isSortEnabled: Boolean
        get() = activeSwitch
    private var activeSwitch: Boolean = false

    private val cachedLayouts = mutableMapOf<Int, AnchorInfo>()

    override fun createAnchorInfo(
        request: Request,
        order: Int
    ): AnchorInfo {
        val effectContents = request.getVideoEffectContents(isSortEnabled)
        // An out-of-range order gives EMPTY, and so does an unknown track key, since indexOfFirst
        // then returns -1 and getOrNull(-1) is null.
        val effect = effectContents.getOrNull(order) ?: return AnchorInfo.EMPTY
        val trackIndex = request.trackModels.indexOfFirst { it.trackKey == effect.anchor.trackKey }
        val mediaPlayInfo = request.mediaPlayInfoList.getOrNull(trackIndex) ?: return AnchorInfo.EMPTY
        // Backs off by the full left transition and clamps at 0: offset 1000 with a half
        // transition of 300 gives 400.
        val trackStart = (mediaPlayInfo.offsetTimeUs - mediaPlayInfo.halfLeftTransitionDuration * 2).coerceAtLeast(0L)

        val trackModel = request.getTrackModel.invoke(trackIndex, TrackPosition.BASE)

        // Locked tracks measure the offset against the clip's original duration, then shift it by
        // track start and drop the trimmed head.
        val effectStart = if (trackModel.trackType is TrackType.LOCKED) {
            val offset = effect.anchor.getOffsetTimeUs(trackModel, mediaPlayInfo.originalDuration)
            (offset + trackStart - mediaPlayInfo.trimInfo.trimStartTimeUs)
                .coerceAtLeast(0L)
        } else {
            effect.anchor.getOffsetTimeUs(trackStart, trackModel).coerceAtLeast(0L)
        }

        // With an end point inside, only the anchor's duration counts; otherwise the effect runs
        // to the track end before the right transition, plus any anchor duration.
        val effectDuration = effect.anchor.endPoint?.takeIf { it.isInside() }?.let {
            effect.anchor.durationUs ?: 0L
        } ?: (
                (mediaPlayInfo.durationWithoutRightTransition - (effectStart - trackStart))
                    .coerceAtLeast(0L) + (effect.anchor.durationUs ?: 0L)
                )

        var result = AnchorInfo(
            effectStart,
            effectDuration,
            null,
            AnchorTypeAlias.NONE
        )

        // A null from trimBefore keeps the result as it was, and the trimmed value is what gets
        // cached for later calls.
        cachedLayouts.forEach { (orderIndex, layout) ->
            val contentItem = effectContents.getOrNull(orderIndex)
            if (contentItem?.order == effect.order && result.isAdjacent(layout)) {
                result = result.trimBefore(layout)
                    ?: result
            }
        }
        cachedLayouts[order] = result
        return result
    }
}
