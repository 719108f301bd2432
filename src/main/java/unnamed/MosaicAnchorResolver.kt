package unnamed

import com.quavetia.plugin.media.model.component.TrimType

/**
 * The anchored mosaic converter of style templates: contents with a valid anchor source take the
 * anchor the style contents store resolved; the others take the plain clip offset of
 * [anchorConverter], clamped to the end of the last media.
 */
class MosaicAnchorResolver(
    private val anchorConverter: ClipAnchorResolver,
) : MosaicMetaConverter.AnchorConverter {

    override fun isSortedByOrder(): Boolean = true

    override fun createAnchorInfo(request: MosaicMetaConverter.Request, index: Int): AnchorInfo {
        val mosaicContent = request.getMosaicContents(isSortedByOrder()).getOrNull(index) ?: return AnchorInfo.EMPTY
        if (mosaicContent.anchorSource?.valid == true) {
            return request.styleContentsAnchorStore?.findAnchorInfo(OverlayType.MOSAIC, index) ?: AnchorInfo.EMPTY
        }
        val source = anchorConverter.createAnchorInfo(request, index)
        val end = AnchorCalculator.lastWorldEndTimeUs(request.mediaPlayInfoList)
        return when {
            source.startUs > end -> AnchorInfo.EMPTY
            source.startUs + source.durationUs > end -> source.copy(durationUs = end - source.startUs)
            else -> source
        }
    }

    /**
     * Looping anchors cut the anchors of the same order they overlap; an anchor that overlaps an
     * earlier one of the same order moves to the first free layer above, and one that would need
     * more layers than a decoration has is dropped.
     */
    override fun prepareAnchors(request: MosaicMetaConverter.Request, anchorInfoMap: MutableMap<Int, AnchorInfo>) {
        val mosaicContents = request.getMosaicContents(isSortedByOrder())
        anchorInfoMap.forEach { (index, anchorInfo) ->
            val order = mosaicContents.getOrNull(index)?.order ?: return@forEach
            var result = AnchorCalculator.findLoopingAnchor(
                anchorInfoMap, index, order, anchorInfo,
                request.mediaPlayInfoList.lastOrNull()?.worldEndTimeUs ?: 0L
            ) { i -> mosaicContents.getOrNull(i)?.order }
            val occupied = anchorInfoMap.keys
                .takeWhile { it < index }
                .mapNotNull { other ->
                    val otherAnchor = anchorInfoMap[other] ?: return@mapNotNull null
                    if (!result.overlaps(otherAnchor)) return@mapNotNull null
                    otherAnchor.reorderLayerHierarchy ?: mosaicContents.getOrNull(other)?.order
                }.toSet()
            var layer = order
            while (layer in occupied) layer++
            result.reorderLayerHierarchy = layer.takeIf { it != order }
            val overlapping = AnchorCalculator.countAnchors(anchorInfoMap, index, result) { i -> mosaicContents.getOrNull(i)?.order }
            if (overlapping > TrimType.Decoration.maxHierarchy) {
                result = AnchorInfo.EMPTY
            }
            anchorInfoMap[index] = result
        }
    }

    override fun adjustTime(request: MosaicMetaConverter.Request, index: Int, time: Long, anchorInfo: AnchorInfo): Long {
        if (anchorInfo.isInvalid()) return time
        val mosaicContent = request.getMosaicContents(isSortedByOrder()).getOrNull(index) ?: return time
        val anchorSource = mosaicContent.anchorSource
        if (anchorSource?.valid != true || !anchorSource.isRelativeDuration) return time
        return AnchorCalculator.scaleDuration(mosaicContent.duration.timeUs, time, anchorInfo.durationUs)
    }
}
