/*
 * Turns the sound at one index of a request into an AnchorInfo with a start time and duration in
 * microseconds, placed relative to the track its anchor names.
 */
package unnamed

import com.quavetia.stuckyi.data.template.converter.model.AnchorTypeAlias
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition

class SoundSegmentResolver : SoundMetaConverter.AnchorConverter {
    private val enabled = false
    override val isSortByOrder: Boolean get() = enabled

    override fun createAnchorInfo(
        request: SoundMetaConverter.Request,
        index: Int,
        totalUs: Long,
        limitUs: Long?
    ): AnchorInfo {
        val sound = request.getSoundContents(isSortByOrder).getOrNull(index)
            ?: return AnchorInfo.EMPTY
        // indexOfFirst gives -1 when no track has the anchor's key, and getOrNull(-1) then leads
        // to EMPTY.
        val sourceIndex = request.trackModels.indexOfFirst { it.trackKey == sound.anchor.trackKey }
        val info = request.mediaPlayInfoList.getOrNull(sourceIndex)
            ?: return AnchorInfo.EMPTY
        // E.g. offset 2,000,000 with halfLeftTransitionDuration 500,000 gives 1,000,000, and an
        // anchor offset of 300,000 makes 1,300,000.
        val startTimeUs =
            ((info.offsetTimeUs - (info.halfLeftTransitionDuration) * 2).coerceAtLeast(0)
                    + sound.anchor.getSoundOffsetTimeUs(
                request.getTrackModel(
                    sourceIndex,
                    TrackPosition.BASE
                ),
                info.originalDuration.takeIf { info.videoResolution.isBlank }
            )).coerceAtLeast(0)
        val durationUs =
            (totalUs - sound.trim.endOffset.timeUs - sound.trim.startOffset.timeUs).let {
                // E.g. total 5,000,000 with trims of 500,000 and 1,000,000 gives 3,500,000;
                // starting at 1,300,000 with limit 4,000,000, it is cut to 2,700,000.
                if (limitUs != null && startTimeUs + it > limitUs) {
                    limitUs - startTimeUs
                } else {
                    it
                }
            }
        return AnchorInfo(
            startTimeUs,
            durationUs,
            null,
            AnchorTypeAlias.NONE
        )
    }
}
