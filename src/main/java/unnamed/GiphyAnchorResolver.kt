package unnamed

import com.quavetia.stuckyi.media.model.AnimationModel

/**
 * The anchored giphy converter of style templates: contents with a valid anchor source take the
 * anchor the style contents store resolved; the others take the plain track offset of
 * [anchorConverter], clamped to the end of the last media.
 */
class GiphyAnchorResolver(
    private val anchorConverter: GiphyAnchorStrategy,
) : GiphyMetaConverter.AnchorConverter {

    override fun isAnchorEnabled(): Boolean = true

    override fun createAnchorInfo(request: GiphyMetaConverter.Request, idx: Int): AnchorInfo? {
        val giphyContent = request.getGiphyContents(isAnchorEnabled()).getOrNull(idx) ?: return AnchorInfo.EMPTY
        if (giphyContent.anchorSource?.valid == true) {
            return request.styleContentsAnchorStore?.findAnchorInfo(OverlayType.GIPHY, idx) ?: AnchorInfo.EMPTY
        }
        val source = anchorConverter.createAnchorInfo(request, idx)
        val end = AnchorCalculator.lastWorldEndTimeUs(request.mediaPlayInfoList)
        return when {
            source.startUs > end -> AnchorInfo.EMPTY
            source.startUs + source.durationUs > end -> source.copy(durationUs = end - source.startUs)
            else -> source
        }
    }

    /**
     * Gives each anchor that overlaps an earlier one of the same order the first free layer above
     * it; the map itself is read-only here, so only the layer of each anchor changes.
     */
    override fun onAnchorInfoCreated(request: GiphyMetaConverter.Request, anchorInfoMap: Map<Int, AnchorInfo?>) {
        val giphyContents = request.getGiphyContents(isAnchorEnabled())
        anchorInfoMap.forEach { (idx, anchorInfo) ->
            anchorInfo ?: return@forEach
            val order = giphyContents.getOrNull(idx)?.order ?: return@forEach
            val occupied = anchorInfoMap.entries
                .takeWhile { it.key < idx }
                .mapNotNull { (otherIdx, other) ->
                    if (other == null || !anchorInfo.overlaps(other)) null
                    else other.reorderLayerHierarchy ?: giphyContents.getOrNull(otherIdx)?.order
                }.toSet()
            var layer = order
            while (layer in occupied) layer++
            anchorInfo.reorderLayerHierarchy = layer.takeIf { it != order }
        }
    }

    override fun applyAnimation(
        request: GiphyMetaConverter.Request,
        idx: Int,
        animationModel: AnimationModel,
        anchorInfo: AnchorInfo,
    ) {
        val giphyContent = request.getGiphyContents(isAnchorEnabled()).getOrNull(idx) ?: return
        val anchorSource = giphyContent.anchorSource ?: return
        AnchorCalculator.applyAnchorDurations(request.templateMeta, anchorSource, anchorInfo, animationModel)
    }

    override fun adjustKeyFrameTime(
        request: GiphyMetaConverter.Request,
        idx: Int,
        keyFrameTime: Long,
        anchorInfo: AnchorInfo,
    ): Long {
        if (anchorInfo.isInvalid()) return keyFrameTime
        val giphyContent = request.getGiphyContents(isAnchorEnabled()).getOrNull(idx) ?: return keyFrameTime
        val anchorSource = giphyContent.anchorSource
        if (anchorSource?.valid != true || !anchorSource.isRelativeDuration) return keyFrameTime
        return AnchorCalculator.scaleDuration(giphyContent.duration.timeUs, keyFrameTime, anchorInfo.durationUs)
    }
}
