/*
 * Places a giphy item on the timeline at an offset from the media track named by its anchor, and
 * uses the giphy's own duration as the length. isAnchorEnabled is always false, and that value
 * also selects which giphy contents are read.
 */
package unnamed

import com.quavetia.stuckyi.data.template.converter.model.AnchorTypeAlias
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition

class GiphyAnchorStrategy : GiphyMetaConverter.AnchorConverter {

    override fun isAnchorEnabled(): Boolean = false

    override fun createAnchorInfo(request: GiphyMetaConverter.Request, index: Int) = with(request) {
        // An index past the end of the list yields AnchorInfo.EMPTY instead of throwing.
        val giphyContent = getGiphyContents(isAnchorEnabled()).getOrNull(index) ?: return@with AnchorInfo.EMPTY
        val trackIndex = trackModels.indexOfFirst { it.trackKey == giphyContent.anchor.trackKey }
        // When no track key matches, indexOfFirst gives -1 and getOrNull(-1) is null, so the
        // result is EMPTY.
        val mediaPlayInfo = mediaPlayInfoList.getOrNull(trackIndex) ?: return@with AnchorInfo.EMPTY
        // Steps back by the full left transition, clamped at zero; for example, an offset of
        // 1,000,000 with a half of 300,000 gives 400,000, while a half of 600,000 gives 0.
        val baseOffsetTimeUs = (mediaPlayInfo.offsetTimeUs - 2L * mediaPlayInfo.halfLeftTransitionDuration).coerceAtLeast(0L)

        // A blank video resolution also passes the original duration into the offset calculation.
        val startTimeUs = if (mediaPlayInfo.videoResolution.isBlank) {
            giphyContent.anchor.getOffsetTimeUs(
                baseOffsetTimeUs,
                getTrackModel(trackIndex, TrackPosition.BASE),
                mediaPlayInfo.originalDuration
            ).coerceAtLeast(0L)
        } else {
            giphyContent.anchor.getOffsetTimeUs(
                baseOffsetTimeUs,
                getTrackModel(trackIndex, TrackPosition.BASE)
            ).coerceAtLeast(0L)
        }

        return@with AnchorInfo(
            startTimeUs,
            giphyContent.duration.timeUs,
            null,
            AnchorTypeAlias.NONE
        )
    }
}
