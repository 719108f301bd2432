/*
 * Works out where a sticker starts on the timeline from the track its anchor names, and returns
 * that start with the sticker's own duration. Keyframe times pass through unchanged, and the
 * anchor-preparation and animation hooks only call the interface defaults.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.AnchorTypeAlias
import com.quavetia.stuckyi.data.template.converter.model.StickerContentIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.media.model.AnimationModel

class StickerAnchorCalculator : StickerMetaConverter.AnchorConverter {
    override val isEnabled: Boolean = false

    override fun prepareAnchors(request: StickerMetaConverter.Request, output: MutableMap<Int, AnchorInfo>) {
        super.prepareAnchors(request, output)
    }

    override fun mapKeyframeTime(
        request: StickerMetaConverter.Request,
        stickerIndex: Int,
        timeUs: Long,
        anchorInfo: AnchorInfo
    ): Long {
        super.mapKeyframeTime(request, stickerIndex, timeUs, anchorInfo)
        // The default's result is discarded, so keyframes keep their original time.
        return timeUs
    }


    override fun getAnchorInfo(request: StickerMetaConverter.Request, stickerIndex: Int): AnchorInfo {
        // An index past the sticker list yields AnchorInfo.EMPTY.
        val sticker: StickerContentIOS = request.getStickerContents(isEnabled).getOrNull(stickerIndex) ?: return AnchorInfo.EMPTY

        val anchorTrackIndex: Int = request.trackModels.indexOfFirst { it.trackKey == sticker.anchor.trackKey }
        // indexOfFirst gives -1 when no track has the anchor's key, and getOrNull(-1) is null, so
        // that case also yields EMPTY.
        val mediaPlayInfo: MediaPlayInfo = request.mediaPlayInfoList.getOrNull(anchorTrackIndex) ?: return AnchorInfo.EMPTY

        // Start of the anchor track without its leading transition, never below zero
        val anchorTimeUs: Long = (mediaPlayInfo.offsetTimeUs - 2 * mediaPlayInfo.halfLeftTransitionDuration).coerceAtLeast(0)

        val contentEntity = request.getTrackModel(anchorTrackIndex, TrackPosition.BASE)

        // With offsetTimeUs 5,000,000 and halfLeftTransitionDuration 500,000, anchorTimeUs is
        // 4,000,000. With 300,000 and 200,000 it would be -100,000, which becomes 0.
        val anchorLocationTimeUs: Long
        // A blank videoResolution adds originalDuration to the offset call; both results are
        // floored at zero.
        if (mediaPlayInfo.videoResolution.isBlank) {
            anchorLocationTimeUs = sticker.anchor.getOffsetTimeUs(anchorTimeUs, contentEntity, mediaPlayInfo.originalDuration).coerceAtLeast(0)
        } else {
            anchorLocationTimeUs = sticker.anchor.getOffsetTimeUs(anchorTimeUs, contentEntity).coerceAtLeast(0)
        }

        return AnchorInfo(anchorLocationTimeUs, sticker.duration.timeUs, null, AnchorTypeAlias.NONE)
    }

    override fun applyAnimation(
        request: StickerMetaConverter.Request,
        stickerIndex: Int,
        animationModel: AnimationModel,
        anchorInfo: AnchorInfo
    ) {
        super.applyAnimation(request, stickerIndex, animationModel, anchorInfo)
    }
}
