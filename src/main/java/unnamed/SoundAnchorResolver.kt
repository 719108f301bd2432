/*
 * Computes playback anchors for sound contents sorted by order. createAnchorInfo uses the
 * content's stored anchor when its source is valid and clamps the duration; otherwise it delegates
 * to anchorConverter and clips the result to the end of the last media window. prepareAnchorInfo
 * then rewrites the whole map, trimming sequential loops against earlier entries and lifting the
 * layer of any entry that overlaps earlier entries sharing its order.
 */
package unnamed

class SoundAnchorResolver(
    private val anchorConverter: SoundSegmentResolver
) : SoundMetaConverter.AnchorConverter {
    override val isSortByOrder: Boolean = true

    override fun createAnchorInfo(
        anchorRequest: SoundMetaConverter.Request,
        contentIndex: Int,
        messageId: Long,
        videoDurationUs: Long?
    ): AnchorInfo {
        val soundContentsList = anchorRequest.getSoundContents(isSortByOrder)
        // An index outside the sorted list yields AnchorInfo.EMPTY.
        val soundContents = soundContentsList.getOrNull(contentIndex) ?: return AnchorInfo.EMPTY
        return if (soundContents.anchorSource != null && soundContents.anchorSource.valid) {
            val anchorInfo = anchorRequest.styleContentsAnchorStore?.findAnchorInfo(
                OverlayType.SOUND,
                contentIndex
            ) ?: AnchorInfo.EMPTY
            // Example: messageId 10,000,000, start 1,000,000 and end 2,000,000 give extract
            // 7,000,000 and playing 9,000,000.
            val extractAnchorDuration = messageId - soundContents.trim.endOffset.timeUs - soundContents.trim.startOffset.timeUs
            val playingAnchorDuration = messageId - soundContents.trim.startOffset.timeUs
            // Relative sources cap the playing span at the stored duration, while others cap the
            // stored duration at the extract span.
            if (soundContents.anchorSource.isRelativeDuration) {
                anchorInfo.copy(
                    durationUs = playingAnchorDuration.coerceAtMost(anchorInfo.durationUs)
                )
            } else {
                anchorInfo.copy(
                    durationUs = anchorInfo.durationUs.coerceAtMost(extractAnchorDuration)
                )
            }
        } else {
            val anchorInfo = anchorConverter.createAnchorInfo(
                anchorRequest,
                contentIndex,
                messageId,
                videoDurationUs
            )

            val windowEndUs = AnchorCalculator.lastWorldEndTimeUs(anchorRequest.mediaPlayInfoList)

            // Example: with a window end of 5 s, an anchor at 4 s lasting 3 s shrinks to 1 s, and
            // an anchor starting at 6 s becomes EMPTY.
            when {
                anchorInfo.startUs > windowEndUs -> {
                    AnchorInfo.EMPTY
                }

                anchorInfo.startUs + anchorInfo.durationUs > windowEndUs -> {
                    anchorInfo.copy(
                        durationUs = windowEndUs - anchorInfo.startUs
                    )
                }

                else -> {
                    anchorInfo
                }
            }
        }
    }

    override fun prepareAnchorInfo(
        anchorRequest: SoundMetaConverter.Request,
        anchorInfoMap: MutableMap<Int, AnchorInfo>
    ) {
        for ((index, anchorInfo) in anchorInfoMap) {
            val soundContents = anchorRequest.getSoundContents(isSortByOrder).getOrNull(index) ?: continue
            val soundContentOrder = soundContents.order
            // An empty media list gives 0, which is passed as the minimum duration.
            val endUs = anchorRequest.mediaPlayInfoList.lastOrNull()?.worldEndTimeUs ?: 0L
            var trimmedAnchorInfo = AnchorCalculator.findLoopingAnchor(
                anchorMap = anchorInfoMap,
                mediaPlayInfoKey = index,
                order = soundContentOrder,
                anchorInfo = anchorInfo,
                minimumDurationUs = endUs
            ) { anchorRequest.getSoundContents(isSortByOrder).getOrNull(it)?.order }
            val currentContentOrder = soundContents.order
            val seenOrders = mutableSetOf<Int>()

            for ((previewIndex, previewAnchorInfo) in anchorInfoMap) {
                // Stops at the first entry whose key is not below index, so later entries in
                // iteration order are never examined.
                if (previewIndex >= index) break

                if (!trimmedAnchorInfo.overlaps(previewAnchorInfo)) continue

                val previewContents = anchorRequest.getSoundContents(isSortByOrder)
                    .getOrNull(previewIndex)
                val previewOrder = previewContents?.order

                // An earlier entry with the same order that is adjacent is treated as a loop and
                // trimmed away; its layer is recorded only when trimBefore returns null.
                val isSequentialLoop = previewOrder != null &&
                    previewOrder == currentContentOrder &&
                    trimmedAnchorInfo.isAdjacent(previewAnchorInfo)

                if (isSequentialLoop) {
                    val trimmed = trimmedAnchorInfo.trimBefore(previewAnchorInfo)
                    if (trimmed != null) {
                        trimmedAnchorInfo = trimmed
                        continue
                    }
                }

                // An earlier entry's layer is its reassigned value if it has one, otherwise its
                // content order.
                val previewHierarchy = previewAnchorInfo.reorderLayerHierarchy
                    ?: anchorRequest.getSoundContents(isSortByOrder).getOrNull(previewIndex)?.order
                previewHierarchy?.let(seenOrders::add)
            }

            // Example: order 2 with seen layers {2, 3} moves to layer 4, while order 2 with seen
            // {3} stays at 2.
            val needsReorder = seenOrders.isNotEmpty() && currentContentOrder in seenOrders
            val reorderHierarchy = if (needsReorder) {
                generateSequence(currentContentOrder + 1) { it + 1 }
                    .first { it !in seenOrders }
            } else {
                currentContentOrder
            }
            // Null marks an entry whose layer is unchanged.
            trimmedAnchorInfo.reorderLayerHierarchy = if (reorderHierarchy != currentContentOrder) {
                reorderHierarchy
            } else {
                null
            }

            anchorInfoMap[index] = trimmedAnchorInfo
        }
    }
}
