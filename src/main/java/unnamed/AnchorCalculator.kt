/*
 * Computes anchor time ranges for template animations and rescales animation durations to fit
 * them. applyAnchorDurations derives the template's own anchor from its base tracks and scales
 * each animation by how the given anchor's length compares to it. calcTrackAnchorInfo builds an
 * anchor from the media play infos and then passes it to findTrackAnchor, which moves the anchor's
 * start or end when it falls inside a transition region. findLoopingAnchor and countAnchors
 * compare one anchor with the others in an anchor map keyed by media play info key, using a
 * callback to look up each key's order. The object keeps no state between calls.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.template.converter.model.AnchorTypeAlias
import com.quavetia.stuckyi.data.template.converter.model.ProjectAnchorSourceModelIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TimeRange
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel

object AnchorCalculator {

    /**
     * 템플릿 기준 앵커 대비 [anchorInfo] 길이의 비율로 애니메이션 지속 시간을 조정한다.
     */
    fun applyAnchorDurations(
        templateIOS: TemplateIOS,
        anchorSource: ProjectAnchorSourceModelIOS,
        anchorInfo: AnchorInfo,
        animationModel: AnimationModel,
        skip: (AnimationData, AnchorInfo) -> Boolean = { animation, _ -> animation.isLoop() },
    ) {
        // An invalid target anchor leaves every animation unchanged.
        if (anchorInfo.isInvalid()) return

        // An explicit track key wins, then the last base track when useLastTrackDuration is set; a
        // key with no matching track gives null, which becomes duration 0 below.
        val anchorTrack = if (anchorSource.anchorTrackKey != null) {
            templateIOS.baseTrackContents.find { it.trackKey == anchorSource.anchorTrackKey }
        } else if (anchorSource.useLastTrackDuration) {
            templateIOS.baseTrackContents.lastOrNull()
        } else {
            null
        }

        val lastTrackTrimAppliedDuration = anchorTrack?.trimAppliedDuration ?: 0L
        val anchor = anchorSource.calcAnchorInfo(
            worldTimeRange = TimeRange(
                startUs = 0L,
                endUs = templateIOS.worldDurationUs,
                minTimeUs = 0L,
                maxTimeUs = Long.MAX_VALUE,
            ),
            trackTimeRange = if (lastTrackTrimAppliedDuration == 0L) {
                // A zero trimmed duration, including the case with no anchor track, is passed as
                // EMPTY rather than as a zero-length range.
                TimeRange.EMPTY
            } else {
                TimeRange(
                    startUs = 0L,
                    endUs = lastTrackTrimAppliedDuration,
                    minTimeUs = 0L,
                    maxTimeUs = Long.MAX_VALUE,
                )
            },
        ) {
            // The fallback value is world duration minus the trimmed length of the second-to-last
            // base track; with fewer than two tracks the index is -1 or less, getOrNull returns
            // null and 0 is used.
            val secondToTheLastTrack = templateIOS.baseTrackContents
                .getOrNull(templateIOS.baseTrackContents.lastIndex - 1)
            if (secondToTheLastTrack != null) {
                templateIOS.worldDurationUs - secondToTheLastTrack.trimAppliedDuration
            } else {
                0L
            }
        }

        // The template anchor is checked here too because its duration is the divisor below; by
        // default looping animations are skipped.
        animationModel.animationList.forEach { animation ->
            if (skip(animation, anchor) || anchor.isInvalid()) return@forEach

            // Example: a 500,000 us animation over a 2,000,000 us template anchor gives ratio
            // 0.25, so a 4,000,000 us target anchor yields 1,000,000 us, raised to minDuration if
            // smaller.
            val originRatio = animation.duration.toDouble() / anchor.durationUs
            val changedDuration = (anchorInfo.durationUs * originRatio).toLong()
                .coerceAtLeast(AnimationModel.minDuration)

            animation.changeDuration(changedDuration)
        }
    }

    /**
     * 트랜지션 구간에 걸친 트랙 앵커의 AnchorInfo를 구한다.
     *
     * @return 트랙 앵커가 아니거나 조정할 구간이 없으면 null
     */
    fun findTrackAnchor(
        templateIOS: TemplateIOS,
        anchorInfo: AnchorInfo,
        anchorSource: ProjectAnchorSourceModelIOS,
        mediaPlayInfoList: List<MediaPlayInfo>,
        trackModels: List<TemplateTrackModel>,
    ): AnchorInfo? {
        if (!anchorSource.isTrackAnchor) return null

        var startTrackAnchorInfo: AnchorInfo? = null
        // The callback's argument is used as an index into mediaPlayInfoList; if it runs more than
        // once, the last assignment wins.
        templateIOS.endInTransitionRange(anchorSource) {
            val mediaPlayInfo = mediaPlayInfoList.getOrNull(it) ?: return@endInTransitionRange
            // The item with the highest order uses worldEndTimeUs and every other item uses
            // visibleWorldEndTimeUs; maxOf cannot see an empty list here because getOrNull already
            // returned an item.
            val endTime = if (mediaPlayInfo.order == mediaPlayInfoList.maxOf { info -> info.order }) {
                mediaPlayInfo.worldEndTimeUs
            } else {
                mediaPlayInfo.visibleWorldEndTimeUs
            }
            // The start stays the same and the end moves to that track's end time.
            startTrackAnchorInfo = anchorInfo.copy(
                durationUs = endTime - anchorInfo.startUs
            )
        }
        startTrackAnchorInfo?.let { return it }

        var endTrackAnchorInfo: AnchorInfo? = null
        templateIOS.startInTransitionRange(anchorSource) {
            // The base-track index is aligned from the end of the media list, e.g. base lastIndex
            // 4, media lastIndex 2, track 3 maps to 2 - (4 - 3) = 1; negative results give null.
            val index = mediaPlayInfoList.lastIndex - (templateIOS.baseTrackContents.lastIndex - it)
            val mediaPlayInfo = mediaPlayInfoList.getOrNull(index) ?: return@startInTransitionRange
            val startTime = if (mediaPlayInfo.order == mediaPlayInfoList.maxOf { info -> info.order }) {
                mediaPlayInfo.worldEndTimeUs
            } else {
                mediaPlayInfo.visibleWorldEndTimeUs
            }
            // The end stays fixed and the start moves to the track's end time.
            endTrackAnchorInfo = anchorInfo.copy(
                startUs = startTime,
                durationUs = anchorInfo.endUs - startTime
            )
        }
        endTrackAnchorInfo?.let { return it }

        // indexOfFirst gives -1 when no key matches, so the scan then starts at -1, where
        // getOrNull yields null and the item is rejected.
        val trackIndex =
            trackModels.indexOfFirst { track -> track.trackKey == anchorSource.anchorTrackKey }

        (trackIndex..mediaPlayInfoList.lastIndex).find { i ->
            val mediaPlayInfo = mediaPlayInfoList.getOrNull(i) ?: return@find false
            val endTime = if (mediaPlayInfo.order == mediaPlayInfoList.maxOf { info -> info.order }) {
                mediaPlayInfo.worldEndTimeUs
            } else {
                mediaPlayInfo.visibleWorldEndTimeUs
            }

            // Items with no transition on either side can never match.
            if (mediaPlayInfo.halfRightTransitionDuration == 0L && mediaPlayInfo.halfLeftTransitionDuration == 0L) {
                return@find false
            }

            // This matches when an adjustable start lies within the left half-transition that
            // follows a positive visible offset.
            if (mediaPlayInfo.visibleOffsetTime > 0
                && anchorInfo.typeAlias.isStartAdjustable
                && mediaPlayInfo.visibleOffsetTime <= anchorInfo.startUs
                && anchorInfo.startUs <= (mediaPlayInfo.visibleOffsetTime + mediaPlayInfo.halfLeftTransitionDuration)
            ) {
                return@find true
            }

            // Otherwise it matches when the anchor end lies between the track's end time and its
            // visible offset plus its duration without transitions.
            val worldEndTime =
                mediaPlayInfo.visibleOffsetTime + mediaPlayInfo.durationWithoutTransition
            return@find endTime <= anchorInfo.endUs && anchorInfo.endUs <= worldEndTime
        }?.let { i ->
            val mediaPlayInfo = mediaPlayInfoList.getOrNull(i) ?: return null
            val endTime = if (mediaPlayInfo.order == mediaPlayInfoList.maxOf { info -> info.order }) {
                mediaPlayInfo.worldEndTimeUs
            } else {
                mediaPlayInfo.visibleWorldEndTimeUs
            }
            var adjustedAnchorInfo = anchorInfo
            // The same test is repeated so the start can be snapped to visibleOffsetTime while the
            // end is kept, e.g. offset 1,000,000, start 1,200,000, duration 800,000 becomes start
            // 1,000,000, duration 1,000,000.
            if (mediaPlayInfo.visibleOffsetTime > 0
                && anchorInfo.typeAlias.isStartAdjustable
                && mediaPlayInfo.visibleOffsetTime <= anchorInfo.startUs
                && anchorInfo.startUs <= (mediaPlayInfo.visibleOffsetTime + mediaPlayInfo.halfLeftTransitionDuration)
            ) {
                adjustedAnchorInfo = adjustedAnchorInfo.copy(
                    startUs = mediaPlayInfo.visibleOffsetTime,
                    durationUs = adjustedAnchorInfo.startUs + adjustedAnchorInfo.durationUs - mediaPlayInfo.visibleOffsetTime,
                )
            }

            val worldEndTime =
                mediaPlayInfo.visibleOffsetTime + mediaPlayInfo.durationWithoutTransition
            // The end is unchanged by the start snap, so this repeats the scan's end test; the
            // anchor is then cut to end at the track's end time.
            if (endTime <= adjustedAnchorInfo.endUs && adjustedAnchorInfo.endUs <= worldEndTime) {
                adjustedAnchorInfo = adjustedAnchorInfo.copy(durationUs = endTime - adjustedAnchorInfo.startUs)
            }
            return adjustedAnchorInfo
        }

        // No item matched, so the caller keeps its own anchor.
        return null
    }

    /**
     * 루핑 애니메이션의 경우 중간에 겹치는 루핑 애니메이션이 있으면 지속 시간을 해당 시작 시간까지로 한다.
     *
     * @return 겹치는 루핑 애니메이션의 시작 시간 - 1 이 0 미만이거나 [minimumDurationUs] 이상이면 AnchorInfo.EMPTY 가 반환된다.
     */
    fun findLoopingAnchor(
        anchorMap: Map<Int, AnchorInfo>,
        mediaPlayInfoKey: Int,
        order: Int,
        anchorInfo: AnchorInfo,
        minimumDurationUs: Long,
        otherMetaOrder: (Int) -> Int?,
    ): AnchorInfo {
        // Each overlapping looping anchor resets the end from result's start, so the last one
        // reached in map iteration order decides the outcome.
        var result = anchorInfo
        anchorMap.forEach { (key, relatedAnchor) ->
            if (key == mediaPlayInfoKey) return@forEach

            // Only the two looping alias types are compared, and only when they belong to other
            // keys with the same order.
            if (relatedAnchor.typeAlias == AnchorTypeAlias.LOOPING_A
                || relatedAnchor.typeAlias == AnchorTypeAlias.LOOPING_R
            ) {
                val relatedOrder = otherMetaOrder(key) ?: return@forEach
                if (relatedOrder != order) return@forEach
                // The overlap test is inclusive, so ranges that touch at one point still count as
                // overlapping.
                if (relatedAnchor.endUs < anchorInfo.startUs || anchorInfo.endUs < relatedAnchor.startUs) return@forEach

                val newEndUs = relatedAnchor.startUs - 1L
                // A related start of 0 gives a negative end; a new end of at least
                // minimumDurationUs, e.g. 599,999 against 500,000, also returns EMPTY at once.
                if (newEndUs >= minimumDurationUs || newEndUs < 0) {
                    return AnchorInfo.EMPTY
                }

                // A new end before the current start leaves result as it is.
                if (newEndUs < result.startUs) return@forEach
                result = result.copy(durationUs = newEndUs - result.startUs)
            }
        }

        return result
    }

    /**
     * @return anchorSource에 대한 AnchorInfo 값 반환, 앵커 트랙을 찾지 못하면 AnchorInfo.EMPTY
     */
    fun calcTrackAnchorInfo(
        templateIOS: TemplateIOS,
        mediaPlayInfoList: List<MediaPlayInfo>,
        trackModels: List<TemplateTrackModel>,
        anchorSource: ProjectAnchorSourceModelIOS,
        getMediaDuration: (MediaPlayInfo) -> Long,
    ): AnchorInfo {
        // The media range runs from 0 to the last item's world end, and its bounds are the same
        // values.
        val mediaDuration =
            TimeRange(0L, lastWorldEndTimeUs(mediaPlayInfoList), 0L, lastWorldEndTimeUs(mediaPlayInfoList))
        var lastTrackRange = TimeRange.EMPTY

        // The key is looked up in trackModels, and that index is used in mediaPlayInfoList, so
        // both lists must be in the same order.
        val lastTrackInfo = if (anchorSource.anchorTrackKey != null) {
            val index =
                trackModels.indexOfFirst { item -> item.trackKey == anchorSource.anchorTrackKey }
            mediaPlayInfoList.getOrNull(index)
        } else if (anchorSource.useLastTrackDuration) {
            mediaPlayInfoList.lastOrNull()
        } else {
            null
        }

        lastTrackInfo?.let {
            // The start is moved back by half the left transition and clamped at 0, e.g. offset
            // 300,000 with half-left 500,000 gives 0.
            val start = (it.offsetTimeUs - it.halfLeftTransitionDuration).coerceAtLeast(0L)
            val end = start + getMediaDuration(it)

            lastTrackRange = TimeRange(
                start,
                end,
                firstOffsetTimeUs(mediaPlayInfoList),
                lastWorldEndTimeUs(mediaPlayInfoList),
            )
        } ?: run {
            // A key with no media item gives EMPTY; without a key, the EMPTY track range is kept.
            if (anchorSource.anchorTrackKey != null) return AnchorInfo.EMPTY
        }

        // The fallback value is the second-to-last item's world end, or 0 when there is no such
        // item.
        val anchorInfo = anchorSource.calcAnchorInfo(mediaDuration, lastTrackRange) {
            mediaPlayInfoList.getOrNull(mediaPlayInfoList.lastIndex - 1)
                ?.worldEndTimeUs ?: 0L
        }

        // When findTrackAnchor finds nothing to adjust, the unadjusted anchor is returned.
        return findTrackAnchor(
            templateIOS = templateIOS,
            anchorInfo = anchorInfo,
            anchorSource = anchorSource,
            mediaPlayInfoList = mediaPlayInfoList,
            trackModels = trackModels,
        ) ?: anchorInfo
    }

    /**
     * Returns 0 for an empty list, as firstOffsetTimeUs does.
     */
    fun lastWorldEndTimeUs(mediaPlayInfoList: List<MediaPlayInfo>) =
        mediaPlayInfoList.lastOrNull()?.worldEndTimeUs ?: 0L

    fun firstOffsetTimeUs(mediaPlayInfoList: List<MediaPlayInfo>) =
        mediaPlayInfoList.firstOrNull()?.offsetTimeUs ?: 0L

    /**
     * Calculate the changed time using a scale ratio
     *
     * @param scaleMainDuration base duration
     * @param scaleTargetDuration target duration
     * @param targetOffsetUs target offset time
     *
     * @return changed target offset time
     */
    fun scaleDuration(
        scaleMainDuration: Long,
        scaleTargetDuration: Long,
        targetOffsetUs: Long,
    ): Long {
        // Example: main 2,000,000, target 1,000,000, offset 600,000 gives 300,000. A main of 0
        // makes the ratio Infinity or NaN, which toLong turns into Long.MAX_VALUE or 0.
        val ratio = scaleTargetDuration.toDouble() / scaleMainDuration
        return (targetOffsetUs * ratio).toLong()
    }

    /**
     * @param anchorInfo 비교 대상
     * @param mediaPlayInfoKey 해당 키 미만의 아이템까지
     *
     * @return 겹치는 아이템들의 서로 다른 order 개수, 존재하지 않으면 0 반환
     */
    fun countAnchors(
        anchorMap: Map<Int, AnchorInfo>,
        mediaPlayInfoKey: Int,
        anchorInfo: AnchorInfo,
        otherMetaOrder: (Int) -> Int?,
    ): Int {
        // Only lower keys whose anchors overlap are counted; reorderLayerHierarchy takes
        // precedence over the callback, and entries where both are null are dropped.
        return anchorMap.asSequence()
            .filter { it.key < mediaPlayInfoKey }
            .mapNotNull { (key, data) ->
                return@mapNotNull if (anchorInfo.overlaps(data)) {
                    data.reorderLayerHierarchy ?: otherMetaOrder(key)
                } else {
                    null
                }
            }
            .distinct()
            .count()
    }
}
