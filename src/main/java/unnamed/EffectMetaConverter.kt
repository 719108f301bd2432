/*
 * Resolves time anchors for video effect items and assigns each a layer so that overlapping
 * effects fit a limited number of layers. createAnchorInfo builds one anchor per item index,
 * taking it from the style anchor store when the item's anchor source is valid, and otherwise from
 * the wrapped resolver clamped to the media end. prepareAnchors rewrites the map in place,
 * trimming adjacent same-order neighbours and lifting an item above layers already used by earlier
 * overlapping items. adjustAnchors reads the layer that prepareAnchors stores in
 * reorderLayerHierarchy, discards excess overlaps, compacts layers downward and re-inserts
 * discarded items where they fit.
 */
package unnamed

import android.util.Log
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.template.converter.model.AnchorTypeAlias
import unnamed.EffectMetaConverter2.Request

class EffectMetaConverter(private val anchorConverter: EffectPlacementResolver) : EffectMetaConverter2.AnchorConverter {

    /**
     * Passed to every getVideoEffectContents call, so the item index used by all three methods
     * refers to the same sorted list.
     */
    override val isSortEnabled: Boolean = true

    override fun createAnchorInfo(request: Request, index: Int): AnchorInfo {
        // An index past the end of the content list gives null here, and so an EMPTY anchor.
        val meta = request.getVideoEffectContents(isSortEnabled).getOrNull(index)
        if (meta == null) {
            return AnchorInfo.EMPTY
        }

        // A valid anchor source means the anchor comes from the style anchor store; a missing
        // store or a missing entry also yields EMPTY.
        if (meta.anchorSource != null && meta.anchorSource!!.valid) {
            return request.styleContentsAnchorStore?.findAnchorInfo(OverlayType.EFFECT, index)
                ?: AnchorInfo.EMPTY
        } else {
            // as-is anchor
            val anchorInfo = anchorConverter.createAnchorInfo(request, index)
            // Clamp against the end of the last media on the world timeline: with maxEndUs
            // 10_000_000, start 8_000_000 and duration 5_000_000 the duration becomes 2_000_000,
            // while a start of 10_000_001 gives EMPTY. A start exactly at maxEndUs is kept, with
            // any positive duration cut to zero.
            val maxEndUs = AnchorCalculator.lastWorldEndTimeUs(request.mediaPlayInfoList)
            return if (anchorInfo.startUs > maxEndUs) {
                //  anchor start time is out of media duration
                AnchorInfo.EMPTY
            } else if ((anchorInfo.startUs + anchorInfo.durationUs) > maxEndUs) {
                // anchor duration is longer than media duration
                anchorInfo.copy(
                    durationUs = maxEndUs - anchorInfo.startUs,
                )
            } else {
                anchorInfo
            }
        }
    }

    override fun prepareAnchors(
        request: Request,
        anchorInfo: MutableMap<Int, AnchorInfo>
    ) {
        val items = request.getVideoEffectContents(isSortEnabled)
        // Entries are handled in the map's iteration order, and later entries compare against
        // earlier rewritten ones, since anchorInfo[index] only replaces the value under an
        // existing key.
        anchorInfo.forEach { (index, info) ->
            val meta = items.getOrNull(index) ?: return@forEach

            // The looping-adjusted anchor uses the last media's world end as its minimum duration,
            // or 0 when there is no media; the overlap checks below test this anchor.
            var modified = AnchorCalculator.findLoopingAnchor(
                anchorMap = anchorInfo,
                mediaPlayInfoKey = index,
                order = meta.order,
                anchorInfo = info,
                minimumDurationUs = request.mediaPlayInfoList.lastOrNull()?.worldEndTimeUs ?: 0L,
                otherMetaOrder = { idx -> items.getOrNull(idx)?.order },
            )
            var currentOrder = meta.order
            var appliedOrder: Int? = null

            val orderedSet = mutableSetOf<Int>()
            // takeWhile stops at the first key not below index, in the map's iteration order. The
            // sequence is lazy, so each overlap test uses modified as already trimmed by an
            // earlier element.
            anchorInfo.asSequence()
                .takeWhile { (otherIndex, _) -> otherIndex < index }
                .filter { (_, other) -> modified.overlaps(other) }
                .forEach { (otherIndex, other) ->
                    val newAnchorInfo = if (items.getOrNull(otherIndex)?.order == meta.order && modified.isAdjacent(other)) {
                        modified.trimBefore(other)
                    } else {
                        null
                    }
                    if (newAnchorInfo != null) {
                        Log.d(TAG, "modifyOnEdgeIntersect $newAnchorInfo, metaOrder:${meta.order}")
                        modified = newAnchorInfo
                        return@forEach
                    }
                    // An earlier overlapping entry occupies its reordered layer if it has one,
                    // otherwise its item's meta order; entries with neither are ignored.
                    val priorOrder = other.reorderLayerHierarchy ?: items.getOrNull(otherIndex)?.order

                    priorOrder?.let { order ->
                        orderedSet.add(order)
                    }
                }

            // When the item's own order is taken, climb past the run of consecutive taken orders:
            // with order 2 and orderedSet {2, 3, 5} the loop stops at 3 and the applied order is
            // 4.
            if (orderedSet.isNotEmpty() && orderedSet.contains(currentOrder)) {
                while (orderedSet.contains(currentOrder + 1)) {
                    currentOrder++
                }
                currentOrder = currentOrder + 1
                appliedOrder = currentOrder
            }
            // A null here clears any layer left from an earlier pass, so an item without conflicts
            // falls back to its meta order in adjustAnchors.
            modified.reorderLayerHierarchy = appliedOrder
            anchorInfo[index] = modified
        }
    }

    override fun adjustAnchors(
        request: Request,
        anchorInfo: MutableMap<Int, AnchorInfo>
    ): Map<Int, AnchorInfo> {
        val maxHierarchy = TrimType.Effect.maxHierarchy
        // dpHierarchy is the number of usable layers, 0 through maxHierarchy.
        val dpHierarchy = maxHierarchy + 1
        val effectItems = request.getVideoEffectContents(isSortEnabled)

        val results = mutableMapOf<Int, AnchorInfo>()
        val anchorInfos = mutableListOf<ReorderInfo>()
        // Items that are missing or whose anchor is invalid are settled as EMPTY now and take no
        // part in layering.
        for ((index, anchor) in anchorInfo) {
            val item = effectItems.getOrNull(index)
            if (item != null && !anchor.isInvalid()) {
                anchorInfos.add(
                    ReorderInfo(
                        index,
                        anchor,
                        metaOrder = item.order,
                        anchorTypeAlias = AnchorTypeAlias.from(item.anchorSource)
                    )
                )
            } else {
                results[index] = AnchorInfo.EMPTY
            }
        }

        // pre process
        for (listIndex in anchorInfos.indices) {
            // overlap count is over the dp limit, discard removable
            if (anchorInfos.countDistinctOrders() <= dpHierarchy) {
                // Ends the whole pass once countDistinctOrders is no more than dpHierarchy.
                break
            }
            val current = anchorInfos[listIndex]

            while (true) {
                // The group is every non-discarded entry overlapping current; something is removed
                // only while it spans more than dpHierarchy distinct layers.
                val overlappingAnchors = anchorInfos.findOverlapping(current)
                if (overlappingAnchors.distinctBy { it.order }.size <= dpHierarchy) {
                    // resolvable overlap
                    break
                }
                // The entry with the highest anchorTypeAlias priority is discarded first; among
                // equal priorities the later one in the list goes, because the stable sort is
                // reversed. applyOverlap then refills the layer it left.
                val removable = overlappingAnchors.discardRemovable()
                if (removable != null) {
                    val removedOrder = removable.order
                    removable.order = ORDER_DISCARD
                    anchorInfos.applyOverlap(removedOrder)
                }

                // Once current itself is discarded there is nothing left to resolve for it;
                // otherwise the loop repeats with the smaller group.
                if (current === removable) {
                    break
                }
            }
        }

        // filling the bottom empty space
        for (order in 0 until dpHierarchy) {
            val validCount = if (anchorInfos.isEmpty()) {
                0
            } else {
                anchorInfos.count { it.order == order }
            }
            // Compacts layers downward: with dpHierarchy 4 and used orders {1, 3}, order 0 takes
            // the entries of 1, then order 1 takes those of 3, leaving {0, 1}. Discarded entries
            // at -1 are never moved here.
            if (validCount <= 0) {
                val nextNonEmptyOrder = anchorInfos.filter { it.order >= order }
                    .map { it.order }
                    .distinct()
                    .minOrNull()

                // if available order, replace
                if (nextNonEmptyOrder != null) {
                    anchorInfos.filter { it.order == nextNonEmptyOrder }
                        .forEach { it.order = order }
                }
            }
        }

        // fill the discard list
        for (order in 0 until dpHierarchy) {
            // A discarded entry may return only at a layer at or above its meta order, lowest
            // priority first, and only where nothing already on that layer overlaps it; the layer
            // is re-read for each candidate, so earlier returns block later ones.
            anchorInfos.filter { it.order == ORDER_DISCARD && order >= it.metaOrder }
                .sortedBy { it.anchorTypeAlias.priority }
                .forEach { discard ->
                    val overlapValidSet = anchorInfos.filter { it.order == order }
                    val overlap = overlapValidSet.findOverlapping(discard)
                    if (overlap.isEmpty()) {
                        Log.d(TAG, "add discarded effect. order:$order, info:$discard")
                        discard.order = order
                    }
                }
        }

        // Each item's final layer travels in its AnchorInfo's reorderLayerHierarchy; entries still
        // at ORDER_DISCARD come out EMPTY.
        anchorInfos.forEach { info ->
            if (info.order < 0) {
                results[info.itemIndex] = AnchorInfo.EMPTY
            } else {
                results[info.itemIndex] = info.anchorInfo
            }
        }

        return results
    }

    /**
     * Holds the same AnchorInfo object as the input map, so setting order also changes the layer
     * stored on the caller's anchors.
     */
    private data class ReorderInfo(
        val itemIndex: Int,
        val anchorInfo: AnchorInfo,
        val metaOrder: Int,
        val anchorTypeAlias: AnchorTypeAlias,
    ) {
        // the reordered layer is kept on the anchor info, falling back to the meta order
        var order: Int
            get() = anchorInfo.reorderLayerHierarchy ?: metaOrder
            set(value) {
                anchorInfo.reorderLayerHierarchy = value
            }
    }

    companion object {
        private const val TAG = "EffectMetaConverter"
        /**
         * A negative order marks an entry as discarded; every helper below treats order < 0 as not
         * placed.
         */
        private const val ORDER_DISCARD = -1

        /**
         * distinct() compares whole data-class records, so this counts distinct non-discarded
         * entries, not distinct order values.
         */
        private fun List<ReorderInfo>.countDistinctOrders(): Int {
            return filter { it.order >= 0 }
                .distinct()
                .size
        }

        private fun List<ReorderInfo>.findOverlapping(
            newInfo: ReorderInfo
        ): List<ReorderInfo> {
            return filter { it.order >= 0 }
                .filter { it.anchorInfo.overlaps(newInfo.anchorInfo) }
        }

        /**
         * Returns null only for an empty list.
         */
        private fun List<ReorderInfo>.discardRemovable(): ReorderInfo? {
            return sortedBy { it.anchorTypeAlias.priority }
                .reversed()
                .firstOrNull()
        }

        /**
         * After an entry leaves layer order, pulls back non-discarded entries whose meta order is
         * that layer. Each returns only if it overlaps nothing already there, including entries
         * pulled back just before it; the filtered lists serve only this side effect.
         */
        private fun List<ReorderInfo>.applyOverlap(order: Int) {
            filter { it.order == order }
                .also { list ->
                    list.filter { it.order >= 0 }.toMutableList().also { addList ->
                        filter { it.order >= 0 && it.metaOrder == order }
                            .forEach { infoData ->
                                if (addList.none { it.anchorInfo.overlaps(infoData.anchorInfo) }) {
                                    infoData.order = order
                                    addList.add(infoData)
                                }
                            }
                    }
                }
        }
    }
}
