/*
 * Resolves per-sticker anchor timing for the converter. getAnchorInfo picks an anchor for one
 * overlay, either from the request's anchor store or from the wrapped calculator clipped to the
 * end of the last media. prepareAnchors then walks the whole index-to-anchor map and adjusts each
 * entry for looping, for layer collisions with earlier entries and for a layer cap, writing each
 * result back in place. mapKeyframeTime and applyAnimation use an anchor to rescale keyframe times
 * and animation durations. The user sticker id set is read on the first request with a non-empty
 * path and kept for the life of the instance, even if later requests name another folder.
 */
package unnamed

import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.AnimationModel
import java.io.File

class StickerAnchorResolver(
    private val anchorConverter: StickerAnchorCalculator,
) : StickerMetaConverter.AnchorConverter {

    override val isEnabled = true

    /**
     * Null means not loaded yet; an empty set means loading ran but found no numeric names or no
     * directory.
     */
    private var stickerIds: MutableSet<Long>? = null

    private fun loadStickerIds(request: StickerMetaConverter.Request) {
        if (request.userStickerBasePath.isNotEmpty() && stickerIds == null) {
            stickerIds = mutableSetOf()
            // Only file names that parse as a Long count as ids, so a file named "1024" adds 1024
            // and "a.png" is skipped.
            File(request.userStickerBasePath)
                .takeIf { it.exists() && it.isDirectory }
                ?.let { dir ->
                    dir.listFiles().forEach { file ->
                        file.name.toLongOrNull()?.let { stickerIds!!.add(it) }
                    }
                }
        }
    }

    override fun mapKeyframeTime(
        request: StickerMetaConverter.Request,
        overlayIndex: Int,
        srcUs: Long,
        anchorInfo: AnchorInfo,
    ): Long {
        // An invalid anchor leaves the time unchanged, as do a missing overlay and a non-relative
        // anchor source.
        if (anchorInfo.isInvalid()) return srcUs
        val overlay = request.getStickerContents(isEnabled).getOrNull(overlayIndex) ?: return srcUs
        val isRelativeAnchor = overlay.anchorSource?.valid == true && overlay.anchorSource?.isRelativeDuration == true
        if (!isRelativeAnchor) return srcUs
        // The overlay's own duration, the source time and the anchor's duration go to
        // AnchorCalculator.scaleDuration.
        return AnchorCalculator.scaleDuration(overlay.duration.timeUs, srcUs, anchorInfo.durationUs)
    }

    override fun getAnchorInfo(
        request: StickerMetaConverter.Request,
        overlayIndex: Int,
    ): AnchorInfo {
        val overlay = request
            .getStickerContents(isEnabled)
            .getOrNull(overlayIndex) ?: return AnchorInfo.EMPTY

        // Loads the id set before the exclusion check below, which reads it.
        loadStickerIds(request)

        // 사용자 스티커 폴더에 있는 스티커는 앵커를 적용하지 않음
        if (stickerIds?.isNotEmpty() == true && stickerIds?.contains(overlay.stickerId) == true) {
            return AnchorInfo.EMPTY
        }

        // A valid anchor source uses the stored anchor, and a missing store or entry yields EMPTY
        // instead of falling back to the calculator.
        val anchorInfo = if (overlay.anchorSource?.valid == true) {
            // 앵커가 있으면 앵커 사용
            request.styleContentsAnchorStore
                ?.findAnchorInfo(OverlayType.STICKER, overlayIndex)
                ?: AnchorInfo.EMPTY
        } else {
            // 앵커가 없으면 기본 변환 결과를 마지막 미디어 끝 시간에 맞춤
            val source = anchorConverter.getAnchorInfo(request, overlayIndex)
            val end = AnchorCalculator.lastWorldEndTimeUs(request.mediaPlayInfoList)
            // With the last media ending at 10s, a start of 12s gives EMPTY, start 8s with
            // duration 5s is cut to 2s, and start 2s with duration 3s is kept; a start of exactly
            // 10s survives with zero duration.
            if (source.startUs > end) {
                AnchorInfo.EMPTY
            } else if (source.startUs + source.durationUs > end){
                source.copy(durationUs = end - source.startUs)
            } else {
                source
            }
        }
        return anchorInfo
    }

    override fun applyAnimation(
        request: StickerMetaConverter.Request,
        overlayIndex: Int,
        animationModel: AnimationModel,
        anchorInfo: AnchorInfo,
    ) {
        // Without an overlay or an anchor source the animation model is left untouched.
        val overlay = request.getStickerContents(isEnabled).getOrNull(overlayIndex) ?: return
        val anchorSource = overlay.anchorSource ?: return
        AnchorCalculator.applyAnchorDurations(
            templateIOS = request.templateMeta,
            anchorSource = anchorSource,
            anchorInfo = anchorInfo,
            animationModel = animationModel
        )
    }

    /**
     * Entries are replaced in place during iteration, so later indices compare against already
     * resolved predecessors rather than the raw input.
     */
    override fun prepareAnchors(request: StickerMetaConverter.Request, anchorInfoMap: MutableMap<Int, AnchorInfo>) {
        val overlays = request.getStickerContents(isEnabled)
        anchorInfoMap.forEach { (idx, anchor) ->
            val overlay = overlays.getOrNull(idx) ?: return@forEach
            val baseOrder = overlay.order

            val lastAnchor = request.mediaPlayInfoList.lastOrNull()
            // With no media the end time passed is 0.
            val adjusted = AnchorCalculator.findLoopingAnchor(anchorInfoMap, idx, baseOrder, anchor, lastAnchor?.worldEndTimeUs ?: 0L) { i ->
                overlays.getOrNull(i)?.order
            }

            // Reorder anchors at same hierarchy level + collision check
            // Uses reorderLayerHierarchy if already resolved, finds a free layer if needed
            var result = adjusted

            val baseHierarchy = overlay.order
            // Find a hierarchy that doesn't collide with any earlier anchored content
            var resolvedHierarchy = baseHierarchy

            // Collect hierarchies occupied by earlier anchored content that overlaps with current
            val occupiedHierarchies = anchorInfoMap.keys.asSequence()
                .takeWhile { it < idx }
                .filter { i -> result.overlaps(anchorInfoMap[i] ?: return@filter false) }
                .mapNotNull {
                    // If adjacent and same order → can be trimmed, not a collision
                    if (overlays.getOrNull(it)?.order == overlay.order && result.isAdjacent(anchorInfoMap[it] ?: return@mapNotNull null)) {
                        // A trimmed predecessor adds no occupied layer; if trimBefore returns null
                        // it still counts as a collision.
                        val trimmed = result.trimBefore(anchorInfoMap[it] ?: return@mapNotNull null)
                        if (trimmed != null) {
                            // Mark as "no collision" by storing the trimmed anchor
                            result = trimmed
                            return@mapNotNull null
                        }
                    }
                    (anchorInfoMap[it]?.reorderLayerHierarchy)
                        ?: overlays.getOrNull(it)?.order
                }.toSet()

            // If baseHierarchy collides, find the next free one
            if (occupiedHierarchies.isNotEmpty()) {
                // With base layer 2 and occupied layers {2, 3, 5}, the search tries 3 and then
                // stops at 4.
                if (resolvedHierarchy in occupiedHierarchies) {
                    var nextFree = resolvedHierarchy + 1
                    while (nextFree in occupiedHierarchies) nextFree++
                    resolvedHierarchy = nextFree
                }
            }

            // Null means the overlay keeps its own order; any earlier reassignment on this object
            // is cleared.
            if (resolvedHierarchy != baseHierarchy) {
                result.reorderLayerHierarchy = resolvedHierarchy
            } else {
                result.reorderLayerHierarchy = null
            }

            // If the counted anchors exceed the max layer count — exclude from anchor
            val maxHierarchy = TrimType.Decoration.maxHierarchy
            val overlappingCount = AnchorCalculator.countAnchors(anchorInfoMap, idx, result) { i -> overlays.getOrNull(i)?.order }
            // For example, with a cap of 3, a count of 4 drops the anchor entirely.
            if (overlappingCount > maxHierarchy) {
                result = AnchorInfo.EMPTY
            }

            anchorInfoMap[idx] = result
        }
    }
}
