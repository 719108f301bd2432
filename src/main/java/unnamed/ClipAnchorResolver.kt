/*
 * Implements AnchorConverter so that each mosaic content item gets an AnchorInfo whose start comes
 * from its anchor's track and whose duration comes from the content itself. createAnchorInfo finds
 * the track model whose key matches the content's anchor and reads the play info at the same
 * position. It then converts the anchor into a start time from that track's offset. Sorting by
 * order stays off. adjustTime and prepareAnchors only call the interface defaults, and adjustTime
 * hands back the incoming time unchanged.
 */
package unnamed

import com.quavetia.stuckyi.data.template.converter.model.AnchorTypeAlias
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import unnamed.MosaicMetaConverter.AnchorConverter
import unnamed.MosaicMetaConverter.Request

class ClipAnchorResolver: AnchorConverter {
    /**
     * Fixed at false; it turns off sorting by order and is also the flag passed to
     * getMosaicContents.
     */
    private val enabled: Boolean = false
    override fun isSortedByOrder(): Boolean = enabled

    override fun adjustTime(
        request: Request,
        index: Int,
        continuousTime: Long,
        anchor: AnchorInfo
    ): Long {
        super.adjustTime(request, index, continuousTime, anchor)
        // The default's result is discarded; the caller's continuousTime is returned as is.
        return continuousTime
    }

    override fun createAnchorInfo(
        request: Request,
        index: Int
    ): AnchorInfo {
        // enabled is false here. Without content at index, or without a matching track
        // (indexOfFirst gives -1), the result is AnchorInfo.EMPTY.
        val inputMosaicContent = request.getMosaicContents(enabled).getOrNull(index)
            ?: return AnchorInfo.EMPTY
        val trackIndex = request.trackModels.indexOfFirst { it.trackKey == inputMosaicContent.anchor.trackKey }
        // Play info is taken at the same position as the matching track model, so the two lists
        // are paired by index.
        val mediaPlayInfo = request.mediaPlayInfoList.getOrNull(trackIndex) ?: return AnchorInfo.EMPTY
        // Subtracts the full left transition (twice the half); e.g. offset 1_000_000 and half
        // 300_000 give 400_000, while half 600_000 would give -200_000 and is clamped to 0.
        val offsetTime = (mediaPlayInfo.offsetTimeUs - mediaPlayInfo.halfLeftTransitionDuration*2).coerceAtLeast(0)
        // A blank video resolution selects the overload that also receives the media's original
        // duration; both branches clamp the result at zero.
        val startTimeUs = if (mediaPlayInfo.videoResolution.isBlank) {
            // Map Offset Time
            inputMosaicContent.anchor.getOffsetTimeUs(
                offsetTime,
                request.getTrackModel(trackIndex, TrackPosition.BASE),
                mediaPlayInfo.originalDuration
            ).coerceAtLeast(0)
        } else {
            inputMosaicContent.anchor.getOffsetTimeUs(
                offsetTime,
                request.getTrackModel(trackIndex, TrackPosition.BASE)
            ).coerceAtLeast(0)
        }
        return AnchorInfo(
            startTimeUs,
            inputMosaicContent.duration.timeUs,
            null,
            AnchorTypeAlias.NONE
        )
    }

    override fun prepareAnchors(
        request: Request,
        anchorInfoList: MutableMap<Int, AnchorInfo>
    ) {
        super.prepareAnchors(request, anchorInfoList)
    }
}
