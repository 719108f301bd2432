/*
 * Fits text overlay anchors to their timing: each method looks up the text content at an index
 * and, from its anchor source, sets animation durations, rescales keyframe times or derives an
 * AnchorInfo. getAnchorInfo takes a stored anchor when the source is valid and otherwise asks the
 * TrackOffsetResolver, trimming the result to the end time of the media list. prepareAnchors then
 * rewrites a whole map of anchors, moving overlapping ones to free layer orders and blanking any
 * stacked too deep. A missing content leaves the input unchanged or yields AnchorInfo.EMPTY.
 */
package unnamed

import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.AnimationModel

class TextAnchorResolver(
    private val anchorConverter: TrackOffsetResolver,
) : TextMetaConverter.AnchorConverter {
    override val isEnabled: Boolean get() = true

    override fun applyAnimationDuration(
        request: TextMetaConverter.Request,
        index: Int,
        animationModel: AnimationModel,
        anchorInfo: AnchorInfo
    ) {
        val textContent = request.getTextContents(anchorEnabled = true).getOrNull(index) ?: return
        val anchorSource = textContent.anchorSource ?: return
        AnchorCalculator.applyAnchorDurations(request.templateMeta, anchorSource, anchorInfo, animationModel)
    }

    override fun applyKeyframeTime(request: TextMetaConverter.Request, index: Int, timeUs: Long, anchorInfo: AnchorInfo): Long {
        if (anchorInfo.isInvalid()) return timeUs
        val textContent = request.getTextContents(anchorEnabled = isEnabled).getOrNull(index) ?: return timeUs
        return when {
            // Only a valid anchor with relative duration rescales the time, using the content's
            // own duration and the anchor's duration; any other case keeps timeUs.
            textContent.anchorSource?.valid == true && textContent.anchorSource?.isRelativeDuration == true ->
                AnchorCalculator.scaleDuration(textContent.duration.timeUs, timeUs, anchorInfo.durationUs)
            else -> timeUs
        }
    }

    override fun getAnchorInfo(request: TextMetaConverter.Request, index: Int): AnchorInfo {
        val textContent = request.getTextContents(anchorEnabled = isEnabled).getOrNull(index) ?: return AnchorInfo.EMPTY
        return when {
            // A missing store or entry yields AnchorInfo.EMPTY.
            textContent.anchorSource?.valid == true -> {
                request.styleContentsAnchorStore?.findAnchorInfo(OverlayType.TEXT, index) ?: AnchorInfo.EMPTY
            }
            else -> {
                val anchorInfo = anchorConverter.getAnchorInfo(request, index)
                val worldEndTimeUs = AnchorCalculator.lastWorldEndTimeUs(request.mediaPlayInfoList)
                when {
                    // Example: end 10_000_000, start 8_000_000 and duration 5_000_000 give
                    // duration 2_000_000; a start equal to the end is not dropped but trimmed to
                    // zero length.
                    anchorInfo.startUs > worldEndTimeUs -> AnchorInfo.EMPTY
                    anchorInfo.startUs + anchorInfo.durationUs > worldEndTimeUs -> anchorInfo.copy(
                        durationUs = worldEndTimeUs - anchorInfo.startUs
                    )
                    else -> anchorInfo
                }
            }
        }
    }

    override fun prepareAnchors(request: TextMetaConverter.Request, anchorInfoMap: MutableMap<Int, AnchorInfo>) {
        val textContents = request.getTextContents(anchorEnabled = isEnabled)
        anchorInfoMap.forEach { (id, anchorInfo) ->
            val textContent = textContents.getOrNull(id) ?: return@forEach

            var resolvedAnchorInfo = AnchorCalculator.findLoopingAnchor(
                anchorInfoMap,
                id,
                textContent.order,
                anchorInfo,
                request.mediaPlayInfoList.lastOrNull()?.worldEndTimeUs ?: 0L
            ) { index -> textContents.getOrNull(index)?.order }

            val targetOrder = textContent.order
            // takeWhile stops at the first key not below id, so only that leading run of entries
            // is compared, and each of them was already visited by forEach and holds its resolved
            // value.
            val protectedOrders = anchorInfoMap.entries
                .takeWhile { it.key < id }
                .mapNotNull { (otherId, otherAnchor) ->
                    when {
                        !resolvedAnchorInfo.overlaps(otherAnchor) -> null
                        else -> {
                            val keepLayerIndex = when {
                                textContents.getOrNull(otherId)?.order == textContent.order &&
                                    resolvedAnchorInfo.isAdjacent(otherAnchor) ->
                                    resolvedAnchorInfo.trimBefore(otherAnchor)
                                else -> null
                            }

                            when {
                                // Same-order adjacent anchors are resolved by trimming this one,
                                // and that neighbour protects no order; any other overlap protects
                                // the neighbour's reordered layer or, failing that, its own order.
                                keepLayerIndex != null -> resolvedAnchorInfo = keepLayerIndex
                                else -> return@mapNotNull otherAnchor.reorderLayerHierarchy
                                    ?: textContents.getOrNull(otherId)?.order
                            }
                            null
                        }
                    }
                }

            // Example: targetOrder 2 with protected orders {2, 3} tries 3, then settles on 4.
            val reorderTarget = when {
                protectedOrders.isEmpty() || !protectedOrders.contains(targetOrder) -> targetOrder
                else -> {
                    var candidate = targetOrder + 1
                    while (protectedOrders.contains(candidate)) {
                        candidate += 1
                    }
                    candidate
                }
            }

            // Stays null when no move was needed.
            resolvedAnchorInfo.reorderLayerHierarchy = reorderTarget.takeIf { it != targetOrder }

            val overlapCount = AnchorCalculator.countAnchors(
                anchorInfoMap, id, resolvedAnchorInfo
            ) { index -> textContents.getOrNull(index)?.order }

            // Anchors stacked beyond the allowed hierarchy depth are cleared to EMPTY.
            if (overlapCount > TrimType.Decoration.maxHierarchy) {
                resolvedAnchorInfo = AnchorInfo.EMPTY
            }

            anchorInfoMap[id] = resolvedAnchorInfo
        }
    }
}
