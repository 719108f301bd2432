/*
 * Works out each pip's start time and duration on the timeline, then adjusts it against anchors
 * already worked out in the same layer order. getAnchorInfo caches each result in anchorInfos, so
 * only pips computed earlier are compared and call order changes the outcome. Adjacent anchors are
 * trimmed; overlapping effect sources are trimmed too, unless the trim leaves an invalid anchor
 * and reorderPip finds a free layer, in which case the pip keeps its span and changes layer. The
 * key-frame, preparation and animation hooks defer to the interface defaults.
 */
package unnamed

import android.util.Log
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.template.converter.model.AnchorTypeAlias
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.data.template.converter.model.TrackType
import com.quavetia.stuckyi.extension.rangesOverlap
import com.quavetia.stuckyi.media.model.AnimationModel
import kotlin.ranges.LongRange

class PipAnchorConverter : PipMetaConverter.AnchorConverter {
    private var enabled: Boolean = false
    private val anchorInfos = mutableMapOf<Int, AnchorInfo>()
    /**
     * Built lazily by reorderPip on its first call and never rebuilt; reorders update the stored
     * order in place.
     */
    private val orderInfos = mutableMapOf<Int, OrderInfo>()

    override fun isSortByOrder(): Boolean {
        return enabled
    }

    override fun convertKeyFrameTime(
        request: PipMetaConverter.Request,
        index: Int,
        timeUs: Long,
        anchorInfo: AnchorInfo
    ): Long {
        return super.convertKeyFrameTime(request, index, timeUs, anchorInfo)
    }

    override fun prepareAnchors(
        request: PipMetaConverter.Request,
        anchorInfoMap: MutableMap<Int, AnchorInfo>
    ) {
        super.prepareAnchors(request, anchorInfoMap)
    }

    override fun applyAnimation(
        request: PipMetaConverter.Request,
        pipIndex: Int,
        animationModel: AnimationModel,
        anchorInfo: AnchorInfo
    ) {
        super.applyAnimation(request, pipIndex, animationModel, anchorInfo)
    }

    override fun getAnchorInfo(request: PipMetaConverter.Request, index: Int): AnchorInfo {
        // A missing pip or anchor time yields AnchorInfo.EMPTY, which is not cached.
        val pipContent = request.getPipContents(isSortByOrder()).getOrNull(index) ?: return AnchorInfo.EMPTY
        val anchorTime = computeAnchorTime(request, index) ?: return AnchorInfo.EMPTY
        var anchorInfo = AnchorInfo(anchorTime, pipContent.sourceTimeDurationAppliedSpeed, null, AnchorTypeAlias.NONE)

        // Pips in other layer orders, or whose index no longer resolves, never constrain this one.
        for ((otherIndex, anchor) in anchorInfos) {
            val otherPipContent = request.getPipContents(isSortByOrder()).getOrNull(otherIndex)
            if (otherPipContent == null || otherPipContent.order != pipContent.order) {
                continue
            }
            if (anchorInfo.isAdjacent(anchor)) {
                // A null trim keeps the current anchor and moves on to the effect-source check.
                anchorInfo = anchorInfo.trimBefore(anchor) ?: anchorInfo
            }
            if (otherPipContent.isEffectSource == true && pipContent.isEffectSource == true) {
                if (anchorInfo.isAdjacent(anchor)) {
                    // Here a null trim skips the rest of this anchor instead of keeping the
                    // untrimmed one.
                    anchorInfo = anchorInfo.trimBefore(anchor) ?: continue
                } else if (anchorInfo.overlaps(anchor)) {
                    val trimmed = anchorInfo.trimAfter(anchor) ?: continue
                    if (trimmed.isInvalid()) {
                        // A free layer moves the pip up instead of trimming it
                        val reorder = reorderPip(request, index)
                        if (reorder != null) {
                            // The untrimmed span is kept and only the layer changes; if no layer
                            // is free, the invalid trim is applied.
                            anchorInfo.reorderLayerHierarchy = reorder
                            continue
                        }
                    }
                    anchorInfo = trimmed
                }
            }
        }
        anchorInfos[index] = anchorInfo
        Log.d("TemplatePipConverter",
            "pipIndex:$index, anchorInfo:$anchorInfo"
        )
        return anchorInfo
    }

    private fun computeAnchorTime(request: PipMetaConverter.Request, index: Int): Long? {
        val pipContent = request.getPipContents(isSortByOrder()).getOrNull(index) ?: return null
        // indexOfFirst gives -1 when no track matches, and getOrNull(-1) then yields null.
        val trackIndex = request.getTrackModels().indexOfFirst { it.trackKey == pipContent.anchorTrackKey }
        val mediaPlayInfo = request.getMediaPlayInfos().getOrNull(trackIndex) ?: return null
        // The cast throws if the base-position model is not a TemplateTrackModel.
        val holderModel = request.getTrackModelFunction()(trackIndex, TrackPosition.BASE) as TemplateTrackModel

        val anchorTime = when (holderModel.trackType) {
            // On LOCKED tracks the anchor scales by playback speed: 2,000,000 us at speed 2.0
            // becomes 1,000,000 us.
            TrackType.LOCKED -> (pipContent.anchorTime.timeUs / mediaPlayInfo.speed).toLong()
            else -> pipContent.anchorTime.timeUs
        }
        val startOffsetUs =
            (mediaPlayInfo.offsetTimeUs - mediaPlayInfo.halfLeftTransitionDuration).coerceAtLeast(0)
        return anchorTime + startOffsetUs
    }

    private fun reorderPip(request: PipMetaConverter.Request, pipIndex: Int): Int? {
        if (orderInfos.isEmpty()) {
            request.getPipContents(isSortByOrder()).forEachIndexed { index, pipContentInfo ->
                computeAnchorTime(request, index)?.let { anchorTime ->
                    orderInfos[index] = OrderInfo(anchorTime..anchorTime + pipContentInfo.sourceTimeDurationAppliedSpeed, pipContentInfo.order)
                }
            }
        }
        // Candidate layers 0 through maxHierarchy inclusive; remove takes an element here, not an
        // index.
        val orders = mutableListOf<Int>().apply { for (i in 0 until TrimType.Pip.maxHierarchy + 1) add(i) }
        val orderInfo = orderInfos[pipIndex] ?: return null
        orderInfos.forEach { (index, anchor) ->
            if (index == pipIndex) {
                return@forEach
            }
            // Every other pip whose inclusive range overlaps this one claims its layer, with no
            // same-order filter as in getAnchorInfo.
            if (anchor.anchorRange.rangesOverlap(orderInfo.anchorRange)) {
                orders.remove(anchor.order)
            }
        }
        // Lowest free layer wins: if overlapping pips hold layers 0 and 1, the result is 2; null
        // when all are taken or the pip had no anchor time.
        val reorder = orders.firstOrNull()
        return reorder?.also { the ->
            Log.d(TAG,
                "reorder pipIndex:$pipIndex, before:${orderInfos[pipIndex]!!.order}, reorder:$the, anchorRange:${orderInfos[pipIndex]!!.anchorRange}"
            )
            // Storing the new layer makes later reorders treat it as taken by this pip.
            orderInfos[pipIndex]!!.order = the
        }
    }

    private class OrderInfo(
        val anchorRange: LongRange,
        var order: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OrderInfo) return false

            if (anchorRange != other.anchorRange) return false
            if (order != other.order) return false

            return true
        }

        override fun hashCode(): Int {
            var result = anchorRange.hashCode()
            result = 31 * result + order
            return result
        }

        override fun toString(): String {
            return "OrderInfo(anchorRange=$anchorRange, order=$order)"
        }
    }

    companion object {
        private const val TAG = "bw0"
    }
}
