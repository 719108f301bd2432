/*
 * Collects style items per overlay type together with their computed anchors, then marks
 * conflicting ones as excluded before lookups. addStyleContents fills a type-keyed map kept in
 * insertion order. resolveExclusions compares each outro or looping entry against all the others
 * and flags it on overlap. findAnchorInfo and countMatching then read the result, so exclusions
 * only show up in lookups after resolveExclusions has run.
 */
package unnamed

import android.util.Log

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.ProjectAnchorSourceModelIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel

class StyleContentsManager {
    companion object {
        val TAG: String = "ov0"
    }

    data class StyleContentsInfo(
        val contentsType: OverlayType,
        val itemIndex: Int,
        val itemOrder: Int,
        var anchorInfo: AnchorInfo,
        var exclude: Boolean,
        var looped: Boolean = false
    ) {
        /**
         * Only this entry can be flagged. An entry that is already excluded is left as is, other's
         * own exclude flag is never consulted, and overlaps that are merely adjacent never count.
         */
        fun excludeIfIntersects(other: StyleContentsInfo) {
            if (exclude) return
            if (anchorInfo.overlaps(other.anchorInfo) && !anchorInfo.isAdjacent(other.anchorInfo)) {
                if (anchorInfo.typeAlias.excludeOnIntersect(other.anchorInfo.typeAlias)) {
                    exclude = true
                } else if (contentsType == other.contentsType) {
                    if (itemOrder == other.itemOrder) {
                        if (anchorInfo.typeAlias.excludeOnSameOrderIntersect(other.anchorInfo.typeAlias)) {
                            exclude = true
                        }
                    }
                }
                if (exclude) {
                    Log.d(TAG, "exclude itemType:$contentsType, index:$itemIndex, order:$itemOrder, anchorInfo:$anchorInfo")
                }
            }
        }
    }
    private val contentsMap = LinkedHashMap<OverlayType, MutableList<StyleContentsInfo>>()

    fun addStyleContents(
        templateIOS: TemplateIOS,
        styleContentsType: OverlayType,
        itemIndex: Int,
        itemOrder: Int,
        sourceModel: ProjectAnchorSourceModelIOS?,
        mediaPlayInfoList: List<MediaPlayInfo>,
        trackModels: List<TemplateTrackModel>
    ) {
        // The type's list is created even when sourceModel is null, so the type appears in the map
        // with no entries.
        if (!contentsMap.containsKey(styleContentsType)) {
            contentsMap[styleContentsType] = mutableListOf()
        }
        sourceModel?.let {
            val anchorInfo =
                try {
                    AnchorCalculator.calcTrackAnchorInfo(
                        templateIOS,
                        mediaPlayInfoList,
                        trackModels,
                        it,
                        DurationMapper
                    )
                } catch (t: Throwable) {
                    // A failed anchor calculation does not drop the entry; it is stored with
                    // AnchorInfo.EMPTY.
                    t.printStackTrace()
                    AnchorInfo.EMPTY
                }
            contentsMap[styleContentsType]!!.add(
                StyleContentsInfo(
                    contentsType = styleContentsType,
                    itemIndex = itemIndex,
                    itemOrder = itemOrder,
                    anchorInfo = anchorInfo,
                    exclude = false
                )
            )
        }
    }

    fun countMatching(filter: (StyleContentsInfo) -> Boolean): Int =
        contentsMap.values.flatten().count { filter(it) }

    /**
     * Supplies each media item's duration, excluding transitions, to the anchor calculation.
     */
    object DurationMapper : (MediaPlayInfo) -> Long {
        override fun invoke(mediaInfo: MediaPlayInfo): Long = mediaInfo.durationWithoutTransition
    }

    fun resolveExclusions() {
        // Only outro or looping entries can be excluded here; all other entries serve only as
        // overlap references.
        contentsMap.values.flatten()
            .filter { info -> info.anchorInfo.typeAlias.isOutro || info.anchorInfo.typeAlias.isLooping }
            .forEach { info ->
                contentsMap.values.flatten()
                    .filter { it !== info }
                    .forEach { other ->
                        info.excludeIfIntersects(other)
                        // This returns from the inner lambda only, so the remaining entries are
                        // still visited, but excludeIfIntersects returns at once for an entry that
                        // is already excluded.
                        if (info.exclude) return@forEach
                    }
            }
    }

    /**
     * Returns AnchorInfo.EMPTY when the type is unknown, the index is absent or every match is
     * excluded.
     */
    fun findAnchorInfo(styleContentsType: OverlayType, itemIndex: Int): AnchorInfo {
        contentsMap[styleContentsType]?.let { list ->
            val contents = list.firstOrNull { it.itemIndex == itemIndex && !it.exclude }
            if (contents != null) {
                return contents.anchorInfo
            }
        }
        return AnchorInfo.EMPTY
    }
}
