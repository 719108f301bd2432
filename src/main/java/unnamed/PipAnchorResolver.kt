/*
 * Works out anchor timing for picture-in-picture contents of a Request, found by index in the list
 * getPipContents returns for isSortByOrder(), which is always true here. getAnchorInfo derives a
 * content's anchor window. prepareAnchors rewrites each map entry through
 * AnchorCalculator.findLoopingAnchor. convertKeyFrameTime and applyAnimation then use the
 * resulting AnchorInfo to rescale key-frame times and animation durations. Contents without a
 * valid anchor source take the wrapped anchorConverter's anchor, clipped to the end time of the
 * last media play info.
 */
package unnamed

import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.data.template.converter.model.TimeRange
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationModel
import unnamed.PipMetaConverter.AnchorConverter
import unnamed.PipMetaConverter.Request

class PipAnchorResolver(
    private val anchorConverter: PipAnchorConverter,
) : AnchorConverter {

    /**
     * This is fixed at true, so every content lookup in this class passes the same flag.
     */
    private val enabled = true

    override fun isSortByOrder(): Boolean = enabled

    override fun convertKeyFrameTime(
        request: Request,
        index: Int,
        timeUs: Long,
        anchorInfo: AnchorInfo,
    ): Long {
        // An invalid anchor keeps the original time, as do an index with no content and a null
        // anchor source.
        if (anchorInfo.isInvalid()) return timeUs
        val content = request.getPipContents(isSortByOrder()).getOrNull(index) ?: return timeUs
        val anchorSource = content.anchorSource ?: return timeUs
        // Only valid, relative-duration anchors rescale the offset, from the content's
        // speed-adjusted source duration to the anchor's duration. Absolute anchors keep the time
        // as given.
        if (anchorSource.valid && anchorSource.isRelativeDuration) {
            return AnchorCalculator.scaleDuration(
                scaleMainDuration = content.sourceTimeDurationAppliedSpeed,
                targetOffsetUs = timeUs,
                scaleTargetDuration = anchorInfo.durationUs
            )
        }
        return timeUs
    }

    override fun prepareAnchors(
        request: Request,
        anchorInfoMap: MutableMap<Int, AnchorInfo>
    ) {
        // Indices with no content keep their entry. Other entries are replaced in the same map
        // that is passed to findLoopingAnchor, so later iterations see the entries already
        // resolved.
        anchorInfoMap.forEach { (index, anchorInfo) ->
            val pipContent = request.getPipContents(isSortByOrder()).getOrNull(index)
                ?: return@forEach
            val inputOrder = pipContent.order
            // The end of the last media play info, or 0 when there is none, is passed as the
            // minimum duration. Other indices' orders are read through the same content list.
            val resolvedAnchorInfo = AnchorCalculator.findLoopingAnchor(
                anchorMap = anchorInfoMap,
                mediaPlayInfoKey = index,
                order = inputOrder,
                anchorInfo = anchorInfo,
                minimumDurationUs = request.getMediaPlayInfos().lastOrNull()?.worldEndTimeUs ?: 0L,
                otherMetaOrder = { idx -> request.getPipContents(isSortByOrder()).getOrNull(idx)?.order }
            )
            anchorInfoMap[index] = resolvedAnchorInfo
        }
    }

    override fun applyAnimation(
        request: Request,
        index: Int,
        animationModel: AnimationModel,
        anchorInfo: AnchorInfo
    ) {
        val content = request.getPipContents(isSortByOrder()).getOrNull(index) ?: return
        val anchorSource = content.anchorSource ?: return
        AnchorCalculator.applyAnchorDurations(
            request.getTemplateMeta(),
            anchorSource,
            anchorInfo,
            animationModel,
            skip = { animationData, originAnchorInfo ->
                when (animationData.actionType) {
                    // The predicate is false only for Loop, FrameIn and FrameOut when the resolved
                    // duration is shorter than the original anchor's. Every other action type
                    // yields true.
                    AnimationActionType.Loop,
                    AnimationActionType.FrameIn,
                    AnimationActionType.FrameOut -> anchorInfo.durationUs >= originAnchorInfo.durationUs

                    else -> true
                }
            }
        )
    }

    /**
     * A valid anchor source takes the stored PIP anchor and caps its duration. Otherwise the
     * delegate's anchor is clipped to the last media end time.
     */
    override fun getAnchorInfo(request: Request, index: Int): AnchorInfo {
        val content = request.getPipContents(isSortByOrder()).getOrNull(index) ?: return AnchorInfo.EMPTY
        val anchorSource = content.anchorSource
        if (anchorSource != null && anchorSource.valid) {
            val lastWorldEndTime =
                request.getMediaPlayInfos().lastOrNull()?.worldEndTimeUs ?: 0L
            // Image tracks use this whole range, from 0 to the last media end time, as their media
            // duration.
            val worldTimeRange =
                TimeRange(0, lastWorldEndTime, 0, lastWorldEndTime)
            val anchorInfo = request.getStyleContentsAnchorStore()?.findAnchorInfo(
                OverlayType.PIP,
                index
            ) ?: AnchorInfo.EMPTY

            var anchorDuration = content.sourceTimeDurationAppliedSpeed
            val trackContent = request.getPipContents(isSortByOrder()).getOrNull(index)?.trackContentsIOS
            // Look the track up by identity first, then by its key
            val trackIndex = request.getPipTrackContents().indexOfFirst { it === trackContent }.takeIf { it > -1 }
                ?: request.getPipTrackContents().indexOfFirst { it.trackKey == trackContent?.trackKey }
            // When no track matches, the anchor duration stays the content's speed-adjusted source
            // duration.
            if (trackIndex > -1) {
                val trackModel = request.getTrackModelFunction()(trackIndex, TrackPosition.PIP)
                // A null or empty path skips media probing.
                val trackSelectedPath = trackModel.selectedPath.takeIf { it.isNullOrEmpty().not() }
                if (trackSelectedPath != null) {
                    // For non-image media the raw duration times 1000, minus the source start, is
                    // divided by speed, with 1 used when speed is null. For example, raw 10,000
                    // gives 10,000,000; minus a start of 2,000,000 gives 8,000,000; at speed 2
                    // that is 4,000,000. Any failure while probing yields null, which keeps the
                    // earlier duration.
                    val mediaDurationUs = when (trackModel.type) {
                        MediaItemType.IMAGE -> worldTimeRange.durationUs
                        else -> runCatching {
                            (MediaCodecHelper.getRawDuration(FileUri.getOrCreate(trackSelectedPath).uri) * 1000L)
                                .minus(content.sourceTimeStart.timeUs)
                                .let { (it / (content.speed ?: 1F)).toLong() }
                        }.getOrNull()
                    }
                    if (mediaDurationUs != null) {
                        anchorDuration = mediaDurationUs
                    }
                }
            }

            // Relative anchors take the smaller of the measured duration and the stored anchor
            // duration, e.g. 4,000,000 against 5,000,000 gives 4,000,000. Absolute anchors instead
            // cap the stored duration by the speed-adjusted source duration.
            return if (anchorSource.isRelativeDuration) {
                anchorInfo.copy(
                    durationUs = anchorDuration.coerceAtMost(anchorInfo.durationUs)
                )
            } else {
                anchorInfo.copy(
                    durationUs = anchorInfo.durationUs.coerceAtMost(content.sourceTimeDurationAppliedSpeed)
                )
            }
        } else {
            // With a last end time of 10,000,000, a start of 11,000,000 gives EMPTY. A start of
            // 8,000,000 with a duration of 5,000,000 is cut to a duration of 2,000,000.
            val original = anchorConverter.getAnchorInfo(request, index)
            val lastTime = AnchorCalculator.lastWorldEndTimeUs(request.getMediaPlayInfos())
            return if (original.startUs > lastTime) {
                AnchorInfo.EMPTY
            } else if (original.startUs + original.durationUs > lastTime) {
                original.copy(durationUs = lastTime - original.startUs)
            } else {
                original
            }
        }
    }
}
