/*
 * Anchors a text item to the timeline of the track it refers to: it finds the track by key,
 * derives a start offset from that track's play info and returns it with the text's own duration.
 * Keyframe times pass through unchanged after the inherited handling.
 */
package unnamed

import com.quavetia.stuckyi.data.template.converter.model.AnchorTypeAlias
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition

class TrackOffsetResolver : TextMetaConverter.AnchorConverter {
    override val isEnabled = false
    override fun getAnchorInfo(request: TextMetaConverter.Request, i: Int): AnchorInfo {
        // No text content at index i gives AnchorInfo.EMPTY.
        val textContentsIOS = request.getTextContents(isEnabled).getOrNull(i) ?: return AnchorInfo.EMPTY
        // When no track key matches, indexOfFirst gives -1, getOrNull below returns null, and
        // EMPTY is returned.
        val trackIndex = request.trackModels.indexOfFirst { it.trackKey == textContentsIOS.anchor.trackKey }
        val trackPlayInfo = request.mediaPlayInfoList.getOrNull(trackIndex) ?: return AnchorInfo.EMPTY
        // Moves the base back by the whole left transition (twice its half) and clamps at zero;
        // for example offset 1,000,000 with half 300,000 gives 400,000, while offset 500,000 gives
        // 0.
        val videoUiBaseOffset = (trackPlayInfo.offsetTimeUs - trackPlayInfo.halfLeftTransitionDuration * 2).coerceAtLeast(0L)
        val activeVideoOffsetTimeUs = when {
            trackPlayInfo.videoResolution.isBlank -> textContentsIOS.anchor.getOffsetTimeUs(videoUiBaseOffset, request.getTrackModel(trackIndex, TrackPosition.BASE), trackPlayInfo.originalDuration).coerceAtLeast(0L)
            else -> textContentsIOS.anchor.getOffsetTimeUs(videoUiBaseOffset, request.getTrackModel(trackIndex, TrackPosition.BASE)).coerceAtLeast(0L)
        }
        return AnchorInfo(
            activeVideoOffsetTimeUs,
            textContentsIOS.duration.timeUs,
            null,
            AnchorTypeAlias.NONE
        )
    }

    override fun applyKeyframeTime(
        request: TextMetaConverter.Request,
        index: Int,
        keyframeTime: Long,
        anchorInfo: AnchorInfo
    ): Long {
        super.applyKeyframeTime(request, index, keyframeTime, anchorInfo)
        return keyframeTime
    }
}
